/*
 * Delivers a stored Result to a callback when run. TaskExecutor.postOnMain posts one of these to
 * its handler.
 */
package app.survey;

public final class PostResultTask implements Runnable {
    public final kotlin.jvm.functions.Function1 callback;
    public final Result result;

    @Override
    public final void run() {
        this.callback.invoke(this.result);
    }

    public PostResultTask(kotlin.jvm.functions.Function1 callback, Result result) {
        this.callback = callback;
        this.result = result;
    }
}
