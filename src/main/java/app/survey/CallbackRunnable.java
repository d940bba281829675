/*
 * Adapts a Kotlin Function0 to Runnable, so run simply invokes the stored function once per call.
 */
package app.survey;

public final class CallbackRunnable implements Runnable {
    
    public final kotlin.jvm.functions.Function0 callback;
    
    @Override
    public final void run() {
        this.callback.invoke();
    }
    
    public CallbackRunnable(kotlin.jvm.functions.Function0 callback) {
        this.callback = callback;
    }
    
}
