/*
 * Full-screen RelativeLayout that hosts the SurveyContainerView and its web view. Through
 * SizeConfig it reports the box's share of the panel as 90 by 80 percent. Taps on the panel go to
 * PanelClickListener. Both dismiss and close end in close, which runs PanelLayoutTask, detaches
 * the panel from its parent and then calls stateMachine.onClose. removeContainer and removeWebView
 * null their fields, and a null container makes close return early.
 */
package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalsarix.invitationmaker2.R;

/**
 * The survey panel: a dimmed layer over the activity with the survey's box in it, sized as a
 * percentage of the panel. A tap outside the box closes it; closing tears the panel down and
 * tells the state machine, which sends the hidden notice.
 */
@SuppressLint("ViewConstructor")
public final class SurveyPanel extends RelativeLayout implements common.Dismissable, SizeConfig {
    public final SurveyStateMachine stateMachine;
    private SurveyContainerView container;
    private SurveyWebView webView;

    public SurveyPanel(Context context, SurveyStateMachine stateMachine) {
        super(context);
        this.stateMachine = stateMachine;
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.survey_dim));
        setOnClickListener(new PanelClickListener(this));
        container = new SurveyContainerView(context, stateMachine);
        // The web view is taken from the container once, and later it is cleared only through
        // removeWebView.
        webView = container.getWebView();
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The box fills the panel until the panel's first layout, then takes its share of it once.
        if (oldWidth == 0 && width > 0 && container != null) {
            // Posting defers the resize until after the current layout pass. The oldWidth == 0
            // test limits it to the first time the panel gets a width, for example going from 0 to
            // 1080.
            post(new LayoutSizeUpdater(container, this));
        }
    }

    @Override
    public int getWidthPercentage() {
        // The box's width as a percent of the panel's, so a 1080 px panel gives 972 px.
        return 90;
    }

    @Override
    public int getHeightPercentage() {
        // The box's height as a percent of the panel's, so a 1920 px panel gives 1536 px.
        return 80;
    }

    public SurveyContainerView getSurveyPanelContainer() {
        return container;
    }

    public SurveyWebView getWebView() {
        return webView;
    }

    /**
     * After this call, getSurveyPanelContainer returns null and close returns without doing
     * anything.
     */
    public static void removeContainer(SurveyPanel panel, RelativeLayout container) {
        panel.removeView(container);
        panel.container = null;
    }

    public void removeWebView(SurveyWebView view) {
        // The view is detached before it is destroyed, so the hierarchy never holds a destroyed
        // web view. Clearing the field makes getWebView return null afterwards.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        webView = null;
    }

    public void close() {
        // A second close after the container is gone returns here, so this path sends onClose only
        // while a container exists.
        if (container == null) {
            return;
        }
        new PanelLayoutTask(this).invoke();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The state machine hears of the close last, after the panel has left its parent.
        stateMachine.onClose();
    }

    @Override
    public void dismiss() {
        close();
    }
}
