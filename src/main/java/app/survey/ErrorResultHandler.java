/*
 * Use case that turns an ErrorReport into a message and passes it to the logger method that the
 * report's level picks. It then returns a success holding Unit. A null input logs nothing and
 * returns the Empty wrapper.
 */
package app.survey;

public final class ErrorResultHandler extends UseCase {

    public final Logger logger;

    public ErrorResultHandler(Logger logger, TaskScheduler ioDispatcher) {
        super(ioDispatcher);
        this.logger = logger;
    }

    @Override
    public Result run(Object o) {
        ErrorReport params = (ErrorReport) o;
        Result result;
        if (params != null) {
            // When the wrapped throwable has no message, the text is built from the wrapper's type
            // followed by ", Value: " and its value, and the suffix is left off when the value is
            // empty. For example, type Timeout with value 30 gives "Timeout, Value: 30", while an
            // empty value gives just "Timeout".
            String message = params.error.error.getMessage();
            if (message == null) {
                Result.ThrowableWrapper error = params.error;
                StringBuilder builder = new StringBuilder().append(error.getType());
                String valueSuffix = ", Value: " + error.getValue();
                if (error.getValue().length() <= 0) {
                    valueSuffix = null;
                }
                message = builder.append(valueSuffix != null ? valueSuffix : "").toString();
            }

            // dispatch by the level's declaration order
            switch (params.level.ordinal()) {
                // Renaming the level enum's constants keeps this mapping, but reordering them
                // changes which method runs. An ordinal above 4 logs nothing yet still returns
                // success.
                case 0:
                    this.logger.logInfo(message, params.error);
                    break;
                case 1:
                    this.logger.logDebug(message, params.error);
                    break;
                case 2:
                    this.logger.logCrash(message, params.error);
                    break;
                case 3:
                    this.logger.logError(message, params.error);
                    break;
                case 4:
                    this.logger.logFailure(message, params.error);
                    break;
                default:
                    break;
            }

            result = new Result.SuccessResult<>(kotlin.Unit.INSTANCE);

        } else {
            result = Result.ThrowableWrapper.Empty.INSTANCE;
        }
        return result;
    }
}
