/*
 * Runnable that binds a use case, its parameter and a callback. run calls the use case on
 * whichever thread runs the task. It then hands the Result, success or failure, to
 * scheduler.postOnMain together with the callback.
 */
package app.survey;

/**
 * Runs a use case on the worker, then hands its result to the callback on the main thread.
 */
public final class UseCaseTask<P, R> implements Runnable {
    public final TaskScheduler scheduler;
    public final UseCase<P, R> useCase;
    public final P param;
    public final kotlin.jvm.functions.Function1<? super Result<? extends R>, kotlin.Unit> callback;

    public UseCaseTask(TaskScheduler scheduler, UseCase<P, R> useCase, P param, kotlin.jvm.functions.Function1<? super Result<? extends R>, kotlin.Unit> callback) {
        this.scheduler = scheduler;
        this.useCase = useCase;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The use case finishes before postOnMain is called, so the callback always receives a
        // completed result.
        scheduler.postOnMain(useCase.run(param), callback);
    }
}
