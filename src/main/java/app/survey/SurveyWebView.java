package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows the survey page. When a page has loaded, the loading view hides and the
 * state machine hears onFinish, one of the two signals a received survey waits for.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public final class SurveyWebView extends WebView {

    public SurveyWebView(Context context, final SurveyStateMachine stateMachine, final LoadingView loadingView) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.hide();
                stateMachine.onFinish();
            }
        });
    }

    /** Runs a javascript: URL in the page. */
    public void loadScript(String script) {
        loadUrl(script);
    }
}
