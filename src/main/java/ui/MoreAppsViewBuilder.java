/*
 * Collects the more-apps view's settings through chained setters that each return this. build then
 * passes the builder itself to MoreAppsView, which reads these package-private fields directly.
 * Each build gives an independent view with the settings as they stood at that call.
 */
package ui;

import android.content.Context;
import android.graphics.Color;

/**
 * Builds the more-apps view. A count, ratio or gravity left at -1 takes the view's default (4
 * columns, all rows, square icons, centred). Sizes are in dp, the text size in sp.
 */
public class MoreAppsViewBuilder {
    private final Context context;
    private final MoreAppsView.MoreAppsListener listener;
    boolean fullScreen = false;
    int textSize = 12;
    int backgroundColor = Color.WHITE;
    /**
     * A default margin of 3 dp on every side of each cell.
     */
    int spacing = 3;
    int padding = 0;
    /**
     * The height-to-width ratio of each icon; at 0 or below, the view uses 1.
     */
    float aspectRatio = -1f;
    /**
     * 0 also counts as unset, since the view keeps the value only when it is above 0.
     */
    int columns = -1;
    String title = null;
    int gravity = -1;
    /**
     * Limits the grid to rows × columns items; 0 or below shows every item.
     */
    int rows = -1;
    /**
     * The asset path of a font for the close button's label, used only in full screen.
     */
    String iconFont = null;
    /**
     * The asset path of a font for the title and the labels; null keeps the default typeface.
     */
    String fontName = null;

    private MoreAppsViewBuilder(Context context, MoreAppsView.MoreAppsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MoreAppsViewBuilder create(Context context, MoreAppsView.MoreAppsListener listener) {
        return new MoreAppsViewBuilder(context, listener);
    }

    public MoreAppsViewBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public MoreAppsViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public MoreAppsViewBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public MoreAppsViewBuilder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public MoreAppsViewBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public MoreAppsViewBuilder setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public MoreAppsViewBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public MoreAppsViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MoreAppsViewBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MoreAppsViewBuilder setRows(int rows) {
        this.rows = rows;
        return this;
    }

    public MoreAppsViewBuilder setIconFont(String iconFont) {
        this.iconFont = iconFont;
        return this;
    }

    public MoreAppsViewBuilder setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public MoreAppsView build() {
        return new MoreAppsView(context, listener, this);
    }
}
