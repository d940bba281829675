/*
 * Wraps the Play billing client so the app can load product details, keep a local record of owned
 * purchases and start purchases. One shared instance from Builder.build() connects at once. When
 * setup succeeds, querySkuDetails runs once per configured product type and saves each product
 * into BillingDatabase. After every query has answered, queryPurchases syncs owned items into the
 * purchase table, and unacknowledged ones are acknowledged. New purchases arrive through
 * purchasesUpdatedListener, which saves and acknowledges them the same way, while the counters,
 * the state field and firstQueryDone are shared across these asynchronous callbacks.
 */
package com.quareto.android_module_billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.billing.BillingDatabase;
import app.billing.BillingStrings;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.data.PurchaseRepository;
import app.data.SkuTypeLookup;

import app.model.PurchaseRecord;
import app.model.SkuRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class handles all the logic of in-app billing.
 */
public class BillingImpl implements BillingApi {

    /**
     * Held weakly so this long-lived shared instance does not keep an Activity alive; once it is
     * cleared, most methods log and return false, null or nothing instead of touching the
     * database.
     */
    private WeakReference<Context> contextWeakReference = null;
    private BillingClient billingClient;
    /**
     * Product ids per type; a null list means that type is never queried, so it adds nothing to
     * pendingQueries.
     */
    private List<String> inAppSkus = null;
    private List<String> subsSkus = null;

    /**
     * Weak as well, so a listener referenced only here may be dropped, and later acknowledgements
     * or purchase errors then go unreported.
     */
    private WeakReference<PurchaseListener> listenerWeakReference = null;
    private BillingCallback callback = null;
    private QueryListener queryListener = null;
    /**
     * pendingQueries counts product-detail queries started by the latest setup, and
     * completedQueries counts their answers, success or failure; success is declared only when the
     * two meet with state still not FAILED. Example: two types are queried and the in-app one
     * fails (completed 1, state FAILED); the subs one then succeeds (completed 2 equals pending
     * 2), but state is FAILED, so onBillingInitialized(true) is never sent.
     */
    private int pendingQueries = 0;
    private int completedQueries = 0;
    /**
     * Pairs the two queryPurchases calls: the first to finish only sets it and the second notifies
     * QueryListener, so the host hears once per in-app plus subs refresh. Callers clear it before
     * each pair.
     */
    private boolean firstQueryDone = false;

    /**
     * Moves from INITIALIZE to IN_PROGRESS after setup, then to COMPLETED or FAILED;
     * package-visible and also read through getState().
     */
    BillingState state;

    /**
     * Turns a billing response code into a localized message from BillingStrings; OK and any
     * unlisted code fall to the default text. It is used only to report a failed
     * launchBillingFlow.
     */
    private String getResponseMessage(Resources resources, int responseCode) {
        String errorMsg;

        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errorMsg = resources.getString(BillingStrings.serviceTimeout);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMsg = resources.getString(BillingStrings.featureNotSupported);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorMsg = resources.getString(BillingStrings.serviceDisconnected);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorMsg = resources.getString(BillingStrings.userCanceled);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMsg = resources.getString(BillingStrings.serviceUnavailable);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMsg = resources.getString(BillingStrings.billingUnavailable);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMsg = resources.getString(BillingStrings.developerError);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorMsg = resources.getString(BillingStrings.error);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMsg = resources.getString(BillingStrings.itemAlreadyOwned);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMsg = resources.getString(BillingStrings.itemNotOwned);
                break;
            default:
                errorMsg = resources.getString(BillingStrings.defaultError);
        }

