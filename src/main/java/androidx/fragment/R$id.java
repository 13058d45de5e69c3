/*
 * Holds fixed integer id constants named as view tags; none are computed or changed here.
 */
package androidx.fragment;

public abstract class R$id {
    public static final int fragment_container_view_tag = 2131230943;
    public static final int special_effects_controller_view_tag = 2131231189;
    public static final int visible_removing_fragment_view_tag = 2131231356;
}
