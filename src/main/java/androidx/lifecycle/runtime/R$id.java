/*
 * Declares one integer resource identifier constant for other code to look up.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
  public static final int view_tree_lifecycle_owner = 0x7f080276;
}
