/*
 * A one-method callback; implementations have to handle a null SurveyInfo argument.
 */
package listener;

import common.SurveyInfo;

/** Told when a survey is ready to show; the info is null in offerwall mode. */
public interface SurveyReceivedListener {
    void onSurveyReceived(SurveyInfo surveyInfo);
}
