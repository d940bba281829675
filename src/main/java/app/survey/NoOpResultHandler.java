package app.survey;

/**
 * Shared one-argument callback that ignores its result and returns Unit. SurveyPresenter passes it
 * for error reports.
 */
public final class NoOpResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final NoOpResultHandler INSTANCE = new NoOpResultHandler();

    public NoOpResultHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}
