package app.survey;

/**
 * Provides the survey configuration for one request context.
 */
public interface ConfigRequester {
    /**
     * Fetches the config; returns Result<Config>.
     */
    Result<Config> fetchConfig(ConfigParams params);
}
