/*
 * A full-screen container that shows a content view while a survey session is visible. The
 * container locks the screen orientation while it is shown. It listens to the session's shownFlag
 * and the event bus. A true value locks the orientation and posts ShowOverlayAction. A false
 * value, or a Completed or Closed event, calls close, which restores the orientation, removes both
 * listeners and detaches the views. The constructor registers the listeners itself.
 */
package app.survey

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pollfish.internal.Severity

@SuppressLint("ViewConstructor")
class OfferwallView(
    context: Context,
    contentView: View,
    val session: SurveyStateMachine,
    val eventBus: SurveyEventSource
) : FrameLayout(context) {

    /**
     * The orientation requested before the lock; it starts at 0, and close writes that value back
     * if close runs before any true visibility value.
     */
    var savedOrientation = 0

    val contentView = contentView

    val visibilityListener = object : EventEmitter.Observer<Boolean?> {

        override fun onChanged(value: Boolean?) {
            // Null visibility values are ignored.
            value?.let {
                if (it) {
                    // The context is cast to Activity, so this view must be built with an Activity
                    // context or the cast throws.
                    savedOrientation =
                        ((context as Activity).requestedOrientation)
                    (context as Activity).requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    Utils.runOnMain(this@OfferwallView, ShowOverlayAction(this@OfferwallView))
                } else {
                    close()
                }
            }
        }
    }

    val eventListener = object : EventEmitter.Observer<SurveyEvent> {

        override fun onChanged(value: SurveyEvent) {
            // Only Completed and Closed close the view; all other events are ignored.
            if (value is SurveyEvent.Completed || value is SurveyEvent.Closed) {
                close()
            }
        }
    }

    init {
        val config = session.configuration

        // With a configuration, both this view and contentView get its background color, and
        // parseColor throws on a string it cannot parse. Without a configuration,
        // InvalidBackground is reported and the colors are left unset.
        config?.run {
            setBackgroundColor(Color.parseColor(backgroundColor))
            contentView.setBackgroundColor(Color.parseColor(backgroundColor))
        } ?: session.reportError(Severity.ERROR, Result.ThrowableWrapper.InvalidBackground)
        register()
    }

    fun getVideoView(): View {
        return contentView
    }

    fun close() {
        (context as Activity).requestedOrientation =
            savedOrientation

        // Removing both listeners keeps later visibility changes or events from calling close
        // again.
        session.shownFlag.observers.remove(visibilityListener)
        eventBus.removeListener(eventListener)

        // View removal goes through Utils.runOnMain, while the orientation reset above runs
        // directly on the calling thread.
        Utils.runOnMain(this) {
            removeView(contentView)
            if (parent != null) {
                (parent as ViewGroup).removeView(this@OfferwallView)
            }
        }
    }

    fun register() {
        session.shownFlag.observers.add(visibilityListener)
        eventBus.addListener(eventListener)
    }

}
