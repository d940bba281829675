/*
 * Shows a two-button prompt about opening a survey, with a title, a message and button texts that
 * the caller supplies.
 */
package app.survey;

public interface SurveyPrompt {
    /**
     * Each button's click is reported through its own callback.
     */
    void openSurvey(
            String title,
            String message,
            String negativeButtonMsg,
            String positiveButtonMsg,
            kotlin.jvm.functions.Function0<kotlin.Unit> negativeBtnCallback,
            kotlin.jvm.functions.Function0<kotlin.Unit> positiveBtnCallback);
}
