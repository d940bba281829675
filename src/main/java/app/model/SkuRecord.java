/*
 * Wraps a billing-library SkuDetails. The price and trial getters read through to the details on
 * every call. The three stored fields stay null until prepareForSave copies them, so it must run
 * before the record is saved.
 */
package app.model;

import com.android.billingclient.api.SkuDetails;

/**
 * A product's details as the store gave them. The database keeps the id, the type and the store's
 * JSON, which prepareForSave takes from the details.
 */
public class SkuRecord {

    private final SkuDetails details;
    private String sku;
    private String type;
    private String originalJson;

    public SkuRecord(SkuDetails details) {
        this.details = details;
    }

    public void prepareForSave() {
        sku = details.getSku();
        type = details.getType();
        originalJson = details.getOriginalJson();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Prices are in micros, millionths of the currency unit, so 4990000 means 4.99.
     */
    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return details.getPriceCurrencyCode();
    }

    public long getIntroductoryPriceAmountMicros() {
        return details.getIntroductoryPriceAmountMicros();
    }

    /** The free trial as an ISO 8601 period such as "P7D"; "" when there is none. */
    public String getFreeTrialPeriod() {
        return details.getFreeTrialPeriod();
    }

    public String getIntroductoryPricePeriod() {
        return details.getIntroductoryPricePeriod();
    }

    /**
     * The number of billing periods the introductory price lasts, as the details report it.
     */
    public int getIntroductoryPriceCycles() {
        return details.getIntroductoryPriceCycles();
    }
}
