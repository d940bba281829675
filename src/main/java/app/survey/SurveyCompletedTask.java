/*
 * Delivers a finished survey's info to the controller's registered listener and, when it is a
 * separate object, to the Activity.
 */
package app.survey;

import android.app.Activity;

import app.core.SurveyController;
import common.SurveyInfo;
import listener.SurveyCompletedListener;

/**
 * Notifies listeners that the survey finished. The registered listener is called first, then the
 * Activity itself if it implements the interface.
 */
public final class SurveyCompletedTask implements Runnable {
    
    public final SurveyController manager;
    public final Activity activity;
    public final SurveyInfo info;
    
    @Override
    public final void run() {
        // Only the registered listener's call is guarded; an exception from the Activity's own
        // call below propagates out of run.
        try {
            SurveyListeners listeners = SurveyController.getListeners(manager);
            // With no listeners registered, only the Activity branch can run.
            if (listeners != null) {
                SurveyCompletedListener listener = listeners.surveyCompletedListener;
                if (listener != null) {
                    listener.onSurveyCompleted(info);
                }
            }
        } catch (Exception e) {
            // A throwing listener clears all listeners, so later events no longer reach it.
            SurveyController.setListeners(manager, null);
        }
        
        // 若 Activity 本身实现了监听器且未注册为同一实例，则单独通知
        if (activity instanceof SurveyCompletedListener) {
            // This check prevents a second call when the Activity is itself the registered
            // listener. Once listeners are cleared, an implementing Activity is always called
            // here.
            SurveyListeners listeners = SurveyController.getListeners(manager);
            // areEqual is null-safe. The listeners are read again here because the catch above may
            // have cleared them.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(activity, listeners != null ? listeners.surveyCompletedListener : null)) {
                ((SurveyCompletedListener) activity).onSurveyCompleted(info);
            }
        }
    }
    
    /**
     * The arguments are stored as given; run reads the listeners from manager when it runs, not at
     * construction.
     */
    public SurveyCompletedTask(Activity activity, SurveyController manager, SurveyInfo info) {
        this.activity = activity;
        this.info = info;
        this.manager = manager;
    }
}
