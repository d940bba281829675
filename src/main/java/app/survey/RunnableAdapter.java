package app.survey;

/**
 * Lets an Action run where a Runnable is needed; its return value is discarded.
 */
public final class RunnableAdapter implements Runnable {
    public final functions.Action action;

    public RunnableAdapter(functions.Action action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
