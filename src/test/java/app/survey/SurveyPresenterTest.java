/*
 * Runs the survey presenter's state machine against a local survey server fed from a temp copy of
 * the stub data. Listener events and the requests the server records serve as the evidence. Each
 * test can change the data file before starting a flow, then wait for a state, event or request.
 * Each test ends by shutting down the executor, stopping the server and deleting the data file.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pollfish.internal.Severity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import playservices.DeviceAdvertisingId;
import surveyserver.SurveyServer;

/** The state machine as the SDK wires it, against the survey server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPresenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so events can be added while a test iterates it with contains or
     * stream.
     */
    private final List<SurveyEvent> events = new CopyOnWriteArrayList<>();
    private final SdkConfig config = new SdkConfig("test-key");
    private File data;
    private SurveyServer server;
    private TaskExecutor executor;
    private SurveyPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // A temp copy, so editData can change replies without touching the stub. REPLACE_EXISTING
        // is needed because createTempFile has already made the file.
        data = File.createTempFile("survey", ".json");
        Files.copy(new File("stubs/surveyserver/survey.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new SurveyServer(data, 0);
        // Set before the presenter is built. The test at the host check expects this URL as the
        // device info's host.
        System.setProperty("survey.server.url", server.url());
        executor = new TaskExecutor();
        ObserverRegistry registry = new ObserverRegistry();
        registry.addListener(events::add);
        presenter = new SurveyPresenter(SurveyModule.interactor(context, config, new DeviceAdvertisingId(context), executor), config, registry);
    }

    @After
    public void tearDown() {
        executor.shutdown();
        server.stop();
        data.delete();
    }

    /**
     * Changes one key of the "reply" object. Tests edit the file before startFlow, and the next
     * requests are served from the changed file.
     */
    private void editData(String key, Object value) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath())));
        json.getJSONObject("reply").put(key, value);
        Files.write(data.toPath(), json.toString().getBytes());
    }

    /**
     * Polls at most 1000 rounds of 10 ms, about 10 s, idling the main looper each time. The final
     * assert fails the test on timeout.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each recorded request is a pair of path and body. Returns the first body for the path as
     * JSON. The null return is never reached, because await has already asserted a match exists.
     */
    private JSONObject receivedAt(String path) throws Exception {
        await(() -> server.received.stream().anyMatch(r -> r[0].equals(path)));
        for (String[] request : server.received) {
            if (request[0].equals(path)) {
                return new JSONObject(request[1]);
            }
        }
        return null;
    }

    @Test
    public void startFlowBecomesReadyWithTheServersSurvey() throws Exception {
        presenter.startFlow();
        await(() -> presenter.state instanceof SurveyState.Received);
        assertTrue(events.contains(SurveyStatus.Received.INSTANCE));
        assertTrue(new File(context.getCacheDir(), "survey/survey.html").isFile());
        // Registration posts the config's api key.
        assertEquals("test-key", receivedAt("/v2/device/register").getString("api_key"));

        presenter.onFinish();
        // Moving from Received to Ready takes both calls, in this order.
        presenter.onStartFlow();
        assertTrue(presenter.state instanceof SurveyState.Ready);
        // The cpa and reward values come from the stub survey data.
        assertEquals(120, presenter.getSurvey().cpa);
        assertEquals(server.url(), presenter.getDeviceInfo().host);
        SurveyEvent.Available available = (SurveyEvent.Available) events.stream().filter(e -> e instanceof SurveyEvent.Available).findFirst().get();
        assertEquals(40, available.info.getRewardValue());
        assertTrue(events.contains(SurveyStatus.Visible.INSTANCE));
    }

    @Test
    public void anEmptyAssetListStillReachesReceived() throws Exception {
        // An empty asset list means nothing to download, and the flow still reaches Received.
        editData("assets", new JSONArray());
        presenter.startFlow();
        await(() -> presenter.state instanceof SurveyState.Received);
    }

    @Test
    public void noSurveyPostsUnavailableReportsInfoAndResets() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath())));
        // With no "reply" object there is no survey. This is reported at info level with the
        // message NoSurvey, and the state returns to Idle.
        json.remove("reply");
        Files.write(data.toPath(), json.toString().getBytes());
        presenter.startFlow();
        JSONObject event = receivedAt("/v2/device/log/error");
        assertEquals("info", event.getString("level"));
        assertEquals("NoSurvey", event.getString("message"));
        assertTrue(events.contains(SurveyEvent.Unavailable.INSTANCE));
        assertEquals(SurveyState.Idle.INSTANCE, presenter.state);
    }

    @Test
    public void aFailingDownloadPostsUnavailableAndReportsACrash() throws Exception {
        // An asset path the server cannot serve makes the download fail.
        editData("assets", new JSONArray().put("/assets/missing.png"));
        presenter.startFlow();
        // A crash (FATAL) reaches the error sink at ERROR, as DualLogger routes it.
        JSONObject event = receivedAt("/v2/device/log/error");
        assertEquals("error", event.getString("level"));
        assertEquals("ServerMessage", event.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("type"));
        assertTrue(events.contains(SurveyEvent.Unavailable.INSTANCE));
        assertEquals(SurveyState.Idle.INSTANCE, presenter.state);
    }

    @Test
    public void theViewedNoticeCarriesTheBaseParams() throws Exception {
        // Works without startFlow. The viewed notice still carries the full base parameters.
        presenter.onSurveyViewed();
        JSONObject body = receivedAt("/v2/device/set/survey/viewed");
        assertEquals("test-key", body.getString("api_key"));
        assertNotNull(body.getString("device_id"));
        assertEquals("false", body.getString("opt_out"));
        assertTrue(body.getBoolean("debug"));
        assertEquals("no_encrypt", body.getString("encryption"));
        assertTrue(events.contains(SurveyEvent.Viewed.INSTANCE));
    }

    @Test
    public void closeAfterAnErrorSendsTheHiddenNoticeAndResets() throws Exception {
        // Closing after an error sends the hidden notice and returns to Idle.
        presenter.onError();
        presenter.onClose();
        assertEquals("test-key", receivedAt("/v2/device/set/survey/hidden").getString("api_key"));
        assertTrue(events.contains(SurveyEvent.Closed.INSTANCE));
        assertEquals(SurveyState.Idle.INSTANCE, presenter.state);
    }

    @Test
    public void submitResultMergesTheBodyWithTheBaseParams() throws Exception {
        // The string body is parsed and merged with the base parameters, so the answer and the api
        // key share one JSON object.
        presenter.submitResult("/v2/device/set/survey/answer", "{\"answer\": 2}");
        JSONObject body = receivedAt("/v2/device/set/survey/answer");
        assertEquals(2, body.getInt("answer"));
        assertEquals("test-key", body.getString("api_key"));
    }

    @Test
    public void reportErrorSendsTheExceptionsFrames() throws Exception {
        presenter.reportError(Severity.ERROR, new Result.ThrowableWrapper.RequestFailed(new IllegalStateException("broken")));
        JSONObject event = receivedAt("/v2/device/log/error");
        assertEquals("error", event.getString("level"));
        assertEquals("broken", event.getString("message"));
        JSONArray frames = event.getJSONObject("exception").getJSONArray("values").getJSONObject(0)
                .getJSONObject("stacktrace").getJSONArray("frames");
        // The exception is created inside this test method, so the first stack frame names it.
        assertTrue(frames.getJSONObject(0).getString("function").contains("reportErrorSendsTheExceptionsFrames"));
        assertEquals("broken", event.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"));
        assertEquals("test-key", event.getJSONObject("tags").getString("api_key"));
    }
}
