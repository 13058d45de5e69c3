/*
 * Holds integer resource identifiers for primary and secondary button styles in two families, plus
 * a stackable button bar style.
 */
package com.google.android.setupcompat;

public abstract class R$style {
    public static final int SucGlifMaterialButton_Primary;
    public static final int SucGlifMaterialButton_Secondary;
    public static final int SucPartnerCustomizationButtonBar_Stackable;
    public static final int SucPartnerCustomizationButton_Primary;
    public static final int SucPartnerCustomizationButton_Secondary;

    static {
        // Assigned in the static initializer, so reading any field first initializes the class and
        // the values are not inlined into callers.
        SucPartnerCustomizationButton_Primary = 2131689974;
        SucPartnerCustomizationButton_Secondary = 2131689975;
        SucPartnerCustomizationButtonBar_Stackable = 2131689977;
        SucGlifMaterialButton_Primary = 2131689971;
        SucGlifMaterialButton_Secondary = 2131689972;
    }
}
