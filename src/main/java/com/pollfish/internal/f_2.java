package com.pollfish.internal;

/**
 * A survey's flow type.
 */
public enum f_2 {
    STANDARD
}
