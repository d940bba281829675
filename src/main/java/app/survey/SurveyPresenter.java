/*
 * Runs a survey's lifecycle as a state machine over SurveyState. startFlow loads a bundle through
 * the interactor, and the result moves the state to Received or resets it to Idle. The survey
 * becomes Ready only once both onStartFlow and onFinish have arrived while Received. maybeFinish
 * then waits, shows the survey or resets. Showing is signalled through canShowFlag for standard
 * surveys and through shownFlag otherwise, next to the loadingState and mediationViews values.
 * Events go out through eventSink, and server sends and error reports run through the interactor's
 * use cases with callbacks.
 */
package app.survey;

public final class SurveyPresenter implements SurveyStateMachine {
    public final SurveyEventSource eventSink;
    public final Interactor interactor;
    /**
     * True means a standard survey should now be visible. tryShowSurvey and onClose set it
     * together with a Visible status, and startFlow, reset and onDismiss clear it.
     */
    public final LiveValue<Boolean> canShowFlag = new LiveValue<>(Boolean.FALSE);
    /**
     * Set by markShown, from requestShow and from tryShowSurvey for manual or non-standard
     * surveys. Cleared by startFlow, reset, onError and onUnload.
     */
    public final LiveValue<Boolean> shownFlag = new LiveValue<>(Boolean.FALSE);
    public final LiveValue<Boolean> loadingState = new LiveValue<>();
    public final LiveValue<MediationView> mediationViews = new LiveValue<>();
    /**
     * Read at each use, so setConfiguration changes later offerwallMode and manualShow checks and
     * the config attached to later requests.
     */
    public SdkConfig configuration;
    /**
     * While true, requestShow, onClose and maybeFinish leave the show flags alone; onEnd clears it.
     */
    public boolean pendingFlag;
    /**
     * startRequested and finishRequested each latch on the first onStartFlow or onFinish, and only
     * startFlow clears them. maybeFinish turns Received into Ready only when both are set.
     */
    public boolean startRequested;
    public boolean finishRequested;
    /**
     * Only setState writes this, and setState also dispatches status events.
     */
    public SurveyState state = SurveyState.Loading.INSTANCE;

    public SurveyPresenter(Interactor interactor, SdkConfig configuration, SurveyEventSource eventSink) {
        this.interactor = interactor;
        this.configuration = configuration;
        this.eventSink = eventSink;
    }

