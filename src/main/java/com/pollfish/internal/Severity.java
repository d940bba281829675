/*
 * Pairs each constant with the lower-case level string carried in the error event, read through
 * the public final field.
 */
package com.pollfish.internal;

/**
 * The level of a reported error; level is its name in the error event. The order is the one the
 * error handler dispatches on.
 */
public enum Severity {
    INFO("info"), DEBUG("debug"), FATAL("fatal"), ERROR("error");

    public final String level;

    Severity(String level) {
        this.level = level;
    }
}
