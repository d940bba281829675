package app.survey;

import android.widget.RelativeLayout;

public final class PanelLayoutTask extends g2.e_2 implements f2.a_2 {
    public final SurveyPanel panel;

    @Override
    public Object a() {

        // The container is removed before the web view.
        RelativeLayout container = this.panel.getSurveyPanelContainer();
        if (container != null) {
            SurveyPanel.removeContainer(this.panel, container);
        }

        SurveyWebView webView = this.panel.getWebView();

        if (webView != null) {

            this.panel.removeWebView(webView);
        }

        // Read again rather than reusing container, so layout is requested on whatever the panel
        // holds after the removals.
        RelativeLayout updatedContainer = this.panel.getSurveyPanelContainer();
        if (updatedContainer != null) {
            updatedContainer.requestLayout();
        }

        return b2.l_2.a;
    }

    public PanelLayoutTask(SurveyPanel panel) {
        super(0);
        this.panel = panel;
    }
}
