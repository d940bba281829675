package app.survey;

public interface SurveyPresenter2 {
    /**
     * The success and failure outcomes are reported through separate callbacks.
     */
    void openSurvey(
            String surveyUrl,
            String toastText,
            String configMatchFormat,
            String useCase,
            f2.a_2<b2.l_2> onSuccess,
            f2.a_2<b2.l_2> onFailure);
}
