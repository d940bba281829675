/*
 * An immutable record of one purchase, built either from a billing-library Purchase or from stored
 * values. All four fields are fixed at construction.
 */
package app.model;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as the local billing database keeps it: the product, its type ("inapp" or "subs"),
 * the store's token and whether the store has acknowledged it.
 */
public class PurchaseRecord {

    private final String productId;
    private final String skuType;
    private final String purchaseToken;
    private final boolean acknowledged;

    public PurchaseRecord(Purchase purchase, String skuType) {
        // Keeps only the first product id of the purchase, so getSkus must not be empty or get(0)
        // throws.
        this(purchase.getSkus().get(0), skuType, purchase.getPurchaseToken(), purchase.isAcknowledged());
    }

    public PurchaseRecord(String productId, String skuType, String purchaseToken, boolean acknowledged) {
        this.productId = productId;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
