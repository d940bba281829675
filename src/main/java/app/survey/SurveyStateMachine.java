/*
 * Contract of the survey state machine that the views call into. Page and lifecycle events such as
 * onLoading, onFinish, onError and onClose arrive as calls. LiveValue getters expose whether the
 * survey can show, was shown or is loading. It also submits page results, holds the mediation view
 * and configuration, and reports errors with a severity.
 */
package app.survey;

import com.pollfish.internal.Severity;

public interface SurveyStateMachine extends ConfigurationProvider {
    void startFlow();

    void onStart();

    void onCancel();

    void onFinish();

    void onStartFlow();

    void onEnd();

    void onResume();

    void onSurveyRejected();

    void onError();

    void onLoading();

    void onHide();

    void onUnload();

    void requestShow();

    void onClose();

    void onDismiss();

    void reset();

    boolean isSurveyActive();

    void submitResult(String endpoint, String params);

    void setMediationView(MediationView mediationView);

    void setConfiguration(SdkConfig sdkConfig);

    void hideMediationViews();

    void onSurveyCompleted(common.SurveyInfo surveyInfo);

    void onSurveyViewed();

    LiveValue<MediationView> getMediationViews();

    LiveValue<Boolean> getCanShow();

    LiveValue<Boolean> getShownFlag();

    LiveValue<Boolean> getLoadingState();

    Survey getSurvey();

    DeviceInfo getDeviceInfo();

    void reportError(Severity severity, Result.ThrowableWrapper throwableWrapper);
}
