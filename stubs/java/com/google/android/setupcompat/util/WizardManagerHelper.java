/* Stand-in for setupcompat's WizardManagerHelper (an outside library not fetched here). */
package com.google.android.setupcompat.util;

import android.content.Intent;

/** Reads and passes on the extras that mark a screen as part of the setup wizard. */
public final class WizardManagerHelper {

    /** The boolean extras that the setup wizard sets on the screens it starts. */
    private static final String[] SETUP_WIZARD_EXTRAS = {
        "firstRun", "isSetupFlow", "deferredSetup", "preDeferredSetup", "portalSetup"
    };

    private WizardManagerHelper() {}

    public static boolean isAnySetupWizard(Intent intent) {
        if (intent == null) {
            return false;
        }
        for (String extra : SETUP_WIZARD_EXTRAS) {
            if (intent.getBooleanExtra(extra, false)) {
                return true;
            }
        }
        return false;
    }

    public static void copyWizardManagerExtras(Intent source, Intent destination) {
        for (String extra : SETUP_WIZARD_EXTRAS) {
            if (source.hasExtra(extra)) {
                destination.putExtra(extra, source.getBooleanExtra(extra, false));
            }
        }
    }
}
