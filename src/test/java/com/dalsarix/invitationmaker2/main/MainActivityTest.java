/*
 * Launches MainActivity through the manifest's launcher intent under Robolectric. A rule supplies
 * the ad server, and before each test the billing library's store client is replaced by a
 * StandInStore kept in the store field. The tests cover the permission dialog and its denial path,
 * the template preload that ends with the home buttons, the product ids billing records, whether
 * the ad slot or the animation shows when online, offline or after a purchase, each home button's
 * target, and the back-press dialog. waitForHome and tap pump the main looper because the preload
 * and the buttons' tap filter run on posted and timed tasks.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dalsarix.invitationmaker2.R;
import com.quareto.android_module_billing.BillingImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import adserver.AdServerRule;
import app.billing.BillingDatabase;
import app.data.SkuTypeLookup;
import playstore.StandInStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Granted up front by tests that must skip the permission dialog; the dialog's own request
     * lists CAMERA first.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public final AdServerRule adServer = new AdServerRule();
    private StandInStore store;

    @Before
    public void handInTheStore() throws Exception {
        // BillingImpl.Builder keeps a static instance across tests. Clearing it makes the next
        // activity build a new billing object, which goes through the factory below, so store
        // belongs to this test.
        Field instance = BillingImpl.Builder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the billing of an earlier test's activity
        // The factory keeps each created client in store, which lets a test finish a purchase
        // through it later.
        BillingImpl.setStoreClientFactory((context, listener) -> store = new StandInStore(context, listener));
    }

    /** The app as the launcher starts it: the manifest's MAIN/LAUNCHER activity. */
    private static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving through the package manager checks that the manifest's launcher entry really
        // is MainActivity, not just that the class starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MainActivity launch() {
        // setup() drives create, start, resume and visible, so the activity is on screen when
        // returned.
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    /** Lets the template preload run until the home buttons show. */
    private static void waitForHome(MainActivity activity) throws InterruptedException {
        View home = activity.findViewById(R.id.layView);
        // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round until
        // layView is visible.
        for (int i = 0; i < 1000 && home.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, home.getVisibility());
        // The loading text must be gone once the home buttons show.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_load).getVisibility());
    }

    /** A tap a moment after the last one (the poster, template and photo buttons drop quick taps). */
    private static Intent tap(MainActivity activity, int id) {
        // Moves the clock 1600 ms before each tap so the buttons' quick-tap filter lets it
        // through. Returns null if the tap started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withPermissionsThePreloadEndsWithTheHomeButtons() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        waitForHome(activity);
        // billing started with the three product ids
        SkuTypeLookup products = BillingDatabase.getInstance(activity).skuTypeLookup();
        // "inapp" and "subs" are the BillingClient sku-type strings recorded for the one-time
        // product and the two subscriptions.
        assertEquals("inapp", products.getSkuType(activity.getString(R.string.removeAdOneTime)));
        assertEquals("subs", products.getSkuType(activity.getString(R.string.monthly_subs)));
        assertEquals("subs", products.getSkuType(activity.getString(R.string.yearly_subs)));
        // With nothing bought the label reads gopremium; after a purchase it reads manage_premium,
        // as the purchase test checks.
        assertEquals(activity.getString(R.string.gopremium), ((TextView) activity.findViewById(R.id.txt4)).getText().toString());
        // online and not purchased: the ad slot (no fill here) instead of the animation
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        // Online and unpurchased: the frame is hidden and no animation drawable is set, because
        // the ad server gives no fill.
        assertEquals(null, ((ImageView) activity.findViewById(R.id.img_drawable)).getDrawable());
    }

    @Test
    public void offlineTheAnimationPlays() {
        // A null active network makes the activity treat itself as offline, so it shows the
        // running animation instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.img_drawable)).getDrawable();
        assertTrue(animation.isRunning());
    }

    @Test
    public void withoutPermissionsTheDialogAsksAndADenialOffersSettings() {
        // No permissions are granted here, so the permission dialog opens on launch with its
        // settings button hidden.
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Tapping ok requests the permissions with request code 100.
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Denying all three permissions shows a new dialog, this time with settings, whose button
        // opens the app-details screen with request code 101.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Skips any other activities started for result until the settings intent is reached.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(101, settings.requestCode);
        // started in the app's own task, so that its result comes back when the user returns
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void eachHomeButtonStartsItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        waitForHome(activity);
        assertEquals(SelectImageTwoActivity.class.getName(), tap(activity, R.id.lay_poster).getComponent().getClassName());
        assertEquals(TemplatesActivity.class.getName(), tap(activity, R.id.lay_template).getComponent().getClassName());
        // Tapped at once, without tap's 1600 ms wait, a second tap on the template button starts
        // nothing.
        activity.findViewById(R.id.lay_template).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(GalleryActivity.class.getName(), tap(activity, R.id.lay_photos).getComponent().getClassName());
        // The more button opens PremiumActivity with rewardedDialog set to "noDialog". The privacy
        // button opens ACTION_VIEW on the privacy_policy string.
        Intent more = tap(activity, R.id.lay_more);
        assertEquals(PremiumActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("noDialog", more.getStringExtra("rewardedDialog"));
        Intent policy = tap(activity, R.id.privacypolicy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy), policy.getDataString());
    }

    @Test
    public void aPurchaseMadeMeanwhileShowsOnResumeAndOnTheNextStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        MainActivity activity = controller.get();
        // One idle lets startup work finish; online and unpurchased, the animation view has no
        // drawable yet.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView animation = activity.findViewById(R.id.img_drawable);
        assertEquals(null, animation.getDrawable());

        String sku = activity.getString(R.string.removeAdOneTime);
        // Starts a purchase of the one-time product. The idle passes the request to store, and
        // completePurchase then finishes it.
        BillingImpl.newBuilder(activity).build().purchase(sku, BillingClient.SkuType.INAPP);
        shadowOf(Looper.getMainLooper()).idle();
        store.completePurchase(sku);
        shadowOf(Looper.getMainLooper()).idle();
        // A pause and resume makes the activity read the purchase again: the animation runs and
        // the ad frame stays hidden.
        controller.pause().resume();
        assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());

        // A fresh launch shows manage_premium, so the purchase outlives the first activity.
        TextView premium = launch().findViewById(R.id.txt4);
        assertEquals(activity.getString(R.string.manage_premium), premium.getText().toString());
    }

    @Test
    public void backShowsTheExitDialogAndYesStays() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        // Back opens the exit dialog. Its yes button only closes the dialog, and the activity does
        // not finish.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
