/* Stand-in for setupdesign's ThemeHelper (an outside library not fetched here). This device has
 * no setup wizard theme and no dynamic colour, so the activity keeps its manifest theme. */
package com.google.android.setupdesign.util;

import android.app.Activity;
import android.content.Context;

/** Chooses the theme of setup screens. */
public final class ThemeHelper {

    private ThemeHelper() {}

    public static boolean shouldApplyGlifExpressiveStyle(Context context) {
        return false;
    }

    public static boolean trySetSuwTheme(Activity activity) {
        return false;
    }

    /** The theme the activity already has. */
    public static int getSuwDefaultTheme(Context context) {
        return context.getApplicationInfo().theme;
    }

    public static boolean trySetDynamicColor(Activity activity) {
        return false;
    }

    public static void applyTheme(Activity activity) {
    }
}
