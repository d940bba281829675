/*
 * Sends one endpoint request and reports success or failure as a Result.
 */
package app.survey;

public interface Submitter {
    Result<kotlin.Unit> submit(EndpointParams params);
}
