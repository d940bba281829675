/*
 * A one-method callback whose argument holds the finished survey's SurveyInfo.
 */
package listener;

import common.SurveyInfo;

/** Told when the user has finished the survey. */
public interface SurveyCompletedListener {
    void onSurveyCompleted(SurveyInfo surveyInfo);
}
