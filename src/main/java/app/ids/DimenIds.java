/*
 * Four int constants set in a static initializer, so they are not compile-time constants and
 * cannot be switch case labels.
 */
package app.ids;

public final class DimenIds {
    public static final int firstDimen;
    public static final int secondDimen;
    public static final int thirdDimen;
    public static final int fourthDimen;

    static {
        firstDimen = 2131165275;
        secondDimen = 2131165276;
        thirdDimen = 2131165625;
        fourthDimen = 2131165626;
    }
}
