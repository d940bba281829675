/*
 * Builds a SurveyPresenter from SurveyServiceLocator's static fields. It reads them at invoke
 * time, so they must be set before the lazy value is first requested.
 */
package app.survey;

public final class ServiceFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new SurveyPresenter(
                SurveyServiceLocator.interactor,
                SurveyServiceLocator.configuration,
                SurveyServiceLocator.eventSource);
    }
}
