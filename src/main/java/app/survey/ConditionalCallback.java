/*
 * Runs a no-argument step that attaches the survey view only while the manager's activity is still
 * available.
 */
package app.survey;

import android.app.Activity;

/** What ConditionalAction hands to runWith: builds the received survey's view in the activity. */
public final class ConditionalCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ConditionalAction action;

    public ConditionalCallback(ConditionalAction action) {
        super(0);
        this.action = action;
    }

    @Override
    public Object invoke() {
        Activity activity = action.manager.activityRef.get();
        // Without an activity nothing is built, and the call only returns Unit.
        if (activity != null) {
            new AttachSurveyViewTask(activity, action.manager).invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
