/*
 * Closes the survey UI on a thread given as a Runnable. It first dismisses whatever the host's
 * panel state holds, and then dismisses the activity when it is dismissable and is not that same
 * panel.
 */
package app.survey;

import android.app.Activity;

public final class DismissTask implements Runnable {
    public final Activity activity;
    public final app.core.SurveyController host;

    public DismissTask(Activity activity, app.core.SurveyController host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void run() {
        // Dismiss the current panel first, then the activity itself if it is a different one
        try {
            // getPanelState may give null, and so may the dismissable inside it; dismiss runs only
            // when both exist.
            PanelState panelState = app.core.SurveyController.getPanelState(this.host);
            common.Dismissable dismissable = panelState != null ? panelState.dismissable : null;
            if (dismissable != null) {
                dismissable.dismiss();
            }
        } catch (Exception unused) {
            // If dismissing throws, the panel state is cleared, so the check below finds null and
            // goes on to dismiss the activity.
            app.core.SurveyController.setPanelState(this.host, null);
        }
        if (this.activity instanceof common.Dismissable) {
            PanelState currentState = app.core.SurveyController.getPanelState(this.host);
            // Stop when the activity is the current panel's own dismissable, since it was handled
            // above. Otherwise dismiss it, including after the state was cleared.
            if (!(!kotlin.jvm.internal.Intrinsics.areEqual(this.activity, currentState != null ? currentState.dismissable : null))) {
                return;
            }
            ((common.Dismissable) this.activity).dismiss();
        }
    }
}
