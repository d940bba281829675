/*
 * WebView subclass with JavaScript enabled that forwards page events to the state machine and
 * exposes PageInterface to page scripts. Only main-frame errors reach onError, so a failed
 * sub-resource such as an image does not. Every PageInterface method posts to this view's message
 * queue. So the state machine receives the page's calls on the main thread, in the order the page
 * made them.
 */
package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.SurveyInfo;

/**
 * The web view that shows the survey page. A page that starts loading and one that fails reach the
 * state machine (onLoading, onError). When a page has loaded, the loading view hides and the state
 * machine hears onFinish, one of the two signals a received survey waits for. The page calls the
 * SDK through the object registered under INTERFACE.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public final class SurveyWebView extends WebView {
    /** The name the page calls the SDK by, e.g. SurveySdk.complete(). */
    public static final String INTERFACE = "SurveySdk";

    public SurveyWebView(Context context, final SurveyStateMachine stateMachine, final LoadingView loadingView) {
        super(context);
        // Without JavaScript the page could not run its scripts or call the object registered
        // under INTERFACE.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Called for each main-frame page load, so a reload or navigation sends onLoading
                // again.
                stateMachine.onLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    stateMachine.onError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading view is hidden first, so by the time onFinish runs it is already
                // gone.
                loadingView.hide();
                stateMachine.onFinish();
            }
        });
        // getSurvey is called here, so the state machine must already hold a survey when this view
        // is built. complete later reads that object's fields.
        addJavascriptInterface(new PageInterface(stateMachine, stateMachine.getSurvey()), INTERFACE);
    }

    /** Runs a javascript: URL in the page. */
    public void loadScript(String script) {
        // The string must start with javascript:, because loadUrl treats anything else as a page
        // address.
        loadUrl(script);
    }

    /**
     * The page's calls. The web engine makes them on its own thread; each is forwarded to the main
     * thread. The survey is the one the SDK received when this page was built.
     */
    public final class PageInterface {
        private final SurveyStateMachine stateMachine;
        private final Survey survey;

        PageInterface(SurveyStateMachine stateMachine, Survey survey) {
            this.stateMachine = stateMachine;
            this.survey = survey;
        }

        /** The user has answered the survey. */
        @JavascriptInterface
        public void complete() {
            // SurveyInfo is built only from the stored survey's fields, since the page passes no
            // data with this call.
            post(() -> stateMachine.onSurveyCompleted(new SurveyInfo(survey.cpa, survey.loi, survey.ir, survey.surveyClass, survey.rewardName, survey.rewardValue, survey.remainingCompletes)));
        }

        /** The user has turned the survey down. */
        @JavascriptInterface
        public void reject() {
            post(stateMachine::onSurveyRejected);
        }

        /** The survey's screening found the user not eligible. */
        @JavascriptInterface
        public void notEligible() {
            // Not-eligible bypasses the state machine and goes straight to the shared event source
            // as SurveyEvent.NotEligible.
            post(() -> SurveyServiceLocator.eventSource.dispatch(SurveyEvent.NotEligible.INSTANCE));
        }

        /** Posts the page's result (a JSON body) to endpoint, with the base params. */
        @JavascriptInterface
        public void submitResult(String endpoint, String params) {
            // Both strings reach the state machine unchanged, and no parsing happens here.
            post(() -> stateMachine.submitResult(endpoint, params));
        }
    }
}
