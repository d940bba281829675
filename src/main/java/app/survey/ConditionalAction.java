package app.survey;

import app.core.SurveyController;

public final class ConditionalAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final SurveyController manager;
    public final boolean flag;

    public ConditionalAction(SurveyController surveyManager, boolean flag) {
        super(0);
        this.manager = surveyManager;
        this.flag = flag;
    }

    @Override
    public Object invoke() {
        // The flag chooses between runWith, given a callback wrapping this action, and removeSurveyView;
        // both get the same manager.
        if (this.flag) {
            SurveyController.runWith(this.manager, new ConditionalCallback(this));
        } else {
            SurveyController.removeSurveyView(this.manager);
        }
        return kotlin.Unit.INSTANCE;
    }
}
