/*
 * Carries an endpoint, a body and the SDK config as a SurveyParams; the getters return the fields
 * unchanged.
 */
package app.survey;

/**
 * A result the survey page posts to an endpoint of its choosing.
 */
public final class SubmitParams implements SurveyParams {
    public final String endpoint;
    public final String body;
    public final SdkConfig configuration;

    /**
     * The fields are final, so an instance never changes after construction.
     */
    public SubmitParams(String endpoint, String body, SdkConfig configuration) {
        this.endpoint = endpoint;
        this.body = body;
        this.configuration = configuration;
    }

    @Override
    public SdkConfig getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getEndpoint() {
        return this.endpoint;
    }

    @Override
    public String getBody() {
        return this.body;
    }
}
