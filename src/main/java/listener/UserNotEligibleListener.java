/*
 * A one-method callback with no arguments or return value.
 */
package listener;

/** Told when the user is not eligible for the survey. */
public interface UserNotEligibleListener {
    void onUserNotEligible();
}
