package app.survey;

/**
 * Lets action run wherever a Runnable is expected; the value returned by invoke() is discarded.
 */
public final class ActionRunnable implements Runnable {
    public final kotlin.jvm.functions.Function0 action;

    public ActionRunnable(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
