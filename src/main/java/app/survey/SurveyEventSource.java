/*
 * Observer registry for SurveyEvent: dispatch hands an item to the channel, and the add, has and
 * remove methods manage who receives it.
 */
package app.survey;

/**
 * Where the state machine posts its events and the host listens for them.
 */
public interface SurveyEventSource {
    void addListener(EventEmitter.Observer<SurveyEvent> listener);

    boolean hasListener(EventEmitter.Observer<SurveyEvent> listener);

    void dispatch(SurveyEvent item);

    void removeListener(EventEmitter.Observer<SurveyEvent> listener);
}
