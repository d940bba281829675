/*
 * Tells close listeners that a survey has closed. It first calls the closed listener that the
 * controller holds, if there is one. It then calls the activity itself if the activity implements
 * ClosedListener and is not that same registered listener, so an activity that is also the
 * registered listener is called only once.
 */
package app.survey;

import android.app.Activity;

import app.core.SurveyController;
import listener.ClosedListener;

import java.util.Objects;

public final class ActivityCloseTask implements Runnable {
    public final Activity activity;
    public final SurveyController controller;

    @Override
    public final void run() {
        try {
            SurveyListeners listeners = SurveyController.getListeners(this.controller);
            if (listeners != null) {
                ClosedListener listener = listeners.closedListener;
                if (listener != null) {
                    listener.onClosed();
                }
            }
        } catch (Exception e) {
            // If the registered listener throws, the controller's listeners are cleared, so the
            // identity check below finds none and the activity is still notified.
            SurveyController.setListeners(this.controller, null);
        }

        if (this.activity instanceof ClosedListener) {
            SurveyListeners listeners = SurveyController.getListeners(this.controller);
            if (!Objects.equals(this.activity, listeners != null ? listeners.closedListener : null)) {
                ((ClosedListener) this.activity).onClosed();
            }
        }

    }

    public ActivityCloseTask(Activity activity, SurveyController controller) {
        this.activity = activity;
        this.controller = controller;
    }
}
