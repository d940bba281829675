package app.survey;

public final class SurveyServiceLocator {

    public static Interactor interactor;
    public static SdkConfig configuration;
    public static SurveyEventSource eventSource;

    public static final SurveyServiceLocator instance = new SurveyServiceLocator();
    public static final kotlin.Lazy managerLazy = kotlin.LazyKt.lazy(ServiceFactory.INSTANCE);

    /**
     * ServiceFactory.invoke reads these three static fields when it builds the presenter, so they must
     * be set before it runs.
     */
    public final void setDependencies(Interactor interactor, SdkConfig sdkConfig, SurveyEventSource eventSource) {
        SurveyServiceLocator.interactor = interactor;
        SurveyServiceLocator.configuration = sdkConfig;
        SurveyServiceLocator.eventSource = eventSource;
    }

    public final SurveyStateMachine getManager() {
        // The cast throws ClassCastException if the held value is not a SurveyStateMachine.
        return (SurveyStateMachine) managerLazy.getValue();
    }
}
