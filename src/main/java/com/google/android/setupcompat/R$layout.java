/*
 * Holds integer resource identifiers for a single button layout and a footer button bar.
 */
package com.google.android.setupcompat;

public abstract class R$layout {
    public static final int suc_button;
    public static final int suc_footer_button_bar;

    static {
        suc_button = 2131427443;
        suc_footer_button_bar = 2131427444;
    }
}
