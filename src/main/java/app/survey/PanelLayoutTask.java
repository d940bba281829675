/*
 * When invoked, detaches the panel's container and web view, each only if present, then requests a
 * layout pass and returns Unit.
 */
package app.survey;

import android.widget.RelativeLayout;

public final class PanelLayoutTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final SurveyPanel panel;

    @Override
    public Object invoke() {

        RelativeLayout container = this.panel.getSurveyPanelContainer();
        if (container != null) {
            SurveyPanel.removeContainer(this.panel, container);
        }

        SurveyWebView webView = this.panel.getWebView();

        if (webView != null) {

            this.panel.removeWebView(webView);
        }

        // The container is read again after the removals, so the layout request goes to whatever
        // container the panel holds at this point. It is skipped when there is none.
        RelativeLayout updatedContainer = this.panel.getSurveyPanelContainer();
        if (updatedContainer != null) {
            updatedContainer.requestLayout();
        }

        return kotlin.Unit.INSTANCE;
    }

    public PanelLayoutTask(SurveyPanel panel) {
        super(0);
        this.panel = panel;
    }
}
