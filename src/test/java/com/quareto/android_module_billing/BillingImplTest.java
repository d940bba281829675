/*
 * Robolectric tests run BillingImpl against the StandInStore that setStoreClientFactory makes, and
 * record initialize callbacks, acknowledged purchases and error messages in lists. Before each
 * test the builder's static instance is cleared and a new activity and factory are set. connect
 * can therefore build a new client with the remove-ads in-app SKU and the monthly and yearly
 * subscriptions. Store replies are only delivered when the main looper idles, so every step that
 * reaches the store is followed by idle. The tests cover connection and product caching in
 * BillingDatabase, a pending connection, failure, the purchase flow, acknowledgement, refresh and
 * error messages.
 */
package com.quareto.android_module_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.billing.BillingDatabase;
import app.billing.BillingStrings;
import app.model.PurchaseRecord;

import com.dalsarix.invitationmaker2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import playstore.StandInStore;

@RunWith(RobolectricTestRunner.class)
public class BillingImplTest {

    private Activity activity;
    private StandInStore store;
    /**
     * The factory reads this flag when it creates the store; a test sets it to false before
     * connect to make the connection fail.
     */
    private boolean storeAvailable = true;
    private final List<Boolean> initialized = new ArrayList<>();
    private final List<PurchaseRecord> acknowledged = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final BillingApi.PurchaseListener purchaseListener = new BillingApi.PurchaseListener() {
        @Override
        public void onPurchaseAcknowledged(PurchaseRecord purchaseRecord) {
            acknowledged.add(purchaseRecord);
        }

        @Override
        public void onPurchaseError(String message) {
            errors.add(message);
        }
    };

    @Before
    public void handInTheStore() throws Exception {
        // Clearing the static instance makes newBuilder create a new client, so no store or state
        // carries over from another test.
        Field instance = BillingImpl.Builder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory keeps the store it creates in store, so tests can complete or revoke
        // purchases and change its availability.
        BillingImpl.setStoreClientFactory((context, listener) -> {
            store = new StandInStore(context, listener);
            store.setServiceAvailable(storeAvailable);
            return store;
        });
    }

    private BillingImpl connect() {
        BillingImpl billing = BillingImpl.newBuilder(activity)
                .setInAppSkus(Collections.singletonList(activity.getString(R.string.removeAdOneTime)))
                .setSubsSkus(Arrays.asList(activity.getString(R.string.monthly_subs), activity.getString(R.string.yearly_subs)))
                .build();
        billing.setCallback(initialized::add);
        billing.setPurchaseListener(purchaseListener);
        // build starts connecting on its own, and idle lets the connection settle before connect
        // returns.
        idle();
        return billing;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * purchase opens the store flow and completePurchase pays for it. The second idle delivers the
     * update that saves and acknowledges the purchase.
     */
    private void pay(BillingImpl billing, String sku, String type) throws Exception {
        billing.purchase(sku, type);
        idle();
        store.completePurchase(sku);
        idle();
    }

    @Test
    public void connectingCachesTheProductsAndInitializeRunsAgain() {
        BillingImpl billing = connect();
        assertEquals(BillingApi.BillingState.COMPLETED, billing.getState());
        assertEquals(Collections.singletonList(true), initialized);
        BillingDatabase db = BillingDatabase.getInstance(activity);
        // The connection cached each SKU's type and details: remove_ads_one_time is inapp,
        // premium_yearly is 11990000 micros (millionths of a currency unit) and premium_monthly
        // has a P3D trial.
        assertEquals("inapp", db.skuTypeLookup().getSkuType("remove_ads_one_time"));
        assertEquals(11990000L, db.skuTypeLookup().findSku("premium_yearly").getPriceAmountMicros());
        assertEquals("P3D", db.skuTypeLookup().findSku("premium_monthly").getFreeTrialPeriod());

        // A second initialize moves the state to IN_PROGRESS at once and back to COMPLETED after
        // idle, and calls the callback again.
        billing.initialize();
        assertEquals(BillingApi.BillingState.IN_PROGRESS, billing.getState());
        idle();
        assertEquals(BillingApi.BillingState.COMPLETED, billing.getState());
        assertEquals(Arrays.asList(true, true), initialized);
    }

    @Test
    public void initializeWhileConnectingWaitsForTheConnection() {
        BillingImpl billing = BillingImpl.newBuilder(activity)
                .setSubsSkus(Collections.singletonList("premium_monthly")).build();
        billing.setCallback(initialized::add);
        // initialize runs while build's connection is still pending. After idle the callback has
        // fired only once, with true.
        billing.initialize();
        idle();
        assertEquals(BillingApi.BillingState.COMPLETED, billing.getState());
        assertEquals(Collections.singletonList(true), initialized);
    }

    @Test
    public void aFailedConnectionEndsFailed() {
        // Must be set before connect, because the factory reads it when the store is created.
        storeAvailable = false;
        BillingImpl billing = connect();
        assertEquals(BillingApi.BillingState.FAILED, billing.getState());
        assertEquals(Collections.singletonList(false), initialized);
    }

    @Test
    public void aPurchaseFlowWithoutPaymentOwnsNothing() {
        BillingImpl billing = connect();
        billing.purchase("premium_monthly", "subs");
        idle();
        // The flow stays open with no payment, so nothing is owned and no error is reported.
        assertTrue(store.isFlowOpen());
        assertFalse(billing.isPurchased("premium_monthly"));
        assertTrue(billing.getPurchases().isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsSavedAcknowledgedAndReported() throws Exception {
        BillingImpl billing = connect();
        pay(billing, "premium_monthly", "subs");
        assertEquals(1, acknowledged.size());
        assertEquals("premium_monthly", acknowledged.get(0).getProductId());
        assertTrue(acknowledged.get(0).isAcknowledged());
        assertEquals("subs", acknowledged.get(0).getSkuType());
        assertTrue(billing.isPurchased("premium_monthly"));
        assertFalse(billing.isPurchased("premium_yearly"));
    }

    @Test
    public void refreshDropsThePurchasesTheStoreNoLongerReports() throws Exception {
        BillingImpl billing = connect();
        pay(billing, "remove_ads_one_time", "inapp");
        pay(billing, "premium_monthly", "subs");
        // revoke drops the monthly subscription from what the store reports. refreshPurchases
        // queries once and removes that local record, keeping the in-app one.
        store.revoke("premium_monthly");
        int[] queried = {0};
        billing.setQueryListener(() -> queried[0]++);
        billing.refreshPurchases();
        assertEquals(1, queried[0]);
        assertTrue(billing.isPurchased("remove_ads_one_time"));
        assertFalse(billing.isPurchased("premium_monthly"));
        assertEquals(1, billing.getPurchases().size());
    }

    @Test
    public void aFailedPurchaseReportsTheMessageForItsCode() {
        BillingImpl billing = connect();
        billing.purchase("premium_yearly", "subs");
        // The store becomes unavailable before the flow's queued callback runs, so the purchase
        // fails: no flow opens, and the error is BillingStrings.serviceDisconnected.
        store.setServiceAvailable(false);
        idle();
        assertFalse(store.isFlowOpen());
        assertEquals(Collections.singletonList(activity.getString(BillingStrings.serviceDisconnected)), errors);
    }
}
