package com.pollfish.internal;

/**
 * A survey's flow type.
 */
public enum SurveyFlowType {
    /**
     * A single-constant enum whose only value is STANDARD.
     */
    STANDARD
}
