package app.survey;

/**
 * Adapts the callback to a Runnable. The callback must not be null.
 */
public final class CallbackRunnable implements Runnable {
    
    public final f2.a_2 callback;
    
    @Override
    public final void run() {
        this.callback.a();
    }
    
    public CallbackRunnable(f2.a_2 callback) {
        this.callback = callback;
    }
    
}
