/*
 * Request parameters for reporting a survey as viewed. The endpoint depends on the configuration's
 * sessionMode flag, and the body is always empty. Equality and hashing follow the single
 * configuration field.
 */
package app.survey;

import java.util.Objects;

public final class SurveyViewedParams implements SurveyParams {

    public final SdkConfig configuration;

    @Override
    public SdkConfig getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getEndpoint() {
        // Session mode picks the session endpoint and any other mode picks the survey endpoint.
        // The configuration must be non-null here, or this throws NullPointerException.
        return configuration.sessionMode ? "/v2/device/set/session/viewed" : "/v2/device/set/survey/viewed";
    }

    @Override
    public String getBody() {
        return "";
    }

    public SurveyViewedParams(SdkConfig configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SurveyViewedParams) {
                SurveyViewedParams other = (SurveyViewedParams) o;
                if (Objects.equals(this.configuration, other.configuration)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.configuration != null ? this.configuration.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SurveyViewedParams(configuration=" + this.configuration + ")";
    }
}
