/*
 * The constructor builds the selection border and handles once, and three gesture paths then drive
 * the layer. Touches on the layer move it; the rotate and scale handles each run a HandleTouch
 * that works from values saved on ACTION_DOWN. Position and rotation live in the view's x, y and
 * rotation properties and size in its layout params, so subclasses go through placeLayer and
 * contentParams. Every step is reported to a LayerListener that may be null, and setContainerSize
 * must be called before snapping can find the real centre.
 */
package sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsarix.invitationmaker2.R;

import app.media.AppUtils;

/**
 * What the editor's text and sticker layers share: a box placed in the layer container by its x,
 * y, width, height and rotation, with a border and three handles (delete at the top left, rotate
 * at the top right, scale at the bottom right) shown while it is selected. A touch brings the layer
 * to the front and selects it; a drag moves it and snaps its centre to the container's centre.
 */
public abstract class LayerView extends RelativeLayout {

    /**
     * The gestures the editor hears from every layer.
     */
    public interface LayerListener {
        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);

        void onCenterX(View view);

        void onCenterY(View view);

        void onCenterXY(View view);

        void onOtherXY(View view);

        void onDelete();
    }

    /**
     * Side of each handle in pixels, 24 dp; it also sets the content margin and the smallest size
     * scaling allows.
     */
    protected final int handleSize;
    protected boolean borderVisible;
    /**
     * Both stay 0 until setContainerSize is called, and snapping then aims at the point 0,0.
     */
    protected int containerWidth;
    protected int containerHeight;
    private final View border;
    private final ImageView[] handles = new ImageView[3];
    private LayerListener listener;
    private final GestureDetector tapDetector;
    /**
     * Values captured on ACTION_DOWN; each move is computed from them rather than from the last
     * event, so rounding does not build up.
     */
    private float startRawX, startRawY, startX, startY, startAngle, startRotation, startDistance;
    private int startWidth, startHeight;

    public LayerView(Context context) {
        super(context);
        handleSize = AppUtils.dpToPx(context, 24);
        border = new View(context);
        border.setBackgroundResource(R.drawable.border_selected);
        // The border is added first, so the handles added after it draw on top of it.
        addView(border, contentParams());
        int[] icons = {R.drawable.layer_delete, R.drawable.layer_rotate, R.drawable.layer_scale};
        int[] names = {R.string.layer_delete, R.string.layer_rotate, R.string.layer_scale};
        // Pins handle i to its corner; the order matches icons and names, so index 0 is delete, 1
        // is rotate and 2 is scale.
        int[][] rules = {{ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP}, {ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP},
                {ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM}};
        for (int i = 0; i < 3; i++) {
            handles[i] = new ImageView(context);
            handles[i].setImageResource(icons[i]);
            handles[i].setContentDescription(context.getString(names[i]));
            LayoutParams params = new LayoutParams(handleSize, handleSize);
            params.addRule(rules[i][0]);
            params.addRule(rules[i][1]);
            addView(handles[i], params);
        }
        handles[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(LayerView.this);
                if (listener != null)
                    listener.onDelete();
            }
        });
        handles[1].setOnTouchListener(new HandleTouch(true));
        handles[2].setOnTouchListener(new HandleTouch(false));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapped();
                return true;
            }
        });
        // Starts unselected: border and handles are invisible but still laid out, so the box keeps
        // its size.
        setBorderVisibility(false);
    }

    /**
     * The content fills the box inside half a handle's margin, so the handles sit on its corners.
     */
    protected LayoutParams contentParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = handleSize / 2;
        // With 24 dp handles the margin is 12 dp on each side, so each handle's centre lands on a
        // corner of the content.
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    protected void setLayerListener(LayerListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here; subclasses override it to react to double taps found by tapDetector.
     */
    protected void onDoubleTapped() {
    }

    /**
     * Places the box; a view not yet added to a parent keeps the size until it is.
     */
    protected void placeLayer(float x, float y, int width, int height, float rotation) {
        // Fresh params replace the old ones, and layerWidth and layerHeight read the new size from
        // them before any layout pass.
        setLayoutParams(new LayoutParams(width, height));
        setX(x);
        setY(y);
        setRotation(rotation);
    }

    protected int layerWidth() {
        // Prefers the requested width, because getWidth does not change until the next layout
        // after placeLayer.
        return getLayoutParams() != null ? getLayoutParams().width : getWidth();
    }

    protected int layerHeight() {
        return getLayoutParams() != null ? getLayoutParams().height : getHeight();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        int visibility = visible ? VISIBLE : INVISIBLE;
        border.setVisibility(visibility);
        for (ImageView handle : handles)
            handle.setVisibility(visibility);
    }

    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /**
     * Each nudge moves the layer one pixel and neither snaps it nor notifies the listener.
     */
    public void incrX() {
        setX(getX() + 1);
    }

    public void decX() {
        setX(getX() - 1);
    }

    public void incrY() {
        setY(getY() + 1);
    }

    public void decY() {
        setY(getY() - 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so a double tap is seen even though the same
        // events are also handled as a drag.
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raises the touched layer above its siblings, so overlapping layers stack in the
                // order they were last touched.
                bringToFront();
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startX = getX();
                startY = getY();
                if (listener != null)
                    listener.onTouchDown(this);
                // The editor clears every border on touch down, so this one is shown afterwards.
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view's own coordinates shift as it
                // moves; a finger 30 px right of its start puts x at startX + 30.
                setX(startX + event.getRawX() - startRawX);
                setY(startY + event.getRawY() - startRawY);
                if (listener != null)
                    listener.onTouchMove(this);
                // Runs after onTouchMove, so the listener sees the unsnapped position first and
                // then the snap callback.
                snapToCenter();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onTouchUp(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A centre within 5 dp of the container's centre line is moved onto it, and the listener hears
     * which lines it sits on.
     */
    private void snapToCenter() {
        float tolerance = AppUtils.dpToPx(getContext(), 5);
        float halfW = layerWidth() / 2f, halfH = layerHeight() / 2f;
        // In a 1000 px container a 200 px wide layer at x 397 has its centre at 497, within 5 dp
        // of 500, so x snaps to 400.
        boolean onX = Math.abs(getX() + halfW - containerWidth / 2f) < tolerance;
        boolean onY = Math.abs(getY() + halfH - containerHeight / 2f) < tolerance;
        if (onX)
            setX(containerWidth / 2f - halfW);
        if (onY)
            setY(containerHeight / 2f - halfH);
        if (listener == null)
            return;
        // Exactly one callback fires per move: both lines, one line, or onOtherXY when neither is
        // hit.
        if (onX && onY)
            listener.onCenterXY(this);
        else if (onX)
            listener.onCenterX(this);
        else if (onY)
            listener.onCenterY(this);
        else
            listener.onOtherXY(this);
    }

    /**
     * Rotates the layer about its centre, or scales it keeping its centre, as the handle is dragged.
     */
    private class HandleTouch implements OnTouchListener {
        private final boolean rotate;

        HandleTouch(boolean rotate) {
            this.rotate = rotate;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The parent's screen position converts raw coordinates into the container's, where
            // getX and getY are measured.
            int[] parentLoc = new int[2];
            ((View) getParent()).getLocationOnScreen(parentLoc);
            float centerX = getX() + layerWidth() / 2f, centerY = getY() + layerHeight() / 2f;
            // dx and dy point from the layer's current centre to the finger and are computed again
            // for every event.
            float dx = event.getRawX() - parentLoc[0] - centerX;
            float dy = event.getRawY() - parentLoc[1] - centerY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // atan2 gives the finger's angle in degrees, from -180 to 180; later moves add
                    // their change in angle to the rotation held at touch down.
                    startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    startRotation = getRotation();
                    startDistance = (float) Math.hypot(dx, dy);
                    startWidth = layerWidth();
                    startHeight = layerHeight();
                    if (listener != null) {
                        if (rotate)
                            listener.onRotateDown(LayerView.this);
                        else
                            listener.onScaleDown(LayerView.this);
                    }
                    setBorderVisibility(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rotate) {
                        // A finger moving from 0 to 90 degrees turns a layer at 10 degrees to 100.
                        // Crossing the -180/180 line makes the difference jump by 360, which looks
                        // the same on screen.
                        setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
                        if (listener != null)
                            listener.onRotateMove(LayerView.this);
                    } else if (startDistance > 0) {
                        // A finger twice as far from the centre as at touch down doubles a 200 by
                        // 100 layer to 400 by 200.
                        float factor = (float) Math.hypot(dx, dy) / startDistance;
                        // Each side stays at least three handles, 72 dp, across; the sides are
                        // clamped separately, which can change the aspect ratio.
                        int min = 3 * handleSize;
                        int width = Math.max(min, Math.round(startWidth * factor));
                        int height = Math.max(min, Math.round(startHeight * factor));
                        // x and y are worked out from this event's centre, so the box grows about
                        // its centre and keeps its rotation.
                        placeLayer(centerX - width / 2f, centerY - height / 2f, width, height, getRotation());
                        if (listener != null)
                            listener.onScaleMove(LayerView.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        if (rotate)
                            listener.onRotateUp(LayerView.this);
                        else
                            listener.onScaleUp(LayerView.this);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
