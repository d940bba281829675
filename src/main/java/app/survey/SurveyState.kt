/*
 * Closed set of survey load states. Only Received and Ready carry the SurveyBundle they refer to.
 */
package app.survey

sealed class SurveyState {
    object Loading : SurveyState()
    object Idle : SurveyState()
    object Failed : SurveyState()
    class Received(@JvmField val bundle: SurveyBundle) : SurveyState()
    class Ready(@JvmField val bundle: SurveyBundle) : SurveyState()
}
