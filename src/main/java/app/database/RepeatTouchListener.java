/*
 * Turns press-and-hold into repeated clicks through one main-looper Handler. ACTION_DOWN clicks
 * once and schedules the repeat runnable, which reschedules itself on each run; ACTION_UP or
 * ACTION_CANCEL removes it. touchedView carries the pressed view into the runnable.
 */
package app.database;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding a button clicks it at once, again after initialDelay ms, then every interval ms until it
 * is released; the given view (the editor's guidelines) is shown while the button is held.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay;
    private final int interval;
    private final View shownView;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the click, so runs keep interval apart. Example:
            // initialDelay 400 and interval 100 give clicks at 0, 400, 500 and 600 ms until
            // release.
            handler.postDelayed(this, interval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialDelay, int interval, View shownView, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.interval = interval;
        this.shownView = shownView;
        this.clickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any earlier chain, so a second ACTION_DOWN without an ACTION_UP never
                // leaves two chains running.
                handler.removeCallbacks(repeat);
                touchedView = view;
                view.setPressed(true);
                if (shownView != null)
                    shownView.setVisibility(View.VISIBLE);
                handler.postDelayed(repeat, initialDelay);
                // The first click happens on touch-down, before any delay.
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                if (shownView != null)
                    shownView.setVisibility(View.GONE);
                // Touch events and the Handler both run on the main thread, and the runnable is
                // already removed, so it never sees this null.
                touchedView = null;
                return true;
            default:
                // Moves are not consumed, and a finger sliding off the button does not stop the
                // repeats; only ACTION_UP or ACTION_CANCEL does.
                return false;
        }
    }
}
