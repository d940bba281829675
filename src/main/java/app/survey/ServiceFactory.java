package app.survey;

public final class ServiceFactory extends g2.e_2 implements f2.a_2 {

    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(0);
    }

    /**
     * Builds a new presenter from the locator's static fields; any field not yet set is passed as
     * null.
     */
    @Override
    public Object a() {
        return new SurveyPresenter(
                SurveyServiceLocator.context,
                SurveyServiceLocator.configuration,
                SurveyServiceLocator.storage);
    }
}
