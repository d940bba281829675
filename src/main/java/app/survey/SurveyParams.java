/*
 * Describes a request: its SDK configuration, endpoint path and body text.
 */
package app.survey;

public interface SurveyParams {
    SdkConfig getConfiguration();

    String getEndpoint();

    String getBody();
}
