package app.survey;

public final class PostResultTask implements Runnable {
    public final f2.b_2 callback;
    public final Result result;

    @Override
    public final void run() {
        // Runs on whichever thread executes this runnable; from postOnMain, that is the handler's
        // thread.
        this.callback.b(this.result);
    }

    public PostResultTask(f2.b_2 callback, Result result) {
        this.callback = callback;
        this.result = result;
    }
}