    @Override
    public void startFlow() {
        // The latches are cleared so calls left over from the last cycle cannot complete this one.
        // Observers are dropped before the four values are reset.
        setState(SurveyState.Loading.INSTANCE);
        this.finishRequested = false;
        this.startRequested = false;
        clearStreams();
        this.loadingState.set(Boolean.FALSE);
        resetShown();
        resetCanShow();
        final class StartFlowCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            StartFlowCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                Result result = (Result) value;
                // On success the state moves to Received and waits there for both onStartFlow and
                // onFinish.
                if (result instanceof Result.SuccessResult) {
                    SurveyPresenter.this.setState(new SurveyState.Received((SurveyBundle) ((Result.SuccessResult) result).value));
                    SurveyPresenter.this.eventSink.dispatch(SurveyStatus.Received.INSTANCE);
                } else if (result instanceof Result.ThrowableWrapper.Cancelled) {
                    // Cancelled resets silently, with no Unavailable event or error report.
                    SurveyPresenter.this.reset();
                } else {
                    // Any other result must be a ThrowableWrapper, or this cast throws. NoSurvey,
                    // NotEligible, Throttled and any ServerMessage are reported as INFO, DebugInfo
                    // as DEBUG and the rest as FATAL. Each case then resets.
                    Result.ThrowableWrapper throwableWrapper = (Result.ThrowableWrapper) result;
                    SurveyPresenter.this.eventSink.dispatch(SurveyEvent.Unavailable.INSTANCE);
                    if (kotlin.jvm.internal.Intrinsics.areEqual(throwableWrapper, Result.ThrowableWrapper.NoSurvey.INSTANCE) || kotlin.jvm.internal.Intrinsics.areEqual(throwableWrapper, Result.ThrowableWrapper.NotEligible.INSTANCE) || kotlin.jvm.internal.Intrinsics.areEqual(throwableWrapper, Result.ThrowableWrapper.Throttled.INSTANCE) || throwableWrapper instanceof Result.ThrowableWrapper.ServerMessage) {
                        SurveyPresenter.this.reportError(com.pollfish.internal.Severity.INFO, throwableWrapper);
                    } else if (kotlin.jvm.internal.Intrinsics.areEqual(throwableWrapper, Result.ThrowableWrapper.DebugInfo.INSTANCE)) {
                        SurveyPresenter.this.reportError(com.pollfish.internal.Severity.DEBUG, throwableWrapper);
                    } else {
                        SurveyPresenter.this.reportError(com.pollfish.internal.Severity.FATAL, throwableWrapper);
                    }
                    SurveyPresenter.this.reset();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        // The callback sets the state without checking the current one, so its outcome replaces
        // any state reached while the use case ran.
        this.interactor.startFlowUseCase.execute(this.configuration, new StartFlowCallback());
    }

    @Override
    public void onStart() {
        this.eventSink.dispatch(SurveyEvent.Opened.INSTANCE);
        // In offerwall mode the state is kept, so a Ready survey stays Ready after opening.
        if (this.configuration.offerwallMode) {
            return;
        }
        setState(SurveyState.Idle.INSTANCE);
    }

    @Override
    public void onCancel() {
        reset();
        this.eventSink.dispatch(SurveyEvent.Unavailable.INSTANCE);
    }

    @Override
    public void onFinish() {
        // Only the first call per cycle counts. maybeFinish resets to Idle when the state is not
        // Received, so a call during Loading ends the cycle.
        if (this.finishRequested) {
            return;
        }
        this.finishRequested = true;
        maybeFinish();
    }

    @Override
    public void onStartFlow() {
        if (this.startRequested) {
            return;
        }
        this.startRequested = true;
        maybeFinish();
    }

    @Override
    public void onEnd() {
        // A Ready survey gets its show attempt here, and pendingFlag is cleared afterwards either
        // way.
        if (this.state instanceof SurveyState.Ready) {
            tryShowSurvey();
        }
        this.pendingFlag = false;
    }

    @Override
    public void onResume() {
        // A Ready survey is dropped and reloaded from the start through Loading.
        if (this.state instanceof SurveyState.Ready) {
            startFlow();
        }
    }

    @Override
    public void onSurveyRejected() {
        this.eventSink.dispatch(SurveyEvent.Rejected.INSTANCE);
    }

    @Override
    public void onError() {
        // Only shownFlag drops, and canShowFlag is left unchanged.
        setState(SurveyState.Failed.INSTANCE);
        resetShown();
    }

    @Override
    public void onLoading() {
        this.loadingState.set(Boolean.TRUE);
    }

    @Override
    public void onHide() {
        this.loadingState.set(Boolean.FALSE);
    }

    @Override
    public void onUnload() {
        resetShown();
    }

    @Override
    public void requestShow() {
        if (this.pendingFlag) {
            return;
        }
        markShown();
    }

    @Override
    public void onClose() {
        // The hidden report and Closed event go out in every state. Failed or Idle then resets.
        // Ready becomes visible only with automatic showing, no pending flag and canShowFlag
        // exactly FALSE, so a null value skips it.
        sendEvent(new SurveyHiddenParams(this.configuration));
        this.eventSink.dispatch(SurveyEvent.Closed.INSTANCE);
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.state, SurveyState.Failed.INSTANCE) || kotlin.jvm.internal.Intrinsics.areEqual(this.state, SurveyState.Idle.INSTANCE)) {
            reset();
            return;
        }
        if (this.state instanceof SurveyState.Ready) {
            if (!this.configuration.manualShow && !this.pendingFlag && kotlin.jvm.internal.Intrinsics.areEqual(this.canShowFlag.value, Boolean.FALSE)) {
                this.eventSink.dispatch(SurveyStatus.Visible.INSTANCE);
                this.canShowFlag.set(Boolean.TRUE);
            }
        }
    }

    @Override
    public void onDismiss() {
        resetCanShow();
    }

    @Override
    public void reset() {
        // setState dispatches nothing for Idle, so Cleared is sent here. Unlike startFlow, the
        // latches are left as they are.
        setState(SurveyState.Idle.INSTANCE);
        clearStreams();
        this.eventSink.dispatch(SurveyStatus.Cleared.INSTANCE);
        this.loadingState.set(Boolean.FALSE);
        resetShown();
        resetCanShow();
    }

    @Override
    public boolean isSurveyActive() {
        return this.state instanceof SurveyState.Ready;
    }

    @Override
    public void submitResult(String endpoint, String params) {
        sendEvent(new SubmitParams(endpoint, params, this.configuration));
    }

    @Override
    public void setMediationView(MediationView mediationView) {
        this.mediationViews.set(mediationView);
    }

    @Override
    public void setConfiguration(SdkConfig sdkConfig) {
        this.configuration = sdkConfig;
    }

    @Override
    public void hideMediationViews() {
        this.mediationViews.set(null);
    }

    @Override
    public void onSurveyCompleted(common.SurveyInfo surveyInfo) {
        this.eventSink.dispatch(new SurveyEvent.Completed(surveyInfo));
        if (this.configuration.offerwallMode) {
            return;
        }
        setState(SurveyState.Idle.INSTANCE);
    }

    @Override
    public void onSurveyViewed() {
        sendEvent(new SurveyViewedParams(this.configuration));
        this.eventSink.dispatch(SurveyEvent.Viewed.INSTANCE);
    }

    @Override
    public LiveValue<MediationView> getMediationViews() {
        return this.mediationViews;
    }

    @Override
    public LiveValue<Boolean> getCanShow() {
        return this.canShowFlag;
    }

    @Override
    public LiveValue<Boolean> getShownFlag() {
        return this.shownFlag;
    }

    @Override
    public LiveValue<Boolean> getLoadingState() {
        return this.loadingState;
    }

    @Override
    public Survey getSurvey() {
        // Ready is checked before Received. A Ready bundle with a null survey falls through and
        // gives null, as does any other state.
        SurveyState surveyState = this.state;
        Survey survey = null;
        SurveyState.Ready ready = surveyState instanceof SurveyState.Ready ? (SurveyState.Ready) surveyState : null;
        if (ready != null) {
            SurveyBundle bundle = ready.bundle;
            if (bundle != null) {
                Survey readySurvey = bundle.survey;
                if (readySurvey != null) {
                    return readySurvey;
                }
            }
        }
        SurveyState.Received received = surveyState instanceof SurveyState.Received ? (SurveyState.Received) surveyState : null;
        if (received != null) {
            SurveyBundle bundle = received.bundle;
            if (bundle != null) {
                survey = bundle.survey;
            }
        }
        return survey;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        SurveyState surveyState = this.state;
        DeviceInfo deviceInfo = null;
        SurveyState.Ready ready = surveyState instanceof SurveyState.Ready ? (SurveyState.Ready) surveyState : null;
        if (ready != null) {
            SurveyBundle bundle = ready.bundle;
            if (bundle != null) {
                DeviceInfo readyDeviceInfo = bundle.deviceInfo;
                if (readyDeviceInfo != null) {
                    return readyDeviceInfo;
                }
            }
        }
        SurveyState.Received received = surveyState instanceof SurveyState.Received ? (SurveyState.Received) surveyState : null;
        if (received != null) {
            SurveyBundle bundle = received.bundle;
            if (bundle != null) {
                deviceInfo = bundle.deviceInfo;
            }
        }
        return deviceInfo;
    }

    @Override
    public SurveyConfiguration getConfiguration() {
        SurveyState surveyState = this.state;
        if (surveyState instanceof SurveyState.Ready) {
            // Unlike getSurvey and getDeviceInfo, the bundle is not null-checked, so a Ready or
            // Received state with a null bundle throws.
            return ((SurveyState.Ready) surveyState).bundle.configuration;
        }
        return surveyState instanceof SurveyState.Received ? ((SurveyState.Received) surveyState).bundle.configuration : null;
    }

    public void setState(SurveyState surveyState) {
        this.state = surveyState;
        // Only Loading and Ready dispatch. Loading sends Cleared. Ready sends Available, with null
        // info in offerwall mode and otherwise a SurveyInfo copied from seven survey fields.
        if (kotlin.jvm.internal.Intrinsics.areEqual(surveyState, SurveyState.Loading.INSTANCE)) {
            this.eventSink.dispatch(SurveyStatus.Cleared.INSTANCE);
        } else if (surveyState instanceof SurveyState.Ready) {
            if (this.configuration.offerwallMode) {
                this.eventSink.dispatch(new SurveyEvent.Available(null));
            } else {
                Survey survey = ((SurveyState.Ready) surveyState).bundle.survey;
                common.SurveyInfo surveyInfo = new common.SurveyInfo(survey.cpa, survey.loi, survey.ir, survey.surveyClass, survey.rewardName, survey.rewardValue, survey.remainingCompletes);
                this.eventSink.dispatch(new SurveyEvent.Available(surveyInfo));
            }
        }
    }

    public final void clearStreams() {
        // Removes every observer of the four values but leaves their values as they are.
        this.mediationViews.observers.clear();
        this.loadingState.observers.clear();
        this.canShowFlag.observers.clear();
        this.shownFlag.observers.clear();
    }

    public final void sendEvent(SurveyParams params) {
        final class SendCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            SendCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                Result result = (Result) value;
                // Failures are reported at ERROR severity, and successes need no handling.
                if (result instanceof Result.ThrowableWrapper) {
                    SurveyPresenter.this.reportError(com.pollfish.internal.Severity.ERROR, (Result.ThrowableWrapper) result);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        this.interactor.sendToServerUseCase.execute(params, new SendCallback());
    }

    @Override
    public void reportError(com.pollfish.internal.Severity severity, Result.ThrowableWrapper throwableWrapper) {
        // The report's own result goes to NoOpResultHandler and is ignored.
        this.interactor.reportErrorUseCase.execute(new ErrorReport(severity, throwableWrapper), NoOpResultHandler.INSTANCE);
    }

    /**
     * Resets shownFlag, the same flag markShown sets to true.
     */
    public final void resetShown() {
        this.shownFlag.set(Boolean.FALSE);
    }

    public final void resetCanShow() {
        this.canShowFlag.set(Boolean.FALSE);
    }

    public final void markShown() {
        this.shownFlag.set(Boolean.TRUE);
    }

    // Returns null when nothing was decided for a ready survey
    public final kotlin.Unit tryShowSurvey() {
        SurveyState surveyState = this.state;
        kotlin.Unit shown = null;
        SurveyState.Ready ready = surveyState instanceof SurveyState.Ready ? (SurveyState.Ready) surveyState : null;
        if (ready != null) {
            Boolean isTrue = Boolean.TRUE;
            // Either flag already true means the survey was already shown or made visible, so
            // nothing is repeated.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.shownFlag.value, isTrue)) {
                return null;
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.canShowFlag.value, isTrue)) {
                return null;
            }
            // Manual mode only marks the survey shown and still gives null. maybeFinish checks
            // manualShow before calling here, so that null never triggers its reset.
            if (this.configuration.manualShow) {
                markShown();
                return null;
            }
            // STANDARD surveys are shown through Visible and canShowFlag; other flow types only
            // set shownFlag.
            if (ready.bundle.survey.flowType == com.pollfish.internal.SurveyFlowType.STANDARD) {
                this.eventSink.dispatch(SurveyStatus.Visible.INSTANCE);
                this.canShowFlag.set(isTrue);
            } else {
                markShown();
            }
            shown = kotlin.Unit.INSTANCE;
        }
        return shown;
    }

    public final void maybeFinish() {
        // Example: after a successful load the state is Received. onStartFlow sets one latch and
        // returns below unchanged, and onFinish sets the other. The state becomes Ready, and in
        // automatic mode with no pending flag tryShowSurvey shows it. A null from tryShowSurvey,
        // or a state that is not Received, resets to Idle.
        SurveyState surveyState = this.state;
        SurveyState.Received received = surveyState instanceof SurveyState.Received ? (SurveyState.Received) surveyState : null;
        if (received != null) {
            if (this.startRequested && this.finishRequested) {
                setState(new SurveyState.Ready(received.bundle));
                if (this.configuration.manualShow) {
                    return;
                }
                if (this.pendingFlag || tryShowSurvey() != null) {
                    return;
                }
            } else {
                return;
            }
        }
        reset();
    }
}
