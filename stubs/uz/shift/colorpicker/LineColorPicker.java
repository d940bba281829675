package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library uz.shift:colorpicker (not served): a row of colour cells
 * of equal width. A tap picks the colour under it and tells the listener; setSelectedColor marks a
 * colour without telling it.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int color = Color.BLACK;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * colors.length / getWidth());
            color = colors[Math.max(0, Math.min(colors.length - 1, index))];
            invalidate();
            if (listener != null) listener.onColorChanged(color);
        }
        return true;
    }

    /** The selected cell is drawn inset inside a white frame, so it stands out on any colour. */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / Math.max(1, colors.length);
        float inset = getHeight() / 6f;
        for (int i = 0; i < colors.length; i++) {
            float left = i * cell;
            if (colors[i] == color) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, 0, left + cell, getHeight(), paint);
                paint.setColor(colors[i]);
                canvas.drawRect(left + inset, inset, left + cell - inset, getHeight() - inset, paint);
            } else {
                paint.setColor(colors[i]);
                canvas.drawRect(left, 0, left + cell, getHeight(), paint);
            }
        }
    }
}
