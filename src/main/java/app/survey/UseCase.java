package app.survey;

/**
 * Base for background operations. Subclasses supply run, and execute wraps this use case, the
 * parameter and the callback in a UseCaseTask handed to the scheduler's worker.
 */
public abstract class UseCase<P, R> {
    public final TaskScheduler dispatcher;

    public UseCase(TaskScheduler taskRunner) {
        this.dispatcher = taskRunner;
    }

    public abstract Result<R> run(P param);

    public void execute(P param, kotlin.jvm.functions.Function1<? super Result<? extends R>, kotlin.Unit> onResult) {
        this.dispatcher.executeOnWorker(new UseCaseTask(this.dispatcher, this, param, onResult));
    }
}
