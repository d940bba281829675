/*
 * A one-method callback; onOpened carries no data about the panel.
 */
package listener;

/** Told when the survey panel opens. */
public interface OpenedListener {
    void onOpened();
}
