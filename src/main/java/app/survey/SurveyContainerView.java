/*
 * Builds the survey panel's views in a fixed stacking order: the page at the bottom, the loading
 * view above it and the reload button on top.
 */
package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;

/**
 * The panel's box: the survey page, the loading background over it until the page has loaded, and
 * a reload button. It takes the clicks inside it, so only a tap outside closes the panel.
 */
@SuppressLint("ViewConstructor")
public final class SurveyContainerView extends RelativeLayout {
    private final SurveyWebView webView;
    private View loadingView;

    public SurveyContainerView(Context context, SurveyStateMachine stateMachine) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        // Created first because the web view is given it.
        LoadingBackgroundView loading = new LoadingBackgroundView(context, stateMachine);
        webView = new SurveyWebView(context, stateMachine, loading);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Going through setLoadingView keeps one code path for the first loading view and for any
        // replacement.
        setLoadingView(loading);
        TextView reload = new TextView(context);
        reload.setText(R.string.survey_reload);
        reload.setTextColor(Color.WHITE);
        reload.setBackgroundColor(Color.parseColor("#ff246df0"));
        // The same padding from AppUtils.dpToPx with 8 goes on all four sides.
        int padding = app.media.AppUtils.dpToPx(context, 8);
        reload.setPadding(padding, padding, padding, padding);
        reload.setOnClickListener(new ReloadClickListener(this));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(reload, params);
    }

    public SurveyWebView getWebView() {
        return webView;
    }

    /**
     * Throws ClassCastException if the view set last is not a LoadingView.
     */
    public LoadingView getLoadingView() {
        return (LoadingView) loadingView;
    }

    /** Puts view over the page in place of the current loading view; view must be a LoadingView. */
    public void setLoadingView(View view) {
        removeView(loadingView);
        loadingView = view;
        // Inserting one index above the page keeps the reload button on top. For example, children
        // page, old loading, reload become page, reload after the removal, and the new view goes
        // in at index 1.
        addView(view, indexOfChild(webView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
