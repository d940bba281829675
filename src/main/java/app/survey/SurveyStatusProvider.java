package app.survey;

/**
 * Both answers come wrapped in a Result, and callers must check for success before reading the
 * value.
 */
public interface SurveyStatusProvider {

    Result<Boolean> isEnabled();

    Result<String> getStatus();
}
