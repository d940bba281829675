/*
 * Pairs a failure with its severity so that both travel together to logging and reporting.
 */
package app.survey;

import com.pollfish.internal.Severity;

/**
 * One error to log and report, at its level.
 */
public final class ErrorReport {
    public final Severity level;
    public final Result.ThrowableWrapper error;

    public ErrorReport(Severity level, Result.ThrowableWrapper error) {
        this.level = level;
        this.error = error;
    }
}
