/*
 * Holds integer resource identifiers for views, from layout content, footer and status to sizing
 * and weight.
 */
package com.google.android.setupcompat;

public abstract class R$id {
    public static final int suc_customization_original_weight;
    public static final int suc_intrinsic_size_layout;
    public static final int suc_layout_content;
    public static final int suc_layout_footer;
    public static final int suc_layout_status;

    static {
        // Assignment order is irrelevant: each identifier is written once when the class
        // initializes, before any read of these fields completes.
        suc_customization_original_weight = 2131231212;
        suc_layout_content = 2131231215;
        suc_layout_status = 2131231217;
        suc_intrinsic_size_layout = 2131231214;
        suc_layout_footer = 2131231216;
    }
}
