/*
 * Attaches a SurveyView as a full-screen content view of its Activity. It first detaches the view
 * from any earlier parent and drops its imageView, then calls prepare before adding it.
 */
package app.survey

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.builder.Position

class OverlayViewAttacher(
    val view: SurveyView
) : () -> Unit {

    override fun invoke() {

        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }

        if (view.imageView != null) {
            view.removeView(view.imageView)
        }

        view.prepare()

        val activity = view.context as Activity

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // Only the middle-right and middle-left anchors push the view down by placement.topMargin;
        // every other anchor gets no margins.
        if (view.placement.anchor == Position.MIDDLE_RIGHT || view.placement.anchor == Position.MIDDLE_LEFT) {
            layoutParams.setMargins(0, view.placement.topMargin, 0, 0)
        }

        activity.addContentView(view, layoutParams)
    }

}
