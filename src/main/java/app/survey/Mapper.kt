/*
 * Calling execute without an argument passes null to load, for steps that need no input.
 */
package app.survey

/**
 * One step of the SDK's work: turns an input (null when it needs none) into a Result.
 */
abstract class Mapper<in I, out O> {
    abstract fun load(input: I?): Result<O>

    fun execute(input: I? = null): Result<O> = load(input)
}