        return errorMsg;
    }

    /**
     * Built in the constructor and handed to every client that startConnection creates, so
     * purchases reported by any client reach the same save-and-acknowledge path.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Makes the store's client for a context and the listener that hears its purchases.
     */
    public interface StoreClientFactory {
        BillingClient create(Context context, PurchasesUpdatedListener listener);
    }

    /**
     * Static, so it applies to every client this class builds, including ones made later when
     * startConnection reconnects.
     */
    private static StoreClientFactory storeClientFactory = null;

    /**
     * A host without the Play store hands its store in here, before the first build(). Left null,
     * the Play store's own client is built.
     */
    public static void setStoreClientFactory(StoreClientFactory factory) {
        storeClientFactory = factory;
    }

    @SuppressWarnings("all")
    private void startConnection() {
        // A ServiceConnection to Google Play.
        if (contextWeakReference.get() != null) {
            // A new client is made on each call and replaces the previous one; the factory wins
            // when set, otherwise the Play builder with pending purchases enabled is used.
            billingClient = storeClientFactory != null
                    ? storeClientFactory.create(contextWeakReference.get(), purchasesUpdatedListener)
                    : BillingClient.newBuilder(contextWeakReference.get())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            // Connection is asynchronous: nothing is queried until onBillingSetupFinished reports
            // OK, so callers get no results by the time this returns.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    android.util.Log.d("IAP Demo", "onBillingSetupFinished");
                    // Each configured type bumps pendingQueries just before its query starts; if
                    // neither list is set, no query runs, state stays IN_PROGRESS and the callback
                    // hears nothing.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        state = BillingState.IN_PROGRESS;

                        if (inAppSkus != null) {
                            pendingQueries++;
                            querySkuDetails(inAppSkus, "inapp");
                        }

                        if (subsSkus != null) {
                            pendingQueries++;
                            querySkuDetails(subsSkus, "subs");
                        }
                    } else {
                        // A failed setup is reported once through onBillingInitialized(false), and
                        // no retry is made here.
                        state = BillingState.FAILED;
                        if (callback != null) {
                            callback.onBillingInitialized(false);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logs; a new connection is made when initialize() or refreshPurchases()
                    // next finds the client not ready.
                    android.util.Log.d("IAP Demo", "onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     *  Returns a new instance of {@link Builder}.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This is used to pass the params to instances of {@link BillingImpl}.
     */
    public static class Builder {

        /**
         * Static, so the first build() fixes the instance for the process: later builders' context
         * and SKU lists are ignored and the same object is returned.
         */
        private static BillingImpl instance;

        private Builder(Context context) {
            this.context = context;
        }

        private List<String> inAppSkus = null;
        private List<String> subsSkus = null;
        private PurchaseListener listener = null;
        private Context context;

        public BillingImpl build() {

            if (instance == null)
                instance =  new BillingImpl(this);

            return instance;
        }

        public Builder setInAppSkus(List<String> inAppSkus) {
            this.inAppSkus = inAppSkus;
            return this;
        }

        public Builder setSubsSkus(List<String> subsSkus) {
            this.subsSkus = subsSkus;
            return this;
        }
    }

    /**
     * Syncs the local purchase table for one type with what the store reports, using a synchronous
     * query on the client. Every exit path, including a not-ready client or a cleared context,
     * goes through the firstQueryDone pairing, so the QueryListener still fires after the second
     * of the two calls.
     */
    private void queryPurchases (String skuType) {

        if (!billingClient.isReady() || contextWeakReference.get() == null) {
            Log.d("IAP Demo", "BillingClient is not ready.");
            if (firstQueryDone) {
                if (queryListener != null)
                    queryListener.onPurchasesQueried();
            } else {
                firstQueryDone = true;
            }

            return;
        }

        Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(skuType);

        if (queryAlreadyPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = queryAlreadyPurchasesResult.getPurchasesList();

            Log.i("QueryPurchase", " Number of items found "  + purchases.size());
            BillingDatabase billingDatabase =  BillingDatabase.getInstance(this.contextWeakReference.get());
            PurchaseRepository purchaseRepository = billingDatabase.purchaseRepository();

            // With purchases, each one's first SKU is collected even when it is not saved, so
            // deleteMissingPurchases keeps rows for every SKU the store still lists; with none,
            // every stored row of this type is dropped. Example: rows A and B are stored and the
            // store lists only A, so B is removed.
            if (purchases.size() > 0) {

                String[] purchaseSkus = new String[purchases.size()];

                for (int i = 0; i < purchases.size(); i++) {

                    Purchase purchase = purchases.get(i);
                    // Only the first SKU of each purchase is used, here and in the purchase
                    // listener.
                    purchaseSkus[i] = purchase.getSkus().get(0);

                    // Only purchases in this state are written, and each save is followed by
                    // notifyPurchaseSaved so the database can tell its observers.
                    if (purchase.getPurchaseState() == 1) {
                        PurchaseRecord purchaseRecord = new PurchaseRecord(purchase, skuType);
                        purchaseRepository.savePurchase(purchaseRecord);
                        Log.d("IAP Demo", "SKU: " + purchase.getSkus().get(0) + " State: PURCHASED");
                        billingDatabase.notifyPurchaseSaved();
                    }
                }

                // remove all the skus which are present for the skuType but not in purchases list.
                purchaseRepository.deleteMissingPurchases(purchaseSkus, skuType);
            } else {
                // remove all the skus as we couldn't find any purchases.
                purchaseRepository.deletePurchasesOfType(skuType);
            }

            if (firstQueryDone) {
                if (queryListener != null)
                    queryListener.onPurchasesQueried();
            } else {
                firstQueryDone = true;
            }
        } else {
            // A non-OK result leaves the table untouched but still counts toward the pair.
            if (firstQueryDone) {
                if (queryListener != null)
                    queryListener.onPurchasesQueried();
            } else {
                firstQueryDone = true;
            }
        }
    }

    /**
     * Fetches product details for one type and stores each as a SkuRecord, which later lets the
     * purchase listener look up a purchase's type. Every outcome increments completedQueries
     * exactly once. Any failure sets FAILED and calls onBillingInitialized(false), so with both
     * types failing the callback hears false twice.
     */
    private void querySkuDetails (List<String> skuList, String skuType) {

        if (!billingClient.isReady()) {
            Log.d("IAP Demo", "BillingClient is not ready.");
            completedQueries++;
            state = BillingState.FAILED;
            if (callback != null) {
                callback.onBillingInitialized(false);
            }
            return;
        }

        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        android.util.Log.d("IAP Demo", "onSkuDetailsResponse");
                        // Process the result.

                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // An empty answer or a cleared context counts as failure before
                            // anything is saved.
                            if (skuDetailsList == null || skuDetailsList.size() <= 0 || contextWeakReference.get() == null) {
                                completedQueries++;
                                state = BillingState.FAILED;
                                if (callback != null) {
                                    callback.onBillingInitialized(false);
                                }
                                return;
                            }

                            for (SkuDetails skuDetails :  skuDetailsList) {
                                SkuRecord sku = new SkuRecord(skuDetails);

                                // save this sku in database.
                                sku.prepareForSave();
                                BillingDatabase.getInstance(contextWeakReference.get()).skuTypeLookup().saveSku(sku);

                                android.util.Log.d("IAP Demo", "Sku: " + skuDetails.getSku() + " Price: " + skuDetails.getPrice());
                            }

                            // Every requested id must come back. Otherwise the details already
                            // saved in the loop stay in the database, but initialization fails, so
                            // one unknown product id fails the whole setup. Only the last query to
                            // answer, and only when none failed, runs the purchase sync.
                            if (skuList.size() == skuDetailsList.size()) {
                                completedQueries++;
                                if (pendingQueries == completedQueries) {
                                    if (state != BillingState.FAILED) {
                                        state = BillingState.COMPLETED;

                                        // All SkuDetails are persisted into the in-app database, lets query existing purchases now.
                                        firstQueryDone = false;

                                        // queryPurchases is synchronous, so the table is up to
                                        // date before acknowledgeUnacknowledgedPurchases reads it;
                                        // the acknowledgement requests are only started, not
                                        // finished, before onBillingInitialized(true).
                                        queryPurchases("inapp");
                                        queryPurchases("subs");

                                        // Acknowledge all unacknowledged purchases.
                                        acknowledgeUnacknowledgedPurchases();

                                        //update the state.
                                        if (callback != null) {
                                            callback.onBillingInitialized(true);
                                        }
                                    }
                                }
                            } else {
                                completedQueries++;
                                state = BillingState.FAILED;
                                if (callback != null) {
                                    callback.onBillingInitialized(false);
                                }
                            }
                        } else {
                            completedQueries++;
                            state = BillingState.FAILED;
                            if (callback != null) {
                                callback.onBillingInitialized(false);
                            }
                        }
                    }
                });
    }

    /**
     * Reads every stored purchase and sends an acknowledgement for each one not yet marked
     * acknowledged. The marking happens in acknowledgePurchase's callback, so calling this again
     * before those answers arrive sends the same tokens again.
     */
    private void acknowledgeUnacknowledgedPurchases() {
        // Acknowledge all the unacknowledged purchases
        if ( contextWeakReference.get() != null) {
            PurchaseRepository purchaseRepository =  BillingDatabase.getInstance(contextWeakReference.get()).purchaseRepository();

            List<PurchaseRecord> unAcknowledgedRecordList =  purchaseRepository.getPurchases();

            if (unAcknowledgedRecordList != null && unAcknowledgedRecordList.size() > 0) {
                for (PurchaseRecord purchaseRecord: unAcknowledgedRecordList) {
                    if (!purchaseRecord.isAcknowledged()) {
                        acknowledgePurchase(purchaseRecord.getPurchaseToken());
                    }
                }
            }
        } else {
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
    }

    /**
     * Acknowledges the purchase with the given token.
     */
    private void acknowledgePurchase(final String purchaseToken) {

        // When the client is not ready, the token is dropped; a later run of
        // acknowledgeUnacknowledgedPurchases picks it up again from the table if it was saved
        // there.
        if (!billingClient.isReady()) {
            Log.d("IAP Demo", "BillingClient is not ready.");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        android.util.Log.d("IAP Demo", "onAcknowledgePurchaseResponse");

                        // Only an OK answer with a live context marks the row acknowledged; the
                        // record is then read back by token, so the listener gets the row as
                        // stored after the update.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                && contextWeakReference.get() != null) {
                            PurchaseRepository purchaseRepository =  BillingDatabase.getInstance(contextWeakReference.get()).purchaseRepository();
                            // mark the purchase as acknowledged
                            purchaseRepository.setAcknowledged(purchaseToken, true);
                            PurchaseRecord purchaseRecord = purchaseRepository.getPurchaseByToken(purchaseToken);

                            if (listenerWeakReference != null && listenerWeakReference.get() != null)
                                listenerWeakReference.get().onPurchaseAcknowledged(purchaseRecord);
                        }
                    }
                });
    }

    /**
     * Returns true if the {@param sku} is purchased, false otherwise.
     */
    public boolean isPurchased(String sku) {
        // Answered from the local database, not the store, so it reflects the last sync; it gives
        // false when the context is gone.
        if ( contextWeakReference.get() != null) {
            return  BillingDatabase.getInstance(contextWeakReference.get()).isPurchased(sku);
        } else {
            android.util.Log.d("IAP Demo", "contextWeakReference is null.");
        }
        return false;
    }

    /**
     * Returns the purchases available locally.
     */
    @Override
    public List<PurchaseRecord> getPurchases() {
        // Returns null rather than an empty list when the context is gone, so callers must check.
        if ( contextWeakReference.get() != null) {
            List<PurchaseRecord> purchaseList =  BillingDatabase.getInstance(contextWeakReference.get()).purchaseRepository().getPurchases();
            Log.d("IAP Demo", "No of Purchases in DB: " + purchaseList.size());
            return purchaseList;
        } else {
            android.util.Log.d("IAP Demo", "contextWeakReference is null.");
        }

        return null;
    }

    @Override
    public BillingState getState() {
        return state;
    }

    @SuppressWarnings("all")
    @Override
    public void purchase(String sku, String skuType) {

        // Needs a connected client; when it is not ready, the request is dropped without telling
        // the caller.
        if (!billingClient.isReady()) {
            Log.d("IAP Demo", "BillingClient is not ready.");
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        // Details are fetched again for the one id so the flow gets a current SkuDetails object.
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        android.util.Log.d("IAP Demo", "onSkuDetailsResponse");
                        // Process the result.

                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && skuDetailsList.size() > 0) {

                            for (SkuDetails skuDetails :  skuDetailsList) {
                                if (skuDetails.getSku().equals(sku) && contextWeakReference.get() != null) {
                                    BillingFlowParams purchaseParams =
                                            BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                    // Launching needs an Activity, so the context given to the
                                    // builder must be one or this cast throws.
                                    BillingResult purchaseFlowResult = billingClient.launchBillingFlow((Activity) contextWeakReference.get(), purchaseParams);
                                    int purchaseFlowResponseCode = purchaseFlowResult.getResponseCode();

                                    android.util.Log.d("IAP Demo", "purchaseFlowResponseCode: " + purchaseFlowResponseCode);
                                    // Only a failed launch is reported here; the outcome of a
                                    // launched flow arrives later through
                                    // purchasesUpdatedListener, which ignores non-OK results.
                                    if (purchaseFlowResponseCode !=  BillingClient.BillingResponseCode.OK) {
                                        String errorMsg = getResponseMessage(contextWeakReference.get().getResources(), purchaseFlowResponseCode);
                                        if (listenerWeakReference != null && listenerWeakReference.get() != null)
                                            listenerWeakReference.get().onPurchaseError(errorMsg);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void initialize() {
        // Counters are reset before any query so a re-initialization counts from zero.
        state = BillingState.INITIALIZE;
        pendingQueries = 0;
        completedQueries = 0;

        // Returning here avoids making a second client; the pending setup callback will run the
        // queries with the counters just reset.
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            // The connection under way queries the products once it is set up.
            return;
        }

        // A missing or disconnected client reconnects, and the queries then run from the setup
        // callback; a ready client is queried at once, exactly as that callback does.
        if (billingClient == null || !billingClient.isReady()) {
            startConnection();
        } else {
            state = BillingState.IN_PROGRESS;

            if (inAppSkus != null) {
                pendingQueries++;
                querySkuDetails(inAppSkus, "inapp");
            }

            if (subsSkus != null) {
                pendingQueries++;
                querySkuDetails(subsSkus, "subs");
            }
        }
    }

    @Override
    public void setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void refreshPurchases() {

        // With no ready client this only reconnects; the setup path then loads products and syncs
        // purchases itself, so no purchase query runs in this call.
        if (billingClient == null || !billingClient.isReady()) {
            startConnection();
        } else {
            //clear flag
            firstQueryDone = false;
            queryPurchases("inapp");
            queryPurchases("subs");
        }
    }

    @Override
    public void setPurchaseListener(PurchaseListener purchaseListener) {
        // Wrapped weakly, so the caller must keep its own reference to the listener.
        listenerWeakReference = new WeakReference<>(purchaseListener);
    }

    @Override
    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    /**
     * Use {@link Builder}'s instance to create {@link BillingImpl} instances.
     */
    private BillingImpl (Builder builder) {

        // Fails fast because the client and every database access need the context.
        if (builder.context == null) {
            throw (new RuntimeException("Activity reference in BillingImpl is null."));
        }

        this.contextWeakReference = new WeakReference<>(builder.context);

        if (builder.listener != null) {
            this.listenerWeakReference = new WeakReference<>(builder.listener);
        }

        if (builder.inAppSkus != null) {
            inAppSkus = builder.inAppSkus;
        }

        if (builder.subsSkus != null) {
            subsSkus = builder.subsSkus;
        }

        state = BillingState.INITIALIZE;

        // Handles the results of launched flows and other purchase updates. Non-purchased states,
        // such as pending, are logged and skipped. Each purchased item takes its type from the
        // SkuTypeLookup filled by querySkuDetails, is saved, and is acknowledged if it has not
        // been already.
        purchasesUpdatedListener = (@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) -> {
                android.util.Log.d("IAP Demo", "onPurchasesUpdated");

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                        && contextWeakReference.get() != null && purchases != null && purchases.size() > 0) {

                    for (Purchase purchase : purchases) {

                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.d("IAP Demo", "SKU: " + purchase.getSkus().get(0) + " State: " + purchase.getPurchaseState());
                            continue;
                        }

                        BillingDatabase billingDatabase =  BillingDatabase.getInstance(contextWeakReference.get());
                        SkuTypeLookup skuTypeLookupDao = billingDatabase.skuTypeLookup();
                        String skuType = skuTypeLookupDao.getSkuType(purchase.getSkus().get(0));
                        PurchaseRecord purchaseRecord = new PurchaseRecord(purchase, skuType);
                        billingDatabase.purchaseRepository().savePurchase(purchaseRecord);
                        billingDatabase.notifyPurchaseSaved();

                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }
                }
        };

        // Connecting starts in the constructor, so build() alone begins loading products without a
        // call to initialize().
        startConnection();
    }
}
