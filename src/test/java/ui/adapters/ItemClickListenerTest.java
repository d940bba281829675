/*
 * Checks that ItemClickListener, attached as a RecyclerView item touch listener, reports the
 * tapped row's view and adapter position. A plain adapter supplies five 100-pixel rows, the list
 * is measured and laid out by hand at 300x500, and a down and an up at one point are dispatched to
 * it.
 */
package ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemClickListenerTest {

    @Test
    public void tapOnARowReportsItsViewAndPosition() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(context);
                // Every row is 100 pixels high and fills the width, so five rows fill the
                // 500-pixel height exactly.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // A two-slot array holds the view and the position, because the lambda can only capture
        // effectively final locals.
        Object[] clicked = new Object[2];
        list.addOnItemTouchListener(new ItemClickListener(context, (view, position) -> {
            clicked[0] = view;
            clicked[1] = position;
        }));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // RecyclerView attaches its rows during layout, so without this call there would be no row
        // under the tap.
        list.layout(0, 0, 300, 500);
        long now = SystemClock.uptimeMillis();
        // y=250 falls in row 2, which spans 200 to 300; the up follows 50 ms later at the same
        // point, a short tap with no movement.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 250, 0));
        assertEquals(2, clicked[1]);
        // The child index equals the adapter position only because the list has not scrolled.
        assertSame(list.getChildAt(2), clicked[0]);
    }
}
