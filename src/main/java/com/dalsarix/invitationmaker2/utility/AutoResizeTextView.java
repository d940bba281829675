/*
 * Turns on AndroidX uniform text auto-sizing for every instance built from a layout, so no XML
 * attribute is needed.
 */
package com.dalsarix.invitationmaker2.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its box: the watermark label and the editor's text layers.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes run from 8 to 400 sp in 1 sp steps, and the largest size that fits the box is
        // used.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 400, 1,
                TypedValue.COMPLEX_UNIT_SP);
    }
}
