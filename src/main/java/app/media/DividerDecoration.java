/*
 * A DividerItemDecoration whose divider is the given drawable resource, loaded through
 * ContextCompat in place of the default list divider.
 */
package app.media;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the given drawable between the rows of a list (orientation 1 = vertical).
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
