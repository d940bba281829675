package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not served in a usable version): an error of the ad
 * network, with its code and message.
 */
public class AdError {
    /**
     * Unlike the Mobile Ads SDK's AdError, there is no domain and no getCode or getMessage getter.
     */
    protected final int code;
    protected final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
