package common

/** What the host learns about an available or completed survey. */
data class SurveyInfo(
    val cpa: Int,
    val loi: Int,
    val ir: Int,
    val surveyClass: String?,
    val rewardName: String?,
    val rewardValue: Int,
    val remainingCompletes: Int
)
