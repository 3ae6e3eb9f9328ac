/*
 * Lists three choices, ALL, BUTTON1 and BUTTON2, with no behavior attached.
 */
package unnamed;

public enum ButtonTarget {
    ALL,
    BUTTON1,
    BUTTON2
}
