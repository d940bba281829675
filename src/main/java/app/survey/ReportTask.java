package app.survey;

import app.callback.Action;

/**
 * Runs the wrapped action on whichever thread executes this Runnable.
 */
public final class ReportTask implements Runnable {

    public final Action task;

    public ReportTask(Action task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute();
    }
}
