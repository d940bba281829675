/*
 * A single callback, onClosed, with no arguments or result.
 */
package listener;

/** Told when the survey panel closes. */
public interface ClosedListener {
    void onClosed();
}
