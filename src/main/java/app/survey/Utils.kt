/*
 * Static helpers that the Java code calls through @JvmStatic: a success test for Result, a shallow
 * JSON merge, and a runner that targets the main thread.
 */
package app.survey

import android.os.Handler
import android.os.Looper
import android.view.View
import org.json.JSONObject

object Utils {
    @JvmStatic
    fun isSuccess(result: Result<*>): Boolean = result is Result.SuccessResult

    /** Copies every key of source into target, replacing what target has under it. */
    @JvmStatic
    fun mergeInto(target: JSONObject, source: JSONObject?) {
        // A null source leaves target unchanged. For example, merging {a:1} into {a:0,b:2} gives
        // {a:1,b:2}.
        source?.keys()?.forEach { target.put(it, source.get(it)) }
    }

    /** Runs action at once on the view's main thread, or posts it there from another thread. */
    @JvmStatic
    fun runOnMain(view: View, action: () -> Unit) {
        val main = view.context.mainLooper
        // The loopers are compared, so a call already on the main thread runs synchronously,
        // before runOnMain returns.
        if (Looper.myLooper() == main) action() else Handler(main).post(action)
    }
}
