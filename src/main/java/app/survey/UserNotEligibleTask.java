/*
 * Runnable that sends the user-not-eligible callback to the controller's registered
 * UserNotEligibleListener. It then sends it separately to the Activity when the Activity
 * implements that interface. Listeners are read fresh in each step, so the listener state left
 * after a failing listener decides the second step.
 */
package app.survey;

import android.app.Activity;

import app.core.SurveyController;
import listener.UserNotEligibleListener;

import java.util.Objects;

public final class UserNotEligibleTask implements Runnable {
    public final Activity activity;
    /**
     * The controller's listeners are read on each run, not when the task is built.
     */
    public final SurveyController controller;

    @Override
    public final void run() {
        try {
            SurveyListeners listeners = SurveyController.getListeners(this.controller);
            if (listeners != null) {
                UserNotEligibleListener listener = listeners.userNotEligibleListener;
                if (listener != null) {
                    listener.onUserNotEligible();
                }
            }
        } catch (Exception e) {
            // Any exception from the listener drops the whole listener set instead of leaving run,
            // so the Activity step still runs.
            SurveyController.setListeners(this.controller, null);
        }

        // The activity is called directly only when it is not already the registered
        // userNotEligibleListener, so onUserNotEligible never runs twice. After the listeners are cleared,
        // it is always called.
        if (this.activity instanceof UserNotEligibleListener) {
            SurveyListeners listeners = SurveyController.getListeners(this.controller);
            // Objects.equals returns false against a null listener, so an implementing Activity is
            // called whenever no listener is registered.
            if (!Objects.equals(this.activity, listeners != null ? listeners.userNotEligibleListener : null)) {
                ((UserNotEligibleListener) this.activity).onUserNotEligible();
            }
        }
    }

    public UserNotEligibleTask(Activity activity, SurveyController controller) {
        this.activity = activity;
        this.controller = controller;
    }
}
