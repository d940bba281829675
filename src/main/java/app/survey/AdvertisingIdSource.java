/*
 * Supplies the advertising ID and the limit-ad-tracking flag, each of which may fail.
 */
package app.survey;

/**
 * Both answers come wrapped in a Result, and callers must check for success before reading the
 * value.
 */
public interface AdvertisingIdSource {

    Result<Boolean> isLimitAdTrackingEnabled();

    Result<String> getAdvertisingId();
}
