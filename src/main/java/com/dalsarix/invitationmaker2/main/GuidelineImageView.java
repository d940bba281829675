/*
 * Shows an image with a 4-by-4 grid drawn over it. Three vertical and three horizontal dashed
 * lines sit at the quarter, half and three-quarter marks. Each line is drawn once in white and
 * again in black, shifted 2 pixels right or down, so the grid shows on light and dark images.
 * setHighlights marks the centre vertical and/or horizontal line to be drawn red. onDraw clears
 * each flag as it uses it, so a highlight lasts for one draw pass unless setHighlights is called
 * again.
 */
package com.dalsarix.invitationmaker2.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.media.AppUtils;

public class GuidelineImageView extends AppCompatImageView {

    /**
     * One paint is shared by all lines, and onDraw changes its colour between strokes, so the
     * order of the setColor calls decides each line's colour.
     */
    private Paint guidePaint;

    boolean highlightVertical = false;
    boolean highlightHorizontal = false;

    public GuidelineImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Builds a two-point Path on each call and strokes it with the given paint, dash effect
     * included.
     */
    private void drawLine(Canvas canvas, int startX, int startY, int stopX, int stopY, Paint paint) {
        Path p = new Path();
        p.moveTo(startX, startY);
        p.lineTo(stopX, stopY);
        canvas.drawPath(p, paint);
    }

    private void initPaint(Context context) {
        guidePaint = new Paint();
        guidePaint.setColor(Color.WHITE);
        float strokeWidth = AppUtils.dpToPx(context, 2.0f);
        guidePaint.setStrokeWidth(strokeWidth);
        // Dashes are 5 px on and 5 px off, starting 1 px into the pattern; the stroke style makes
        // the path be outlined rather than filled.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5}, 1);
        guidePaint.setPathEffect(effect);
        guidePaint.setStyle(Paint.Style.STROKE);
    }


    /**
     * Stores both flags and invalidates, so the red lines appear on the next draw.
     */
    public void setHighlights(boolean vertical, boolean horizontal) {
        highlightVertical = vertical;
        highlightHorizontal = horizontal;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1000×800 canvas puts vertical lines at x = 250, 500, 750 and horizontal ones
        // at y = 200, 400, 600; integer division floors odd sizes, so a width of 1001 also gives
        // 250, 500, 750.
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        guidePaint.setColor(Color.WHITE);
        int firstVertWidth = canvasWidth / 4;
        drawLine(canvas, firstVertWidth, 0, firstVertWidth, canvasHeight, guidePaint);
        int secondVertWidth = canvasWidth / 2;
        drawLine(canvas, secondVertWidth, 0, secondVertWidth, canvasHeight, guidePaint);
        int thirdVertWidth = 3 * canvasWidth / 4;
        drawLine(canvas, thirdVertWidth, 0, thirdVertWidth, canvasHeight, guidePaint);
        int firstHoriWidth = canvasHeight / 4;
        drawLine(canvas, 0, firstHoriWidth, canvasWidth, firstHoriWidth, guidePaint);
        int secondHoriWidth = canvasHeight / 2;
        drawLine(canvas, 0, secondHoriWidth, canvasWidth, secondHoriWidth, guidePaint);
        int thirdHoriWidth = 3 * canvasHeight / 4;
        drawLine(canvas, 0, thirdHoriWidth, canvasWidth, thirdHoriWidth, guidePaint);


        // The black copies sit 2 px right of each vertical line and 2 px below each horizontal
        // one, e.g. x = 252, 502, 752 for a width of 1000.
        guidePaint.setColor(Color.BLACK);
        int firstVertWidthBlack = firstVertWidth + 2;
        drawLine(canvas, firstVertWidthBlack, 0, firstVertWidthBlack, canvasHeight, guidePaint);
        // Only the centre vertical line's black copy turns red; the flag is reset here, so the
        // next invalidate draws it black again unless setHighlights sets it anew.
        if( highlightVertical) {
            guidePaint.setColor(Color.RED);
            highlightVertical = false;
        }
        int secondVertWidthBlack = secondVertWidth + 2;
        drawLine(canvas, secondVertWidthBlack, 0, secondVertWidthBlack, canvasHeight, guidePaint);
        // Back to black before the remaining lines, otherwise the red would carry over to them.
        guidePaint.setColor(Color.BLACK);
        int thirdVertWidthBlack = thirdVertWidth + 2;
        drawLine(canvas, thirdVertWidthBlack, 0, thirdVertWidthBlack, canvasHeight, guidePaint);
        int firstHoriWidthBlack = firstHoriWidth + 2;
        drawLine(canvas, 0, firstHoriWidthBlack, canvasWidth, firstHoriWidthBlack, guidePaint);
        // The same one-pass rule applies to the centre horizontal line.
        if( highlightHorizontal) {
            guidePaint.setColor(Color.RED);
            highlightHorizontal = false;
        }
        int secondHoriWidthBlack = secondHoriWidth + 2;
        drawLine(canvas, 0, secondHoriWidthBlack, canvasWidth, secondHoriWidthBlack, guidePaint);
        guidePaint.setColor(Color.BLACK);
        int thirdHoriWidthBlack = thirdHoriWidth + 2;
        drawLine(canvas, 0, thirdHoriWidthBlack, canvasWidth, thirdHoriWidthBlack, guidePaint);


    }
}
