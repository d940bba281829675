/*
 * Event source that passes listener adding, lookup and removal straight to the emitter's observers
 * collection, and dispatch to its notifyObservers.
 */
package app.survey;

public final class ObserverRegistry implements SurveyEventSource {
    
    /**
     * The only state in this class, and all four methods act on it.
     */
    public final EventEmitter<SurveyEvent> listeners = new EventEmitter<>();
    
    @Override
    public void addListener(EventEmitter.Observer<SurveyEvent> listener) {
        this.listeners.observers.add(listener);
    }
    
    @Override
    public boolean hasListener(EventEmitter.Observer<SurveyEvent> listener) {
        return this.listeners.observers.contains(listener);
    }
    
    @Override
    public void dispatch(SurveyEvent item) {
        this.listeners.notifyObservers(item);
    }
    
    @Override
    public void removeListener(EventEmitter.Observer<SurveyEvent> listener) {
        this.listeners.observers.remove(listener);
    }
}
