/*
 * Declares three integer dimension resource identifier constants, grouped under one class.
 */
package androidx.recyclerview;

public abstract class R$dimen {
  public static final int fastscroll_default_thickness = 0x7f060098;
  public static final int fastscroll_margin = 0x7f060099;
  public static final int fastscroll_minimum_range = 0x7f06009a;
}
