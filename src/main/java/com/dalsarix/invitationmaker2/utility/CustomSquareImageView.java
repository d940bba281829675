/*
 * Makes a square image view by measuring the height against the width's spec.
 */
package com.dalsarix.invitationmaker2.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view as high as it is wide: the cells of the sticker grid.
 */
public class CustomSquareImageView extends AppCompatImageView {

    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is never consulted, so with an exact width spec of 120 px
        // the view comes out 120 by 120.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
