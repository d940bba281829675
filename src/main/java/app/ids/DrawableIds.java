/*
 * Three int constants set in a static initializer, so other classes read them at run time instead
 * of inlining them.
 */
package app.ids;

public final class DrawableIds {
    public static final int firstDrawable;
    public static final int secondDrawable;
    public static final int thirdDrawable;

    static {
        firstDrawable = 2131230923;
        secondDrawable = 2131230928;
        thirdDrawable = 2131231254;
    }
}
