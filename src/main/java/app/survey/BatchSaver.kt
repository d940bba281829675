/*
 * Caches a list of survey assets by running one repository.cacheAsset task per asset through the
 * TaskScheduler. Only if the scheduler reports overall success is the same list handed to the
 * fallback mapper, whose result becomes the final one. A null list gives NullInput.
 */
package app.survey

import java.util.concurrent.Callable

class BatchSaver(
    val repository: SurveyApi,
    val fallback: Mapper<List<SurveyAsset>, Unit>,
    val runner: TaskScheduler
) : Mapper<List<SurveyAsset>, Unit>() {

    override fun load(input: List<SurveyAsset>?): Result<Unit> {
        return if (input != null) {
            // An empty list produces no tasks, so the outcome then rests on what executeAll
            // returns for an empty task list.
            val batchSaveTasks = input.map {
                BatchSaveTask(
                    it,
                    this
                )
            }
            val result = runner.executeAll(batchSaveTasks)
            if (result is Result.SuccessResult) {
                fallback.load(input)
            } else {
                result as Result.ThrowableWrapper
            }
        } else {
            Result.ThrowableWrapper.NullInput
        }
    }

    /**
     * Keeps the outer saver so each task can reach its repository when the scheduler calls it.
     */
    private class BatchSaveTask(
        private val asset: SurveyAsset,
        private val saver: BatchSaver
    ) : Callable<Result<Unit>> {

        override fun call(): Result<Unit> {
            return saver.repository.cacheAsset(asset)
        }

    }

}
