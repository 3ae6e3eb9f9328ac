/*
 * Holds one integer constant, messageCatalog, for other classes to reference.
 */
package unnamed;

public final class StringIds {
    public static final int messageCatalog = 2131099648;
}
