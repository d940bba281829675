/*
 * Exposes the latest SurveyConfiguration, such as its background colour.
 */
package app.survey;

/** Gives the colours of the survey received last, or null before one is received. */
public interface ConfigurationProvider {
    SurveyConfiguration getConfiguration();
}
