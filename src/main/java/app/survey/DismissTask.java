package app.survey;

import android.app.Activity;

public final class DismissTask implements Runnable {
    public final Activity activity;
    public final control.SurveyHost host;

    public DismissTask(Activity activity, control.SurveyHost host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void run() {
        // Dismiss the current panel first, then the activity itself if it is a different one
        try {
            PanelState panelState = control.SurveyHost.getPanelState(this.host);
            common.Dismissable dismissable = panelState != null ? panelState.dismissable : null;
            if (dismissable != null) {
                dismissable.dismiss();
            }
        } catch (Exception unused) {
            control.SurveyHost.setPanelState(this.host, null);
        }
        if (this.activity instanceof common.Dismissable) {
            PanelState currentState = control.SurveyHost.getPanelState(this.host);
            // Returns when the activity is itself the current panel, so it is never dismissed
            // twice.
            if (!(!support.Equality.areEqual(this.activity, currentState != null ? currentState.dismissable : null))) {
                return;
            }
            ((common.Dismissable) this.activity).dismiss();
        }
    }
}
