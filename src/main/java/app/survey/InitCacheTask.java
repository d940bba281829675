package app.survey;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Builds a SurveyView on the shared state machine and hands it to the SDK core through a weak
 * reference.
 */
public final class InitCacheTask extends support.LambdaBase implements functions.Action {
    public final Context context;
    public final com.pollfish.internal.a_2 sdkCore;

    public InitCacheTask(Context context, com.pollfish.internal.a_2 sdkCore) {
        super(0);
        this.context = context;
        this.sdkCore = sdkCore;
    }

    @Override
    public Object invoke() {
        com.pollfish.internal.a_2 sdk = this.sdkCore;
        // The weak reference lets the view be collected even while the SDK core still holds it.
        sdk.a = new WeakReference<>(new SurveyView(this.context, Components.stateMachine));
        // This runs after field a is assigned, so b already sees the new view reference.
        com.pollfish.internal.a_2.b(this.sdkCore);
        return runtime.Unit.INSTANCE;
    }
}
