package app.survey;

public final class ConditionalAction extends support.LambdaBase implements functions.Action {
    public final SurveyManager manager;
    public final boolean flag;

    public ConditionalAction(SurveyManager surveyManager, boolean flag) {
        super(0);
        this.manager = surveyManager;
        this.flag = flag;
    }

    @Override
    public Object invoke() {
        // The flag chooses between runWith, given a callback wrapping this action, and runDefault;
        // both get the same manager.
        if (this.flag) {
            SurveyManager.runWith(this.manager, new ConditionalCallback(this));
        } else {
            SurveyManager.runDefault(this.manager);
        }
        return runtime.Unit.INSTANCE;
    }
}
