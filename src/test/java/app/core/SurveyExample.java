/*
 * Shows the whole survey flow running end to end. A local survey server answers from a stub file,
 * and a host activity starts the survey from its onCreate. The test then waits for the survey
 * view, marks the page as loaded, opens the survey and completes it through the page's JavaScript
 * interface. The server URL must be in the system property before the activity is built, because
 * onCreate starts the survey at once.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.survey.SdkConfig;
import app.survey.SurveyListeners;
import app.survey.SurveyWebView;
import surveyserver.SurveyServer;

/**
 * Example: an app's activity starts a survey through the survey SDK's facade, and the user completes
 * it on the survey page. Robolectric is the device and the survey server stand-in answers on loopback.
 * Run: mvn -B test -Dtest=SurveyExample
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyExample {
    /**
     * Keeps the controller in a field so the test can reach its surveyView and the panel and image
     * views inside it.
     */
    public static class HostActivity extends Activity {
        SurveyController survey;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each listener only prints its event, so the run's output shows the order of open,
            // receive, complete and close. The last two listener slots are left null.
            survey = SurveyController.start(this, new SdkConfig("example-api-key"), new SurveyListeners(
                    () -> System.out.println("Survey opened"), () -> System.out.println("Survey closed"),
                    info -> System.out.println("Survey completed: " + info),
                    info -> System.out.println("Survey received: " + info), () -> System.out.println("No survey"), null, null));
        }
    }

    @Test
    public void startASurvey() throws Exception {
        SurveyServer server = new SurveyServer(new File("stubs/surveyserver/survey.json"), 0);
        // Set before buildActivity below, because the survey starts during onCreate.
        System.setProperty("survey.server.url", server.url());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Waits at most 500 rounds of 10 ms, about 5 s, for the survey view to appear. Each round
        // idles the main looper so that callbacks posted from background work can run and set
        // surveyView.
        for (int i = 0; i < 500 && activity.survey.surveyView.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The device's part: Robolectric's web view loads nothing, so say the survey page has loaded.
        SurveyWebView page = activity.survey.surveyView.get().panel.getWebView();
        // Calls onPageFinished on the web view client directly, as if the page had loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        // The user's part: a tap on the survey indicator opens the survey; the user answers it and
        // taps the page's "Complete" button, whose click makes the page's call to the SDK.
        activity.survey.surveyView.get().imageView.performClick();
        ((SurveyWebView.PageInterface) shadowOf(page).getJavascriptInterface(SurveyWebView.INTERFACE)).complete();
        // Runs whatever the complete call posted to the main looper before the server stops.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
