/*
 * Holds integer resource identifiers for the width, height and radius of a down button.
 */
package com.google.android.setupcompat;

public abstract class R$dimen {
    public static final int suc_glif_expressive_down_button_height;
    public static final int suc_glif_expressive_down_button_radius;
    public static final int suc_glif_expressive_down_button_width;

    static {
        // Set in a static block, so these are not compile-time constants and callers read them at
        // run time.
        suc_glif_expressive_down_button_width = 2131100694;
        suc_glif_expressive_down_button_height = 2131100692;
        suc_glif_expressive_down_button_radius = 2131100693;
    }
}
