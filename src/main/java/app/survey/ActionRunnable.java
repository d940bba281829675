package app.survey;

/**
 * Lets action run wherever a Runnable is expected; the value returned by a() is discarded.
 */
public final class ActionRunnable implements Runnable {
    public final f2.a_2 action;

    public ActionRunnable(f2.a_2 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.a();
    }
}
