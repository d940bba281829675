/*
 * Root overlay that holds the SurveyPanel, which starts GONE, and an indicator ImageView that
 * exists only after prepare. The constructor loads the device info's host into the panel's web
 * view and subscribes to canShow and shownFlag. show makes the panel visible, hides the indicator
 * and then calls onStart and onSurveyViewed, in that order. hide, reload and the loading-view
 * methods all go through the panel. The container-based ones do nothing once the container is
 * gone.
 */
package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.builder.Position;
import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;

/**
 * The survey overlay that OverlayViewAttacher lays over the activity's content: the indicator at
 * the configured position, and the panel with the survey page, which starts loading at once. The
 * indicator shows while the state machine can show the survey; a tap on it marks the survey
 * shown, which opens the panel.
 */
@SuppressLint("ViewConstructor")
public final class SurveyView extends RelativeLayout implements SurveyOverlay {
    public final SurveyStateMachine stateMachine;
    public final Placement placement;
    public final SurveyPanel panel;
    public ImageView imageView;

    public SurveyView(Context context, SurveyStateMachine stateMachine) {
        super(context);
        this.stateMachine = stateMachine;
        // Configuration is read from the static SurveyServiceLocator.configuration, so that must
        // be set before this view is built.
        SdkConfig config = SurveyServiceLocator.configuration;
        // Padding is converted from dp to pixels once here. prepare uses the result as the margin
        // on all four sides of the indicator.
        placement = new Placement(config.getPosition(), AppUtils.dpToPx(context, config.getPadding()));
        panel = new SurveyPanel(context, stateMachine);
        // The panel stays GONE until show runs, so the page loads out of sight.
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel.getWebView().loadUrl(stateMachine.getDeviceInfo().host);
        // The observer ignores changes until prepare has created the indicator. prepare then reads
        // the current value itself.
        stateMachine.getCanShow().observers.add(canShow -> {
            if (imageView == null) {
                return;
            }
            if (Boolean.TRUE.equals(canShow)) {
                imageView.setVisibility(VISIBLE);
            } else {
                new HideViewAction(imageView).invoke();
            }
        });
        // Only a true value opens the panel. A false value leaves the panel as it is.
        stateMachine.getShownFlag().observers.add(shown -> {
            if (Boolean.TRUE.equals(shown)) {
                show();
            }
        });
    }

    /** Puts a new indicator in, hidden until the survey can be shown. */
    public void prepare() {
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.survey_indicator);
        imageView.setContentDescription(getContext().getString(R.string.survey_indicator));
        // Reading the current value covers any changes that arrived while imageView was still
        // null.
        imageView.setVisibility(Boolean.TRUE.equals(stateMachine.getCanShow().value) ? VISIBLE : GONE);
        // A tap asks the state machine to show the survey. The panel opens only when shownFlag
        // later turns true.
        imageView.setOnClickListener(v -> stateMachine.requestShow());
        int size = AppUtils.dpToPx(getContext(), 48);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(placement.topMargin, placement.topMargin, placement.topMargin, placement.topMargin);
        Position anchor = placement.anchor;
        // Any anchor not on the left aligns right. Vertical placement falls back to centre for
        // anything not on the top or bottom, so MIDDLE_LEFT gives left and centred, and
        // BOTTOM_RIGHT gives right and bottom.
        boolean left = anchor == Position.TOP_LEFT || anchor == Position.BOTTOM_LEFT || anchor == Position.MIDDLE_LEFT;
        params.addRule(left ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        if (anchor == Position.TOP_LEFT || anchor == Position.TOP_RIGHT) {
            params.addRule(ALIGN_PARENT_TOP);
        } else if (anchor == Position.BOTTOM_LEFT || anchor == Position.BOTTOM_RIGHT) {
            params.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(CENTER_VERTICAL);
        }
        // Index 0 puts the indicator first in drawing order, under the panel, so the open panel
        // covers it.
        addView(imageView, 0, params);
    }

    /** Opens the panel: the indicator hides, and the state machine hears that the survey opened and was viewed. */
    @Override
    public void show() {
        // Returns early if close has detached the panel or if it is already visible. So onStart
        // and onSurveyViewed fire at most once per opening.
        if (panel.getParent() != this || panel.getVisibility() == VISIBLE) {
            return;
        }
        panel.setVisibility(VISIBLE);
        if (imageView != null) {
            new HideViewAction(imageView).invoke();
        }
        stateMachine.onStart();
        stateMachine.onSurveyViewed();
    }

    @Override
    public void hide() {
        // close removes the panel from this view, so any later show returns at its parent check.
        panel.close();
    }

    @Override
    public void reload() {
        SurveyContainerView container = panel.getSurveyPanelContainer();
        if (container != null) {
            // Runs the container's reload click handler directly, as if the user had tapped it.
            new ReloadClickListener(container).onClick(container);
        }
    }

    @Override
    public LoadingView getPollfishLoadingView() {
        SurveyContainerView container = panel.getSurveyPanelContainer();
        return container != null ? container.getLoadingView() : null;
    }

    @Override
    public void setLoadingView(View view) {
        SurveyContainerView container = panel.getSurveyPanelContainer();
        if (container != null) {
            container.setLoadingView(view);
        }
    }

    /** Where the overlay sits: the indicator's corner or edge, and the margin it keeps. */
    public static final class Placement {
        public final Position anchor;
        /**
         * prepare applies this single value to all four margins, not just the top one.
         */
        public final int topMargin;

        public Placement(Position anchor, int topMargin) {
            this.anchor = anchor;
            this.topMargin = topMargin;
        }
    }
}
