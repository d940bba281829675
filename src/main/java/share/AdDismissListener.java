/*
 * A one-method callback, onAdDismissed, taking no arguments and returning nothing.
 */
package share;

/**
 * Told when an interstitial is over (closed, failed to show, or none was loaded), so that the
 * flow waiting on it goes on.
 */
public interface AdDismissListener {
    void onAdDismissed();
}
