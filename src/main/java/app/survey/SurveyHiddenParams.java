package app.survey;

/**
 * Request parameters that report a survey as hidden, sent by SurveyPresenter.onClose. The endpoint
 * path and body are fixed, so equality and hashing depend only on the configuration.
 */
public final class SurveyHiddenParams implements SurveyParams {
    public final SdkConfig configuration;

    public SurveyHiddenParams(SdkConfig sdkConfig) {
        this.configuration = sdkConfig;
    }

    @Override
    public final String getEndpoint() {
        return "/v2/device/set/survey/hidden";
    }

    public final String toString() {
        return "SurveyHiddenParams(configuration=" + this.configuration + ")";
    }

    @Override
    public final String getBody() {
        return "";
    }

    /**
     * The hash is the configuration's hash, or 0 when it is null, in line with equals.
     */
    public final int hashCode() {
        SdkConfig sdkConfig = this.configuration;
        if (sdkConfig != null) {
            return sdkConfig.hashCode();
        }
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SurveyHiddenParams) && kotlin.jvm.internal.Intrinsics.areEqual(this.configuration, ((SurveyHiddenParams) obj).configuration);
        }
        return true;
    }

    @Override
    public final SdkConfig getConfiguration() {
        return this.configuration;
    }
}
