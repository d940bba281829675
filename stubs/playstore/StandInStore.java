/*
 * STAND-IN for the Google Play store, which is not on this host (the real billing library 4.0.0
 * stays). The host hands it to BillingImpl.setStoreClientFactory in place of the Play store's
 * client. It answers product details for the ids asked from its own catalogue,
 * stubs/playstore/products.json (read from the working directory, the project's root); it owns no
 * purchase, so everything reads "not purchased"; a purchase flow opens but charges nothing. Only
 * completePurchase, the call of a test playing the user who pays, makes a purchase. Its answers
 * reach the app on the main thread, later, as the Play store's do.
 */
package playstore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInStore extends BillingClient {

    public static final File CATALOGUE = new File("stubs/playstore/products.json");

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** The account's purchases, by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private BillingClientStateListener stateListener;
    private int connectionState = ConnectionState.DISCONNECTED;
    private boolean serviceAvailable = true;
    private boolean flowOpen;
    private int orders;

    public StandInStore(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(CATALOGUE.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                catalogue.put(product.getString("productId"), product);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The store's catalogue " + CATALOGUE.getAbsolutePath() + " cannot be read", e);
        }
    }

    /** False: the store's service is gone (not installed, or it stopped); true: it is back. */
    public void setServiceAvailable(boolean available) {
        serviceAvailable = available;
        if (!available && connectionState == ConnectionState.CONNECTED) {
            connectionState = ConnectionState.DISCONNECTED;
            final BillingClientStateListener disconnected = stateListener;
            mainThread.post(disconnected::onBillingServiceDisconnected);
        }
    }

    /** True while a purchase flow is open and the user has neither paid nor left it. */
    public boolean isFlowOpen() {
        return flowOpen;
    }

    /** The user pays for the product in the open purchase flow. */
    public void completePurchase(String sku) throws JSONException {
        if (!flowOpen || !catalogue.containsKey(sku))
            throw new IllegalStateException("No purchase flow is open for " + sku);
        flowOpen = false;
        orders++;
        JSONObject purchase = new JSONObject()
                .put("orderId", "STANDIN." + orders)
                .put("packageName", context.getPackageName())
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", "token-" + orders + "-" + sku)
                .put("acknowledged", false)
                .put("autoRenewing", SkuType.SUBS.equals(typeOf(sku)));
        owned.put(purchase.getString("purchaseToken"), purchase);
        // The purchase carries an empty signature, unlike a Play store purchase, which comes
        // signed.
        final List<Purchase> purchases = Collections.singletonList(new Purchase(purchase.toString(), ""));
        mainThread.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
    }

    /** The purchase of the product ends (a refund, or a subscription that ran out). */
    public void revoke(String sku) {
        owned.values().removeIf(purchase -> sku.equals(purchase.optString("productId")));
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        connectionState = serviceAvailable ? ConnectionState.CONNECTING : ConnectionState.DISCONNECTED;
        mainThread.post(() -> {
            if (connectionState == ConnectionState.CONNECTING)
                connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(serviceAvailable
                    ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // The feature asked is ignored: every feature reads as supported once connected, unlike
        // the Play store, which answers per feature and can report FEATURE_NOT_SUPPORTED.
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mainThread.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject product = catalogue.get(sku);
            if (product != null && product.optString("type").equals(params.getSkuType()))
                details.add(parse(() -> new SkuDetails(product.toString())));
        }
        mainThread.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady())
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        // No purchase screen opens and the activity and params are ignored, unlike the Play
        // store's flow; the flow stays open until completePurchase, which checks only that its sku
        // is in the catalogue, not that it is the one asked for here.
        flowOpen = true;
        return result(BillingResponseCode.OK);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady())
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (skuType.equals(typeOf(purchase.optString("productId"))))
                purchases.add(parse(() -> new Purchase(purchase.toString(), "")));
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final Purchase.PurchasesResult purchases = queryPurchases(skuType);
        mainThread.post(() -> listener.onQueryPurchasesResponse(purchases.getBillingResult(), purchases.getPurchasesList()));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        // History lists only purchases still owned, so consumed or revoked ones drop out, unlike
        // the Play store, which keeps the latest purchase of each product even when it was
        // consumed or has expired.
        final Purchase.PurchasesResult purchases = queryPurchases(skuType);
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        if (purchases.getPurchasesList() != null) {
            for (Purchase purchase : purchases.getPurchasesList())
                history.add(parse(() -> new PurchaseHistoryRecord(purchase.getOriginalJson(), "")));
        }
        mainThread.post(() -> listener.onPurchaseHistoryResponse(purchases.getBillingResult(), history));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = changeOwned(params.getPurchaseToken(), false);
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = changeOwned(params.getPurchaseToken(), true);
        mainThread.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    /** The store has no price changes to confirm. */
    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  final PriceChangeConfirmationListener listener) {
        mainThread.post(() -> listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
    }

    /** Acknowledges, or consumes (removes), the owned purchase with the token. */
    private int changeOwned(String purchaseToken, boolean consume) {
        if (!isReady())
            return BillingResponseCode.SERVICE_DISCONNECTED;
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null)
            return BillingResponseCode.ITEM_NOT_OWNED;
        if (consume)
            owned.remove(purchaseToken);
        else
            parse(() -> purchase.put("acknowledged", true));
        return BillingResponseCode.OK;
    }

    private String typeOf(String sku) {
        JSONObject product = catalogue.get(sku);
        return product == null ? null : product.optString("type");
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private interface JsonCall<T> {
        T call() throws JSONException;
    }

    /** The store writes every JSON it parses itself, so a failure here is the store's own bug. */
    private static <T> T parse(JsonCall<T> call) {
        try {
            return call.call();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
