/*
 * Drives SurveyController.start in Robolectric activities against a local SurveyServer that
 * answers from a temporary copy of stubs/surveyserver/survey.json. Every listener call, from both
 * SurveyListeners and HostActivity, is recorded as a string in heard, and the notices the server
 * receives are checked by path. startSurvey waits for the controller's SurveyView and finishes the
 * web page load by hand. openSurvey also opens the panel, and pageCalls invokes the page's
 * JavaScript interface. The tests then click views and check parents, visibility, orientation and
 * the recorded strings.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.survey.OfferwallView;
import app.survey.SdkConfig;
import app.survey.SurveyListeners;
import app.survey.SurveyView;
import app.survey.SurveyWebView;
import listener.ClosedListener;
import listener.SurveyNotAvailableListener;
import surveyserver.SurveyServer;

/** The facade as an app calls it, in an activity, against the survey server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SurveyControllerTest {
    /** The SDK is wired once per process, so one server serves the whole class. */
    private static SurveyServer server;
    /**
     * The temporary file the server answers from; setUp restores it before each test because one
     * test overwrites it.
     */
    private static File data;
    /**
     * A CopyOnWriteArrayList, so the waiting loops can read it while callbacks add to it. It is
     * static so that HostActivity, which Robolectric creates, can reach it.
     */
    private static final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * The tests expect the controller to call the activity itself through these two interfaces;
     * those calls are recorded with the "activity" prefix.
     */
    public static class HostActivity extends Activity implements ClosedListener, SurveyNotAvailableListener {
        @Override
        public void onClosed() {
            heard.add("activity closed");
        }

        @Override
        public void onSurveyNotAvailable() {
            heard.add("activity: not available");
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        data = File.createTempFile("survey", ".json");
        server = new SurveyServer(data, 0);
        // Points the code under test at this server's address.
        System.setProperty("survey.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        data.delete();
    }

    @Before
    public void setUp() throws IOException {
        Files.copy(new File("stubs/surveyserver/survey.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        heard.clear();
        // received keeps every request, so it is emptied to stop earlier notices from satisfying
        // awaitNotice.
        server.received.clear();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Each round sleeps 10 ms to let the server's thread work, then advances the main
            // looper's clock by 20 ms so delayed posts also run; there are at most 1000 rounds.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitNotice(String path) throws InterruptedException {
        // Each received entry is an array whose first element is the request path.
        await(() -> server.received.stream().anyMatch(r -> r[0].equals(path)));
    }

    private SurveyView startSurvey(SurveyController controller) throws InterruptedException {
        // surveyView is filled asynchronously, once the server has answered.
        await(() -> controller.surveyView.get() != null);
        SurveyView view = controller.surveyView.get();
        SurveyWebView web = view.panel.getWebView();
        assertEquals(server.url(), shadowOf(web).getLastLoadedUrl());
        // Robolectric's web view loads nothing: play the web engine's part.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url());
        // Runs the work posted by onPageFinished before the test inspects the view.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static SurveyListeners listeners() {
        // The arguments are, in order: opened, closed, completed, received, not available, not
        // eligible and rejected. received may be given null, as it is in offerwall mode, so it is
        // printed rather than dereferenced.
        return new SurveyListeners(() -> heard.add("opened"), () -> heard.add("closed"), info -> heard.add("completed " + info.getCpa()),
                info -> heard.add("received " + (info != null ? info.getCpa() : null)), () -> heard.add("not available"),
                () -> heard.add("not eligible"), () -> heard.add("rejected"));
    }

    @Test
    public void aStartedSurveyLaysItsOverlayOverTheActivityWithTheIndicatorShown() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SurveyView view = startSurvey(SurveyController.start(activity, new SdkConfig("test-key"), listeners()));
        // The overlay sits directly in the activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.imageView.getVisibility());
        assertEquals(View.GONE, ((View) view.getPollfishLoadingView()).getVisibility());
        // 120 is the CPA the server returns from the survey file.
        assertTrue(heard.contains("received 120"));
    }

    @Test
    public void openingAndClosingThePanelSendsTheNoticesAndCallsTheListeners() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SurveyView view = startSurvey(SurveyController.start(activity, new SdkConfig("test-key"), listeners()));
        view.imageView.performClick();
        assertEquals(View.VISIBLE, view.panel.getVisibility());
        assertEquals(View.GONE, view.imageView.getVisibility());
        awaitNotice("/v2/device/set/survey/viewed");
        assertTrue(heard.contains("opened"));
        // The box takes 90% by 80% of the panel once the panel is laid out.
        await(() -> view.panel.getSurveyPanelContainer().getLayoutParams().height > 0);
        // For a panel 800 px high, the expected container height is 800 × 80 / 100 = 640.
        assertEquals(view.panel.getHeight() * 80 / 100, view.panel.getSurveyPanelContainer().getLayoutParams().height);

        SurveyWebView web = view.panel.getWebView();
        view.reload();
        // reload reloads the page through a javascript URL instead of loading a new address.
        assertEquals("javascript:window.location.reload(true)", shadowOf(web).getLastLoadedUrl());

        // Clicking the panel closes the survey: the hidden notice is sent, the web view and
        // container are released, the overlay leaves its parent, and both the listener and the
        // activity hear the close.
        view.panel.performClick();
        awaitNotice("/v2/device/set/survey/hidden");
        assertNull(view.panel.getWebView());
        assertNull(view.panel.getSurveyPanelContainer());
        assertNull(view.getParent());
        assertTrue(heard.contains("closed"));
        assertTrue(heard.contains("activity closed"));
    }

    @Test
    public void offerwallModeLocksTheOrientationWhileShownAndRestoresItOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With the fourth SdkConfig flag set, the survey loads but stays unattached and received
        // gets null, as the asserts below show.
        SurveyController controller = SurveyController.start(activity, new SdkConfig("test-key", false, false, true), listeners());
        SurveyView view = startSurvey(controller);
        assertNull(view.getParent());
        assertTrue(heard.contains("received null"));

        controller.show();
        // While the survey is shown, the orientation is locked and an OfferwallView wraps the
        // survey view inside the content frame.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        OfferwallView offerwall = (OfferwallView) view.getParent();
        assertNotNull(offerwall);
        assertSame(activity.findViewById(android.R.id.content), offerwall.getParent());
        assertEquals(View.VISIBLE, view.panel.getVisibility());

        view.panel.performClick();
        // Closing restores the orientation requested before show.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNull(offerwall.getParent());
        assertNull(view.getParent());
        assertTrue(heard.contains("closed"));
    }

    @Test
    public void aThrowingListenerIsDroppedAndTheActivityStillHearsTheClose() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Only the closed slot has a listener, and that listener throws.
        SurveyListeners throwing = new SurveyListeners(null, () -> {
            throw new IllegalStateException("listener fault");
        }, null, null, null, null, null);
        SurveyController controller = SurveyController.start(activity, new SdkConfig("test-key"), throwing);
        SurveyView view = startSurvey(controller);
        view.imageView.performClick();
        view.panel.performClick();
        // After the throw, the controller has dropped its listeners, yet the activity is still
        // told of the close.
        assertNull(SurveyController.getListeners(controller));
        assertTrue(heard.contains("activity closed"));
    }

    @Test
    public void noSurveyTellsTheListenerAndTheActivity() throws Exception {
        // An empty JSON object leaves the server with no survey to offer.
        Files.write(data.toPath(), "{}".getBytes());
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SurveyController controller = SurveyController.start(activity, new SdkConfig("test-key"), listeners());
        await(() -> heard.contains("activity: not available"));
        assertTrue(heard.contains("not available"));
        // No SurveyView is created when no survey is available.
        assertNull(controller.surveyView.get());
    }

    private SurveyView openSurvey() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SurveyView view = startSurvey(SurveyController.start(activity, new SdkConfig("test-key"), listeners()));
        view.imageView.performClick();
        return view;
    }

    /** The page's call as the web engine makes it: through the interface the web view registered. */
    private static void pageCalls(SurveyView view, Consumer<SurveyWebView.PageInterface> call) {
        // The object is the one the web view registered under SurveyWebView.INTERFACE, so the call
        // takes the same path as one from the page's script.
        call.accept((SurveyWebView.PageInterface) shadowOf(view.panel.getWebView()).getJavascriptInterface(SurveyWebView.INTERFACE));
        // Runs what the call posted to the main thread before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSurveyThePageCompletesTellsTheListenerAndDismissesTheOpenPanel() throws Exception {
        SurveyView view = openSurvey();
        pageCalls(view, SurveyWebView.PageInterface::complete);
        assertTrue(heard.contains("completed 120"));
        // Completing while the panel is open detaches both the panel and the overlay, and also
        // reports the close.
        assertNull(view.panel.getParent());
        assertNull(view.getParent());
        assertTrue(heard.contains("closed"));
    }

    @Test
    public void aSurveyThePageRejectsTellsTheRejectedListener() throws Exception {
        pageCalls(openSurvey(), SurveyWebView.PageInterface::reject);
        assertTrue(heard.contains("rejected"));
    }

    @Test
    public void aUserThePageFindsNotEligibleTellsTheNotEligibleListener() throws Exception {
        pageCalls(openSurvey(), SurveyWebView.PageInterface::notEligible);
        assertTrue(heard.contains("not eligible"));
    }
}
