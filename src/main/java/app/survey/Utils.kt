package app.survey

import org.json.JSONObject

object Utils {
    @JvmStatic
    fun isSuccess(result: Result<*>): Boolean = result is Result.SuccessResult

    /** Copies every key of source into target, replacing what target has under it. */
    @JvmStatic
    fun mergeInto(target: JSONObject, source: JSONObject?) {
        source?.keys()?.forEach { target.put(it, source.get(it)) }
    }
}
