/*
 * Receives a failure together with its severity and a message for reporting.
 */
package app.survey;

import com.pollfish.internal.Severity;

public interface ErrorHandler {
    void report(Severity severity, String message, Result.ThrowableWrapper error);
}
