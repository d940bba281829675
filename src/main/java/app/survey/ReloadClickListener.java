/*
 * Click handler that asks the owner's web view to reload its page through a javascript: URL. If
 * the owner has no web view yet, the click is ignored.
 */
package app.survey;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    
    public final SurveyContainerView owner;
    
    @Override
    public final void onClick(View it) {
        SurveyWebView webView = this.owner.getWebView();
        if (webView != null) {
            webView.loadScript("javascript:window.location.reload(true)");
        }
    }
    
    public ReloadClickListener(SurveyContainerView owner) {
        this.owner = owner;
    }
}
