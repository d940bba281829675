/*
 * HttpRemoteApi implements it by posting the JSON as the error log event.
 */
package app.survey;

/**
 * Delivers one serialized error event.
 */
public interface ReportSender {
    void send(String json);
}
