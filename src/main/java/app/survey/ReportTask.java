/*
 * Adapts a no-argument Kotlin function to Runnable; run invokes it and discards its result.
 */
package app.survey;

import kotlin.jvm.functions.Function0;

public final class ReportTask implements Runnable {

    public final Function0 task;

    public ReportTask(Function0 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.invoke();
    }
}
