/*
 * Parses the register reply into a Config: the survey object, the top-level page parameters, the
 * colours, the asset URLs and the cache flag.
 */
package app.survey

import com.pollfish.internal.ScreenPosition
import com.pollfish.internal.SurveyFlowType
import org.json.JSONObject

object ConfigParsers {
    /**
     * Java code reads this single parser as a static field.
     */
    @JvmField
    val config = ConfigParser()

    class ConfigParser {
        fun parse(text: String): JSONObject = JSONObject(text)

        // Declared as a member extension, so it can only be called inside a ConfigParser scope,
        // which is why ConfigFetcher calls it through with.
        fun JSONObject.parse(requestCode: Int): Config {
            val survey = getJSONObject("survey")
            // Null when assets is absent, which gives an empty list below and keeps the lambda
            // from running.
            val assets = optJSONArray("assets")
            return Config(
                Survey(
                    survey.getInt("cpa"),
                    survey.getInt("loi"),
                    survey.getInt("ir"),
                    survey.optString("survey_class"),
                    survey.optString("reward_name"),
                    survey.optInt("reward_value"),
                    survey.optInt("remaining_completes"),
                    SurveyFlowType.valueOf(survey.optString("flow_type", SurveyFlowType.STANDARD.name))
                ),
                DeviceInfo(
                    getInt("version"),
                    optString("language", null),
                    getString("host"),
                    ScreenPosition(requestCode),
                    optBoolean("hasaccepted"),
                    getInt("sdk_ver")
                ),
                SurveyConfiguration(optString("background_color", null)),
                List(assets?.length() ?: 0) { SurveyAsset(assets!!.getString(it)) },
                optBoolean("clear_cache")
            )
        }
    }
}
