/*
 * A one-method callback with no arguments, so no reason is passed on.
 */
package listener;

/** Told when no survey can be shown. */
public interface SurveyNotAvailableListener {
    void onSurveyNotAvailable();
}
