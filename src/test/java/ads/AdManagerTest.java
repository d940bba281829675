/*
 * Tests the application's shared AdManager in an activity against a local AdServer serving the
 * files under stubs/adserver. Each test starts the server, points the app at it through the
 * ads.server property and drives the manager. It then checks what appears in the decor view or a
 * container, how often the dismiss listener fires, and the server choice kept in preferences. The
 * host names passed to startServer set which ad servers fail; as the test names show, listing all
 * three makes every one fail. waitFor and settle run the main looper between short sleeps so the
 * callbacks of background requests are delivered.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dalsarix.invitationmaker2.main.InvitationApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import share.AdDismissListener;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private AdServer server;
    private Activity activity;
    private AdManager adManager;
    private ViewGroup decor;
    /**
     * Counts onAdDismissed calls; each test expects an exact count, so a call made twice would
     * show.
     */
    private int dismissed = 0;
    private final AdDismissListener listener = new AdDismissListener() {
        @Override
        public void onAdDismissed() {
            dismissed++;
        }
    };

    @Before
    public void setUp() {
        // Both caches are static and the AdManager lives in the application, so they are cleared
        // to keep one test's fetched ads out of the next.
        HouseInterstitialAds.cachedResponse = null;
        MoreAppsAds.cachedResponse = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
        adManager = ((InvitationApplication) RuntimeEnvironment.getApplication()).adManager;
    }

    @After
    public void tearDown() {
        // Every test calls startServer, so server is set by the time this runs.
        server.stop();
        System.clearProperty("ads.server");
    }

    private void startServer(String... downHosts) throws IOException {
        // Port 0 lets the system pick a free port, which getPort reads back for the property.
        server = new AdServer(new File("stubs/adserver"), 0, downHosts);
        System.setProperty("ads.server", "http://127.0.0.1:" + server.getPort());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of about 10 ms each, roughly five seconds, before the final assertion
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A fixed wait of about half a second, for tests that check that nothing happened, which no
     * condition can wait for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static View findByText(View view, String text) {
        // contentEquals compares against any CharSequence, and a Button is a TextView, so this
        // also finds the close button.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void interstitialWithNoFillDismissesOnce() throws Exception {
        startServer("alpha.example", "beta.example", "gamma.example");
        int children = decor.getChildCount();
        adManager.setPremiumActive(false);
        adManager.initialize(activity, true);
        settle();
        adManager.showAd(activity, listener);
        settle();
        // With no ad to show, the listener still fires exactly once and nothing is added to the
        // decor view.
        assertEquals(1, dismissed);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void premiumUserGetsNoAdButTheCallback() throws Exception {
        startServer();
        adManager.initialize(activity, true);
        // Waiting for the cache means an ad is available, so only the premium flag can hold it
        // back.
        waitFor(() -> HouseInterstitialAds.cachedResponse != null);
        int children = decor.getChildCount();
        FrameLayout container = new FrameLayout(activity);
        adManager.setPremiumActive(true);
        adManager.showAd(activity, listener);
        adManager.showMoreApps(activity, container, new MoreAppsAds.AdStyle());
        settle();
        assertEquals(1, dismissed);
        assertEquals(children, decor.getChildCount());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void houseAdOverlayShowsAndReportsDismissedOnCloseAndBack() throws Exception {
        startServer();
        adManager.setPremiumActive(false);
        adManager.initialize(activity, true);
        waitFor(() -> HouseInterstitialAds.cachedResponse != null);
        int children = decor.getChildCount();

        adManager.showAd(activity, listener);
        // The overlay is added as the new last child of the decor view, at index children.
        assertEquals(children + 1, decor.getChildCount());
        assertEquals(0, dismissed);
        findByText(decor.getChildAt(children), "Close").performClick();
        assertEquals(1, dismissed);
        assertEquals(children, decor.getChildCount());

        adManager.showAd(activity, listener);
        // Runs the work posted to the main looper before the back key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, dismissed);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void moreAppsListIsRenderedAndAnItemTapOpensItsUrl() throws Exception {
        startServer();
        FrameLayout container = new FrameLayout(activity);
        // Setting the container as content attaches it to the window.
        activity.setContentView(container);
        MoreAppsAds.AdStyle adStyle = new MoreAppsAds.AdStyle();
        adStyle.iconFont = "impact.ttf";
        adStyle.fontName = "CALIBRI.ttf";
        adStyle.backgroundColor = Color.WHITE;
        adManager.setPremiumActive(false);
        adManager.showMoreApps(activity, container, adStyle);

        waitFor(() -> container.getChildCount() > 0);
        assertNotNull(findByText(container, "Party Cards"));
        assertNotNull(findByText(container, "Logo Maker"));
        ((View) findByText(container, "Flyer Maker").getParent()).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://store.example/apps/details?id=com.example.flyers", intent.getDataString());
    }

    @Test
    public void moreAppsLoadAgainOnALaterShowAfterEveryServerFailed() throws Exception {
        // Starting from "free" shows that the stored server moves on; after all three fail, it
        // reads "aegis".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Server_MoreApps", "free").commit();
        startServer("alpha.example", "beta.example", "gamma.example");
        FrameLayout container = new FrameLayout(activity);
        adManager.setPremiumActive(false);
        adManager.showMoreApps(activity, container, null);
        waitFor(() -> "aegis".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("Server_MoreApps", null)));
        settle();
        server.stop();
        // The restarted server listens on a new port and resets ads.server, so the next show
        // reaches a working server.
        startServer();
        adManager.showMoreApps(activity, container, null);
        waitFor(() -> MoreAppsAds.cachedResponse != null);
        adManager.showMoreApps(activity, container, null);
        // After the cache is filled, a further show leaves exactly one child in the container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void moreAppsFailureAfterTheContextWasCollectedDoesNotCrash() throws Exception {
        startServer("alpha.example", "beta.example", "gamma.example");
        // Only a weak reference is kept, so the ContextWrapper can be collected while the requests
        // started by MoreAppsAds are still failing.
        WeakReference<Context> context = new WeakReference<>(new ContextWrapper(activity.getApplicationContext()));
        new MoreAppsAds(context.get(), "com.example");
        // Up to 50 collection attempts, about 10 ms apart.
        for (int i = 0; i < 50 && context.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(context.get());
        // The test passes if the failure callbacks that arrive during this wait throw nothing.
        settle();
    }

    @Test
    public void serverFailureMovesToTheNextServer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Server_Interstitial", "free").commit();
        startServer("alpha.example", "beta.example");
        adManager.setPremiumActive(false);
        adManager.initialize(activity, true);
        waitFor(() -> HouseInterstitialAds.cachedResponse != null);
        // With two failing hosts, the stored choice moves from "free" to "aegis" and the
        // interstitial still loads.
        assertEquals("aegis", PreferenceManager.getDefaultSharedPreferences(activity).getString("Server_Interstitial", null));
    }
}
