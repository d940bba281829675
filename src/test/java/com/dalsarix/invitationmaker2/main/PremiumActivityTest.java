/*
 * Drives PremiumActivity under Robolectric against an AdServer and a StandInStore that BillingImpl
 * gets from its store client factory. It checks the prices shown, the store purchase flow,
 * restore, the reward dialog reached by back or close, and retry after a store failure. Each test
 * first calls homeStartsBilling so billing is built and initialized as from the home screen, then
 * opens the screen with a rewardedDialog extra naming where it came from. Time moves only when the
 * main looper is idled: idle runs what is due now, and waitAWhile moves the clock 3 s so delayed
 * presenter steps run. Outcomes are read from the activity's shadow: finishing, result code, and
 * the value and from extras.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;
import com.quareto.android_module_billing.BillingImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import adserver.AdServer;
import app.media.AppUtils;
import playstore.StandInStore;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * Created fresh for each test and stopped in tearDown; the app reaches it through the
     * ads.server system property.
     */
    private AdServer server;
    /**
     * Assigned inside the factory lambda each time BillingImpl asks for a store client, so it
     * holds the latest client; it is null until homeStartsBilling runs.
     */
    private StandInStore store;
    /**
     * Read inside the factory lambda at call time, not when the lambda is registered, so a test
     * can change it before a client is created.
     */
    private boolean storeAvailable = true;

    /** The host's part: the ad server and the store stand-ins; then the home screen's billing start. */
    @Before
    public void setUp() throws Exception {
        // The port is read back with getPort rather than written into the URL by hand, so the
        // property always matches the server that was actually started.
        server = new AdServer(new File("stubs/adserver"), 0);
        System.setProperty("ads.server", "http://127.0.0.1:" + server.getPort());
        // BillingImpl.Builder keeps a static field named instance; Field.set with a null target
        // only works on a static field.
        Field instance = BillingImpl.Builder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing it makes each test build and initialize its own billing object instead of
        // reusing one from an earlier test in the same JVM.
        instance.set(null, null);
        // Registered before homeStartsBilling, so every client billing creates comes from
        // StandInStore and takes the current storeAvailable.
        BillingImpl.setStoreClientFactory((context, listener) -> {
            store = new StandInStore(context, listener);
            store.setServiceAvailable(storeAvailable);
            return store;
        });
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keep one test's server from being reached
        // by the next test.
        server.stop();
        System.clearProperty("ads.server");
    }

    /**
     * A bare Activity hosts the build, with the one-time SKU and the monthly and yearly
     * subscription SKUs read from resources; the idle lets main-looper work started by initialize
     * finish before PremiumActivity opens.
     */
    private void homeStartsBilling() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BillingImpl.newBuilder(home)
                .setInAppSkus(Collections.singletonList(home.getString(R.string.removeAdOneTime)))
                .setSubsSkus(Arrays.asList(home.getString(R.string.monthly_subs), home.getString(R.string.yearly_subs)))
                .build().initialize();
        idle();
    }

    /**
     * Tests pass noDialog, forWatermark or forSticker; in the purchase and watch-ad paths the same
     * value comes back as the from extra.
     */
    private static PremiumActivity open(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("rewardedDialog", source);
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only the tasks due at the current looper time; delayed posts stay pending until the
        // clock is moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The time a user takes before a tap, past the presenter's 1.5 s debounce and 2 s delay. */
    private static void waitAWhile() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(Activity activity, int id) {
        // The cast also accepts buttons, since Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Checks the full result a finished purchase or reward leaves behind. A null from matches a
     * result intent without that extra, because getStringExtra returns null for a missing key.
     */
    private static void assertResult(Activity activity, String value, String from) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(value, shadow.getResultIntent().getStringExtra("value"));
        assertEquals(from, shadow.getResultIntent().getStringExtra("from"));
    }

    @Test
    public void opensWithTheStorePrices() {
        homeStartsBilling();
        PremiumActivity activity = open("noDialog");
        // These strings come from the product details the store returned during homeStartsBilling;
        // the monthly button shows the trial rather than a price.
        assertEquals("Price : USD 1.99/month", text(activity, R.id.monthlySubsPriceText));
        assertEquals("Free trial 3 day", text(activity, R.id.monthlySubsPurchaseButton));
        assertEquals("Price : USD 11.99/year", text(activity, R.id.yearlySubsPriceText));
        // The yearly intro price 7.99 a year is 0.67 a month, 66% below the monthly 1.99.
        assertEquals("Save\n66%", text(activity, R.id.yearlySubsOfferText));
        // 7.99 / 12 = 0.6658, shown rounded to 0.67.
        assertEquals("(approx. USD 0.67/month)", text(activity, R.id.yearlySubsApproxPriceText));
        // The row stays hidden even though homeStartsBilling registers a one-time SKU.
        assertEquals(View.GONE, activity.findViewById(R.id.inAppItemPurchaseLayout).getVisibility());
    }

    @Test
    public void aBuyOpensTheStoreFlowAndOnlyAPaymentEndsThePurchase() throws Exception {
        homeStartsBilling();
        PremiumActivity activity = open("forWatermark");
        // The wait moves past the debounce named in waitAWhile before the tap.
        waitAWhile();
        activity.findViewById(R.id.yearlySubsLayout).performClick();
        idle();
        // Opening the flow alone must neither mark the app purchased nor close the screen.
        assertTrue(store.isFlowOpen());
        assertFalse(AppUtils.isPurchased(activity));
        assertFalse(activity.isFinishing());

        // The payment callback is what marks the purchase. The button reads Purchased at once, but
        // the result is only set after the presenter's delay, which the next waitAWhile covers.
        store.completePurchase("premium_yearly");
        idle();
        assertEquals("Purchased", text(activity, R.id.yearlySubsPurchaseButton));
        assertTrue(AppUtils.isPurchased(activity));
        waitAWhile();
        assertResult(activity, "purchase", "forWatermark");
    }

    @Test
    public void closingBeforeThePurchaseDelayEndsCancelsIt() throws Exception {
        homeStartsBilling();
        // Kept as a controller rather than an activity so the screen can be destroyed between the
        // payment and the end of the delay.
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class).putExtra("rewardedDialog", "forWatermark")).setup();
        waitAWhile();
        controller.get().findViewById(R.id.monthlySubsLayout).performClick();
        idle();
        store.completePurchase("premium_monthly");
        idle();
        // The destroy comes before the clock moves past the delay. RESULT_CANCELED afterwards
        // shows that the delayed purchase result was never delivered.
        controller.pause().stop().destroy();
        waitAWhile();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void restoreWithNothingOwnedShowsTheNoPurchaseDialog() {
        homeStartsBilling();
        PremiumActivity activity = open("noDialog");
        // Nothing was bought in this test, so the store has nothing to restore.
        activity.findViewById(R.id.restorePurchaseText).performClick();
        idle();
        // getLatestDialog returns the most recently created dialog, which here must be the
        // no-purchase one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No purchases found", text(dialog, R.id.dialogTitle));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreMarksTheOwnedProductRestoredAndEndsWithThePurchase() throws Exception {
        homeStartsBilling();
        BillingImpl billing = BillingImpl.newBuilder(RuntimeEnvironment.getApplication()).build();
        // Buys premium_monthly through BillingImpl directly, outside PremiumActivity, so the store
        // already owns it when the screen opens.
        billing.purchase("premium_monthly", "subs");
        idle();
        store.completePurchase("premium_monthly");
        idle();
        PremiumActivity activity = open("forSticker");
        activity.findViewById(R.id.restorePurchaseText).performClick();
        idle();
        // Restore labels the owned plan Restored rather than Purchased, then ends like a purchase
        // once the delay passes.
        assertEquals("Restored", text(activity, R.id.monthlySubsPurchaseButton));
        waitAWhile();
        assertResult(activity, "purchase", "forSticker");
    }

    @Test
    public void backFromTheWatermarkOffersTheRewardAndNoThanksDeclines() {
        homeStartsBilling();
        PremiumActivity activity = open("forWatermark");
        // Back from forWatermark does not finish; it hides the premium content and shows the
        // reward dialog instead.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.premiumViewContainer).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rw_remove_watermark), text(dialog, R.id.headertext));
        dialog.findViewById(R.id.no_thanks).performClick();
        // No thanks finishes with value noThanks and no from extra.
        assertResult(activity, "noThanks", null);
    }

    @Test
    public void watchAdGetsNoRewardUntilTheAdNetworkGivesOne() {
        homeStartsBilling();
        PremiumActivity activity = open("forSticker");
        // Closing from forSticker also leads to the reward dialog, this time with the remove_art
        // header.
        activity.findViewById(R.id.closeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.remove_art), text(dialog, R.id.headertext));
        // With no ad loaded, watch_ad only shows the no_rewarded_ad toast and leaves the screen
        // open.
        dialog.findViewById(R.id.watch_ad).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_rewarded_ad), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The reward callback is invoked directly, in place of an ad network; only this call
        // finishes the screen with watchAds.
        activity.onWatermarkRewarded();
        assertResult(activity, "watchAds", "forSticker");
    }

    @Test
    public void closeFromHomeReturnsPlainOk() {
        homeStartsBilling();
        PremiumActivity activity = open("noDialog");
        // From noDialog, close finishes at once with RESULT_OK and no result intent, unlike the
        // forWatermark and forSticker paths.
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void aStoreFailureShowsTheErrorAndRetryLoadsThePrices() {
        // Set before homeStartsBilling, so the client the factory builds reports the service
        // unavailable and the screen opens on the Error dialog.
        storeAvailable = false;
        homeStartsBilling();
        PremiumActivity activity = open("noDialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", text(dialog, R.id.dialogTitle));

        // Flipped before retry, so the client used for the retry is available; the prices then
        // load and the dialog closes.
        storeAvailable = true;
        dialog.findViewById(R.id.dialogSecondaryButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Price : USD 1.99/month", text(activity, R.id.monthlySubsPriceText));
        assertFalse(activity.isFinishing());
    }
}
