/*
 * Sealed events let the compiler check that a when over SurveyEvent covers every case;
 * SurveyStatus values are SurveyEvents too and must be handled there.
 */
package app.survey

import common.SurveyInfo

/**
 * What the state machine tells the host; SurveyStatus carries the survey's own status changes.
 */
sealed class SurveyEvent {
    object Unavailable : SurveyEvent()
    object Opened : SurveyEvent()
    object Rejected : SurveyEvent()
    object Closed : SurveyEvent()
    object Viewed : SurveyEvent()
    object NotEligible : SurveyEvent()
    class Completed(@JvmField val info: SurveyInfo) : SurveyEvent()
    /**
     * info can be null here, unlike in Completed.
     */
    class Available(@JvmField val info: SurveyInfo?) : SurveyEvent()
}

sealed class SurveyStatus : SurveyEvent() {
    object Received : SurveyStatus()
    object Visible : SurveyStatus()
    object Cleared : SurveyStatus()
}
