/*
 * Turns ConfigParams into the register request's JSON, sends it through api and parses a
 * successful reply into a Config, with the request code taken from the position. Every outcome
 * comes back as a Result. Build or send exceptions become RequestFailed, a failed reply is
 * returned unchanged, and parse exceptions become ParseFailed.
 */
package app.survey

import org.json.JSONObject

/**
 * api is a var, so fetchConfig uses whichever RemoteApi is set at the moment it is called.
 */
class ConfigFetcher(
    var api: RemoteApi
) : ConfigRequester {

    override fun fetchConfig(params: ConfigParams): Result<Config> {
        // Only errors while building or sending the request become RequestFailed; parse errors are
        // reported separately below.
        val responseText = try {
            val apiParamsJsonObject = params.run {
                JSONObject().apply {
                    put("api_key", baseParams.apiKey)
                    put("device_id", baseParams.deviceId)
                    // Optional fields are left out of the JSON when null rather than written as
                    // null.
                    baseParams.surveyFormat?.let {
                        put("survey_format", it)
                    }
                    baseParams.surveyId?.let {
                        put("survey_id", it)
                    }
                    baseParams.requestUuid?.let {
                        put("request_uuid", it)
                    }
                    put("version", baseParams.version)
                    put("debug", baseParams.debug)
                    put("timestamp", baseParams.timestamp)
                    // org.json drops a key whose value is null, so a null clickId leaves click_id
                    // out as well.
                    put("click_id", baseParams.clickId)
                    put("encryption", baseParams.encryption)
                    // opt_out is sent as a string, not a JSON boolean.
                    put("opt_out", baseParams.optOut.toString())
                }
            }

            val deviceInfoJson = DeviceInfoJson(params.deviceInfo).toJson()

            val requestJsonObject = JSONObject().apply {
                put("offerwall", params.offerwall)
                put("position", params.position.id)
                put("reward_mode", params.rewardMode)
                put("platform", params.platform.id)
                Utils.mergeInto(this, apiParamsJsonObject)
                Utils.mergeInto(this, deviceInfoJson)
                Utils.mergeInto(this, null)
                Utils.mergeInto(this, null)
            }

            // register reports HTTP failures as a Result instead of throwing, so only thrown
            // exceptions reach the catch below.
            api.register(requestJsonObject.toString(0))
        } catch (exception: Exception) {
            return Result.ThrowableWrapper.RequestFailed(exception)
        }

        // A non-success response is returned unchanged; only a successful response is parsed with
        // the request code.
        return try {
            if (responseText is Result.SuccessResult) {
                with(ConfigParsers.config) {
                    // Missing required keys or an unknown flow type throw inside parse and end up
                    // as ParseFailed; a body without survey is one example.
                    Result.SuccessResult(parse(responseText.value).parse(params.requestCode))
                }
            } else {
                // Result is sealed with two subclasses, so anything that is not a SuccessResult is
                // a ThrowableWrapper and this cast cannot fail.
                responseText as Result.ThrowableWrapper
            }
        } catch (exception: Exception) {
            // When the response was a string, its raw text is attached to the parse error.
            val text = (responseText as? Result.SuccessResult)?.value as? String ?: ""
            Result.ThrowableWrapper.ParseFailed(exception, text)
        }
    }

}
