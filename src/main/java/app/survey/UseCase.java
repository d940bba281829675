package app.survey;

public abstract class UseCase<P, R> {
    public final TaskRunner dispatcher;

    public UseCase(TaskRunner taskRunner) {
        this.dispatcher = taskRunner;
    }

    public abstract Result<R> run(P param);

    /**
     * Returns right after posting; the run and the onResult call happen in the posted task.
     */
    public void execute(P param, functions.Action1<? super Result<? extends R>, runtime.Unit> onResult) {
        TaskRunner taskRunner = this.dispatcher;
        taskRunner.worker.post(new UseCaseTask(taskRunner, this, param, onResult));
    }
}
