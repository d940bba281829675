/*
 * Collects the carousel's styling through chained setters and passes itself to ImageCarousel on
 * build. The carousel keeps this builder and reads its package-private fields directly whenever it
 * builds dots or pages, so setters called after build affect later pages and the next setImages.
 * Numbers left unset stay 0, except the text size, and the font stays null.
 */
package app.premium;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Styles the premium screen's image carousel (ImageCarousel). Sizes, margins, spacing and
 * radii are in pixels; the text size, in sp, and the font, an asset name, are for the name shown
 * on a page whose image is missing.
 */
public class CarouselBuilder {
    final Context context;
    int textSize = 18;
    Bitmap indicatorBitmap;
    /**
     * These sizes also size each dot when no bitmap is given.
     */
    int indicatorWidth;
    int indicatorHeight;
    int indicatorMargin;
    /**
     * Eight values in GradientDrawable order, an x and a y radius per corner going clockwise from
     * top-left; for example, setCornerRadii(8, 8, 0, 0) gives {8, 8, 8, 8, 0, 0, 0, 0}, which
     * rounds only the top corners.
     */
    final float[] cornerRadii = new float[8];
    int dotSpacing;
    int indicatorColor;
    String font;

    private CarouselBuilder(Context context) {
        this.context = context;
    }

    public static CarouselBuilder with(Context context) {
        return new CarouselBuilder(context);
    }

    public CarouselBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** The dot of the page indicator, scaled to width by height; null draws plain squares. */
    public CarouselBuilder setIndicatorBitmap(Bitmap bitmap, int width, int height) {
        this.indicatorBitmap = bitmap;
        this.indicatorWidth = width;
        this.indicatorHeight = height;
        return this;
    }

    /** The space between the images and the indicator. */
    public CarouselBuilder setIndicatorMargin(int indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
        return this;
    }

    public CarouselBuilder setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] radii = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < radii.length; i++) {
            cornerRadii[2 * i] = radii[i];
            cornerRadii[2 * i + 1] = radii[i];
        }
        return this;
    }

    public CarouselBuilder setDotSpacing(int dotSpacing) {
        this.dotSpacing = dotSpacing;
        return this;
    }

    /** The colour of the current page's dot. */
    public CarouselBuilder setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        return this;
    }

    public CarouselBuilder setFont(String font) {
        this.font = font;
        return this;
    }

    /**
     * Every call makes a new carousel that shares this same builder.
     */
    public ImageCarousel build() {
        return new ImageCarousel(this);
    }
}
