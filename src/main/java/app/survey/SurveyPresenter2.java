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
            kotlin.jvm.functions.Function0<kotlin.Unit> onSuccess,
            kotlin.jvm.functions.Function0<kotlin.Unit> onFailure);
}
