/*
 * Two int constants, assigned in a static initializer rather than at declaration.
 */
package app.ids;

public final class AttrIds {
    public static final int firstAttr;
    public static final int secondAttr;

    static {
        firstAttr = 2130771981;
        secondAttr = 2130772014;
    }
}
