/*
 * Declares the billing contract: a caller registers the callback and listeners to hear about
 * initialization, acknowledged or failed purchases and finished queries. getState reports progress
 * through the BillingState stages, and getPurchases returns the known PurchaseRecord list.
 */
package com.quareto.android_module_billing;

import app.model.PurchaseRecord;

import java.util.List;

/**
 * The app's in-app billing: product details and purchases are kept in the local billing database,
 * and the listeners hear the store's answers.
 */
public interface BillingApi {

    enum BillingState { INITIALIZE, IN_PROGRESS, COMPLETED, FAILED }

    interface PurchaseListener {
        void onPurchaseAcknowledged(PurchaseRecord purchaseRecord);

        void onPurchaseError(String message);
    }

    interface BillingCallback {
        void onBillingInitialized(boolean success);
    }

    interface QueryListener {
        void onPurchasesQueried();
    }

    List<PurchaseRecord> getPurchases();

    BillingState getState();

    void purchase(String sku, String skuType);

    void initialize();

    void setQueryListener(QueryListener queryListener);

    void refreshPurchases();

    void setPurchaseListener(PurchaseListener purchaseListener);

    void setCallback(BillingCallback callback);
}
