/*
 * The survey's fields come from the reply's survey object.
 */
package app.survey

import com.pollfish.internal.SurveyFlowType

/**
 * cpa, loi and ir are required in the reply. A missing text field is empty, a missing count is 0
 * and a missing flowType is STANDARD.
 */
class Survey(
    @JvmField val cpa: Int,
    @JvmField val loi: Int,
    @JvmField val ir: Int,
    @JvmField val surveyClass: String?,
    @JvmField val rewardName: String?,
    @JvmField val rewardValue: Int,
    @JvmField val remainingCompletes: Int,
    @JvmField val flowType: SurveyFlowType
)

/** The start flow's result: the survey, the parameters its page is shown with, and its colours. */
class SurveyBundle(@JvmField val survey: Survey, @JvmField val deviceInfo: DeviceInfo, @JvmField val configuration: SurveyConfiguration)
