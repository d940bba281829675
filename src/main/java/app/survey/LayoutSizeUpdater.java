/*
 * Resizes a RelativeLayout to set percentages of its own current width and height, centred
 * vertically, when run.
 */
package app.survey;

import android.widget.RelativeLayout;

public final class LayoutSizeUpdater implements Runnable {
    public final SizeConfig config;
    public final RelativeLayout layout;

    public LayoutSizeUpdater(RelativeLayout relativeLayout, SizeConfig sizeConfig) {
        this.layout = relativeLayout;
        this.config = sizeConfig;
    }

    @Override
    public final void run() {
        // Integer maths truncates: a 333-pixel width at 50% gives 16650/100 = 166. The size is
        // read from the layout itself, so before layout it is 0. Each run also scales the size the
        // previous run set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((this.layout.getWidth() * this.config.getWidthPercentage()) / 100, (this.layout.getHeight() * this.config.getHeightPercentage()) / 100);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.layout.setLayoutParams(params);
        this.layout.requestLayout();
    }
}
