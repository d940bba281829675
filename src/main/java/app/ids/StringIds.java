/*
 * Four int constants set in a static initializer, so references read the fields at run time
 * instead of inlining them.
 */
package app.ids;

public final class StringIds {
    public static final int firstString;
    public static final int secondString;
    public static final int thirdString;
    public static final int fourthString;

    static {
        firstString = 2131755416;
        secondString = 2131755418;
        thirdString = 2131755419;
        fourthString = 2131755421;
    }
}
