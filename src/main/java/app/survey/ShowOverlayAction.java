/*
 * Puts the offerwall's content into the offerwall and the offerwall over the activity. Each step
 * is skipped when it is already done, so repeated calls never add anything twice.
 */
package app.survey;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Shows the offerwall: its content goes into it, and it goes full screen over the activity. */
public final class ShowOverlayAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final OfferwallView offerwall;

    public ShowOverlayAction(OfferwallView offerwall) {
        this.offerwall = offerwall;
    }

    @Override
    public kotlin.Unit invoke() {
        View content = offerwall.getContentView();
        if (content.getParent() != offerwall) {
            // A view can have only one parent, so the content is detached from its old parent
            // before being added.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            offerwall.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The offerwall's context must be an Activity, or the cast below throws.
        if (offerwall.getParent() == null) {
            ((Activity) offerwall.getContext()).addContentView(offerwall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return kotlin.Unit.INSTANCE;
    }
}
