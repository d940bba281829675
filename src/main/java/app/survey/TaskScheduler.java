/*
 * Threading contract for the SDK. executeOnWorker runs work off the main thread, and executeAll
 * runs a batch of result-returning tasks into one Unit result. postOnMain delivers a Result to a
 * callback, and shutdown stops the scheduler.
 */
package app.survey;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs work off the main thread and hands results back on it.
 */
public interface TaskScheduler {
    void shutdown();

    void executeOnWorker(Runnable runnable);

    <R> Result<kotlin.Unit> executeAll(List<? extends Callable<Result<R>>> tasks);

    <R> void postOnMain(Result<? extends R> result, kotlin.jvm.functions.Function1<? super Result<? extends R>, kotlin.Unit> callback);
}
