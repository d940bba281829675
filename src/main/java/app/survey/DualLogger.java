/*
 * Sends log calls to two ErrorHandler sinks: info goes to infoSink at INFO severity, and error,
 * failure and crash all go to errorSink at ERROR severity.
 */
package app.survey;

import com.pollfish.internal.Severity;

public final class DualLogger implements Logger {
    public final ErrorHandler infoSink;
    public final ErrorHandler errorSink;

    public DualLogger(ErrorHandler infoSink, ErrorHandler errorSink) {
        this.infoSink = infoSink;
        this.errorSink = errorSink;
    }

    @Override
    public void logInfo(String message, Result.ThrowableWrapper error) {
        infoSink.report(Severity.INFO, message, error);
    }

    @Override
    public void logError(String message, Result.ThrowableWrapper error) {
        errorSink.report(Severity.ERROR, message, error);
    }

    /**
     * Debug-level calls reach neither sink, so nothing at this level is recorded anywhere.
     */
    @Override
    public void logDebug(String message, Result.ThrowableWrapper error) {
        // ignore
    }

    @Override
    public void logFailure(String message, Result.ThrowableWrapper error) {
        errorSink.report(Severity.ERROR, message, error);
    }

    @Override
    public void logCrash(String message, Result.ThrowableWrapper error) {
        errorSink.report(Severity.ERROR, message, error);
    }
}
