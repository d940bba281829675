/*
 * Each method logs a message with the failure that caused it, one method per level.
 */
package app.survey;

public interface Logger {
    void logInfo(String message, Result.ThrowableWrapper error);

    void logError(String message, Result.ThrowableWrapper error);

    void logDebug(String message, Result.ThrowableWrapper error);

    void logFailure(String message, Result.ThrowableWrapper error);

    void logCrash(String message, Result.ThrowableWrapper error);
}
