package app.survey;

public final class SurveyServiceLocator {

    public static Interactor context;
    public static SdkConfig configuration;
    public static SurveyEventSource storage;

    public static final SurveyServiceLocator instance = new SurveyServiceLocator();
    public static final kotlin.Lazy managerLazy = kotlin.LazyKt.lazy(ServiceFactory.INSTANCE);

    /**
     * ServiceFactory.invoke reads these three static fields when it builds the presenter, so they must
     * be set before it runs.
     */
    public final void setDependencies(Interactor context, SdkConfig sdkConfig, SurveyEventSource storage) {
        SurveyServiceLocator.context = context;
        SurveyServiceLocator.configuration = sdkConfig;
        SurveyServiceLocator.storage = storage;
    }

    public final SurveyStateMachine getManager() {
        // The cast throws ClassCastException if the held value is not a SurveyStateMachine.
        return (SurveyStateMachine) managerLazy.getValue();
    }
}
