/*
 * Creates the survey view in the given context with the locator's shared manager, stores it on the
 * controller and then attaches the controller. It runs as a no-argument Kotlin function.
 */
package app.survey;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Builds a SurveyView on the shared state machine and hands it to the SDK core through a weak
 * reference.
 */
public final class AttachSurveyViewTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Context context;
    public final app.core.SurveyController sdkCore;

    public AttachSurveyViewTask(Context context, app.core.SurveyController sdkCore) {
        // Arity 0 matches Function0, so invoke takes no arguments.
        super(0);
        this.context = context;
        this.sdkCore = sdkCore;
    }

    @Override
    public Object invoke() {
        // The weak reference lets the view be collected even while the SDK core still holds it.
        this.sdkCore.surveyView = new WeakReference<>(new SurveyView(this.context, SurveyServiceLocator.instance.getManager()));
        // This runs after surveyView is assigned, so attach already sees the new view reference.
        app.core.SurveyController.attach(this.sdkCore);
        // Function0 must return an object, so Unit stands for no result.
        return kotlin.Unit.INSTANCE;
    }
}
