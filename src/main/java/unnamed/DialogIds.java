/*
 * Holds one integer constant, dialogLayoutId, for other classes to reference.
 */
package unnamed;

public final class DialogIds {
    public static final int dialogLayoutId = 2131230720;
}
