/*
 * Holds an arrow view down and checks that RepeatTouchListener clicks at once, repeats while held
 * and stops on release, showing the guides view only while the arrow is pressed. Robolectric's
 * main looper clock drives the repeats, so the timings are exact.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RepeatTouchListenerTest {

    @Test
    public void heldArrowRepeatsItsClickAndShowsTheGuides() {
        View arrow = new View(RuntimeEnvironment.getApplication());
        View guides = new View(RuntimeEnvironment.getApplication());
        guides.setVisibility(View.GONE);
        // A one-element array so the lambda can count clicks.
        int[] clicks = {0};
        arrow.setOnTouchListener(new RepeatTouchListener(200, 100, guides, v -> clicks[0]++));
        long now = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The first click comes from ACTION_DOWN itself, before any delay.
        assertEquals(1, clicks[0]);
        assertEquals(View.VISIBLE, guides.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the 200 ms initial delay, one repeat has run.
        assertEquals(2, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms more at a 100 ms interval adds three repeats, so 2 + 3 = 5.
        assertEquals(5, clicks[0]);
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Had the repeats kept going after ACTION_UP, 1000 ms would have added about ten clicks.
        // The count stays at 5, and the guides are hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(5, clicks[0]);
        assertEquals(View.GONE, guides.getVisibility());
    }
}
