/*
 * Watches touches on a RecyclerView without taking them over. Each event over a row passes through
 * a GestureDetector, and when the detector reports a single tap, the row and its adapter position
 * go to the listener.
 */
package ui.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView row as onItemClick(row view, adapter position).
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent report true for the up event of a
                // plain tap, which is the only event that triggers a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && detector.onTouchEvent(event)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // Rows that have no adapter position are ignored.
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(child, position);
        }
        // Always false, so the RecyclerView keeps the gesture for scrolling and for the rows' own
        // click handling.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
