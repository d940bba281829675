/*
 * Models every SDK outcome as either a value or a typed failure, so callers branch with when
 * instead of catching exceptions.
 */
package app.survey

/**
 * The outcome of every SDK operation: a value, or a failure that carries a throwable for the
 * error report.
 */
sealed class Result<out T> {

    /**
     * SuccessResult and ThrowableWrapper are the only direct subclasses; a wrapper extends
     * Result<Nothing>, so it fits any Result<T>.
     */
    class SuccessResult<out T>(@JvmField val value: T) : Result<T>()

    /**
     * A failure. getType is its kind; getValue the detail it carries ("" when none).
     */
    sealed class ThrowableWrapper(
        @JvmField val error: Throwable = Exception(),
        private val detail: String = error.message ?: ""
    ) : Result<Nothing>() {
        /**
         * Returns the simple class name, e.g. NoSurvey or RequestFailed, so each failure names its
         * kind.
         */
        fun getType(): String = javaClass.simpleName
        /**
         * For the objects, the default Exception has no message, so this is empty; ParseFailed
         * gives the raw reply instead of the exception's message.
         */
        fun getValue(): String = detail

        /**
         * Each object is a singleton, so its Exception is created once and shared by every use.
         */
        object NoData : ThrowableWrapper()
        object EmptyResult : ThrowableWrapper()
        object Interrupted : ThrowableWrapper()
        object Unknown : ThrowableWrapper()
        object NullInput : ThrowableWrapper()
        object MissingValue : ThrowableWrapper()
        object Empty : ThrowableWrapper()
        object Cancelled : ThrowableWrapper()
        object NoSurvey : ThrowableWrapper()
        object NotEligible : ThrowableWrapper()
        object Throttled : ThrowableWrapper()
        object DebugInfo : ThrowableWrapper()
        object InvalidBackground : ThrowableWrapper()

        /** The asset is not in the cache. */
        object Failure : ThrowableWrapper()
        class VerifyFailed(exception: Exception) : ThrowableWrapper(exception)
        class Failed(exception: Exception) : ThrowableWrapper(exception)
        class ErrorMessage(message: String) : ThrowableWrapper(detail = message)
        class ServerMessage(message: String) : ThrowableWrapper(detail = message)
        class ParseFailed(exception: Exception, raw: String) : ThrowableWrapper(exception, raw)
        class RequestFailed : ThrowableWrapper {
            constructor(exception: Exception) : super(exception)
            /**
             * The detail is the endpoint and the body joined by a space, e.g. /x and {} give /x
             * {}.
             */
            constructor(endpoint: String, body: String) : super(detail = "$endpoint $body")
        }

        /** Several failures at once; the error report lists each of them. */
        class CompositeWrapper(@JvmField val wrappers: List<ThrowableWrapper>) : ThrowableWrapper()
    }
}
