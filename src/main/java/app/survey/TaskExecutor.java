/*
 * Runs work in three ways: single runnables on one background thread, batches of result-returning
 * tasks in parallel on a pool made for each call, and result callbacks posted through a Handler.
 * The Handler is tied to the Looper of the thread that constructed this object. executeAll waits
 * for every task and folds the results into one success or a CompositeWrapper of the failures.
 * shutdown stops both executors at once.
 */
package app.survey;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor implements TaskScheduler {

    public final Handler mainHandler = new Handler();

    public ExecutorService singleExecutor;
    /**
     * Exists only while an executeAll call is running and is set back to null afterwards, so
     * shutdown can stop a batch that is in progress.
     */
    public ExecutorService poolExecutor;

    @Override
    public void shutdown() {
        if (poolExecutor != null) {
            poolExecutor.shutdownNow();
        }

        if (singleExecutor != null) {
            singleExecutor.shutdownNow();
        }
    }

    @Override
    public void executeOnWorker(Runnable runnable) {
        // One worker thread, made on first use, so posted work runs in order and shutdown
        // reaches it.
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        if (singleExecutor != null) {
            singleExecutor.execute(runnable);
        }
    }

    @Override
    public <R> Result<kotlin.Unit> executeAll(List<? extends Callable<Result<R>>> tasks) {
        Result result;
        // There is one thread per task, so all tasks run at once; an empty list gets one thread
        // and succeeds.
        poolExecutor = Executors.newFixedThreadPool(Math.max(1, tasks.size()));
        try {
            if (poolExecutor == null) {
                throw new InterruptedException();
            }

            // invokeAll blocks until every task has finished, so the get calls below do not wait.
            // A task that threw surfaces as an ExecutionException from get.
            List<Future<Result<R>>> results = poolExecutor.invokeAll(tasks);

            boolean allSuccessful = true;
            for (Future<Result<R>> future : results) {
                Result<R> futureResult = future.get();
                // The first result that is not a success ends this check, and the failure branch
                // then scans all the futures again.
                if (!Utils.isSuccess(futureResult)) {
                    allSuccessful = false;
                    break;
                }
            }

            if (allSuccessful) {
                result = new Result.SuccessResult<>(kotlin.Unit.INSTANCE);

            } else {
                // Only results that are ThrowableWrapper instances are collected. For example,
                // three tasks of which the first and third fail give a CompositeWrapper holding
                // those two errors in task order.
                List<Result.ThrowableWrapper> errors = new ArrayList<>();
                for (Future<Result<R>> future : results) {
                    Result.ThrowableWrapper error = null;
                    Object value = future.get();
                    if (value instanceof Result.ThrowableWrapper) {
                        error = (Result.ThrowableWrapper) value;
                    }
                    if (error != null) {
                        errors.add(error);
                    }
                }
                result = new Result.ThrowableWrapper.CompositeWrapper(errors);
            }
        } catch (InterruptedException e) {
            // An interrupt during invokeAll or get becomes the Interrupted result and still
            // reaches the pool shutdown below.
            result = Result.ThrowableWrapper.Interrupted.INSTANCE;
        } catch (ExecutionException e) {
            poolExecutor.shutdown();
            // The task's ExecutionException reaches the caller through rethrow, with no extra
            // wrapping.
            throw TaskExecutor.<RuntimeException>rethrow(e);
        }
        // Reached after success, failure or interrupt; a rethrown ExecutionException shuts the
        // pool down above.
        poolExecutor.shutdown();
        poolExecutor = null;
        return result;
    }

    @Override
    public <R> void postOnMain(Result<? extends R> result, kotlin.jvm.functions.Function1<? super Result<? extends R>, kotlin.Unit> callback) {
        // The callback runs later on the handler's thread, not during this call.
        mainHandler.post(new PostResultTask(callback, result));
    }

    // Propagates a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
