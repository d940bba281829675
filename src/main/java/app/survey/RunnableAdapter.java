package app.survey;

/**
 * Wraps a no-argument function as a Runnable, discarding its return value, for APIs that take only
 * a Runnable.
 */
public final class RunnableAdapter implements Runnable {
    public final kotlin.jvm.functions.Function0 action;

    public RunnableAdapter(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
