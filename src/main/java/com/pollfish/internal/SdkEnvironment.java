/*
 * A single-constant enum; PRODUCTION is the only environment the code can name.
 */
package com.pollfish.internal;

/**
 * The environment the SDK runs in.
 */
public enum SdkEnvironment {
    PRODUCTION
}
