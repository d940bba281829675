package app.survey;

/**
 * Discards the result, so a failed call causes no further reporting.
 */
public final class NoOpResultHandler extends support.LambdaBase implements functions.Action1 {
    public static final NoOpResultHandler INSTANCE = new NoOpResultHandler();

    public NoOpResultHandler() {
        super(1);
    }

    @Override
    public Object handle(Object result) {
        return runtime.Unit.INSTANCE;
    }
}
