/*
 * A GridLayoutManager that turns off predictive item animations; everything else, span count
 * included, comes from the parent.
 */
package com.dalsarix.invitationmaker2.main;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid without predictive item animations, so that removing a row (the gallery's delete) does
 * not ask the layout for the positions of rows that are already gone.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass when items change.
        return false;
    }
}
