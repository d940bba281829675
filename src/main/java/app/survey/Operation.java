/*
 * Base for operations that turn parameters into a Result. The static helper ignores its arguments
 * and calls execute with null.
 */
package app.survey;

public abstract class Operation<P, R> {

    public static Result executeDefault$default(Operation operation, Object params, int mask, Object marker) {
        return operation.execute(null);
    }

    public abstract Result<R> execute(P params);
}
