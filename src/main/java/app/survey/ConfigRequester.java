package app.survey;

/**
 * Provides the survey configuration for one request context.
 */
public interface ConfigRequester {
    /**
     * 获取配置，返回 Result<SurveyConfiguration>
     */
    Result<Config> fetchConfig(ConfigParams context);
}
