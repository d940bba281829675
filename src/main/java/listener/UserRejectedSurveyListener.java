/*
 * A one-method callback, onUserRejectedSurvey, taking no arguments.
 */
package listener;

/** Told when the user turns the survey down. */
public interface UserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
