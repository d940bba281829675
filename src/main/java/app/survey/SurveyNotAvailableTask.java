/*
 * Runnable that delivers the "no survey available" callback. It first goes through the
 * controller's registered SurveyNotAvailableListener, then to the Activity if the Activity
 * implements that interface. Each step reads the controller's listeners separately, so clearing
 * them in the catch block changes what the second step decides.
 */
package app.survey;

import android.app.Activity;

import app.core.SurveyController;
import listener.SurveyNotAvailableListener;

/**
 * Notifies listeners that no survey is available. The registered listener is called first, then
 * the Activity itself if it implements the interface.
 */
public final class SurveyNotAvailableTask implements Runnable {
    
    /**
     * The controller's listeners are read on each run, not at construction, so changes made
     * between construction and run are seen.
     */
    public final SurveyController manager;
    public final Activity activity;
    
    @Override
    public final void run() {
        try {
            // A null listener set means no registered callback, and run falls through to the
            // Activity check.
            SurveyListeners listeners = SurveyController.getListeners(manager);
            if (listeners != null) {
                SurveyNotAvailableListener listener = listeners.surveyNotAvailableListener;
                if (listener != null) {
                    listener.onSurveyNotAvailable();
                }
            }
        } catch (Exception e) {
            // A throwing listener clears all listeners, so later events no longer reach it.
            SurveyController.setListeners(manager, null);
        }
        
        // 若 Activity 本身实现了监听器且未注册为同一实例，则单独通知
        if (activity instanceof SurveyNotAvailableListener) {
            // This check prevents a second call when the Activity is itself the registered
            // listener. Once listeners are cleared, an implementing Activity is always called
            // here.
            SurveyListeners listeners = SurveyController.getListeners(manager);
            // Intrinsics.areEqual is null-safe, so a null registered listener never equals the
            // Activity.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(activity, listeners != null ? listeners.surveyNotAvailableListener : null)) {
                ((SurveyNotAvailableListener) activity).onSurveyNotAvailable();
            }
        }
    }
    
    public SurveyNotAvailableTask(Activity activity, SurveyController manager) {
        this.activity = activity;
        this.manager = manager;
    }
}
