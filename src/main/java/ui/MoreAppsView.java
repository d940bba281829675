/*
 * Builds the more-apps panel in code from a MoreAppsViewBuilder's settings, and fills it later
 * through setItems. The constructor reads the builder once: it resolves the -1 defaults, converts
 * the dp sizes and picks a text colour. It then lays out root as an optional close button, an
 * optional title and an empty vertical grid. setItems clears that grid and refills it with
 * weighted rows of cells, and createCell loads each icon with Glide and sends the cell's tap to
 * the listener. getView returns root for the caller to attach, and setItems may be called again at
 * any time.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;

import java.util.List;

import app.media.AppUtils;
import app.model.ItemInfo;
import network.JsonRequester;

/**
 * The more-apps list as a grid of cells, each the app's icon over its name. A tap on a cell hands
 * the item's id (the server's "Id") to the listener. Full screen, it has a close button that
 * removes it.
 */
public class MoreAppsView {

    public interface MoreAppsListener {
        void openItem(int id);
    }

    private final Context context;
    private final MoreAppsListener listener;
    private final LinearLayout root;
    private final LinearLayout grid;
    private final int columns;
    private final int rows;
    private final int spacing;
    private final float aspectRatio;
    private final int textSize;
    private final int textColor;
    private final Typeface typeface;

    /**
     * Every setting is copied into a field here, so changing the builder after build leaves this
     * view as it is.
     */
    MoreAppsView(Context context, MoreAppsListener listener, MoreAppsViewBuilder style) {
        this.context = context;
        this.listener = listener;
        columns = style.columns > 0 ? style.columns : 4;
        rows = style.rows;
        spacing = AppUtils.dpToPx(context, style.spacing);
        aspectRatio = style.aspectRatio > 0 ? style.aspectRatio : 1f;
        textSize = style.textSize;
        // Dark text on a light background, light text on a dark one.
        int bg = style.backgroundColor;
        // The sum weights red, green and blue by 299, 587 and 114, so 128000 is a brightness of
        // 128 scaled by 1000. White gives 255000 and gets black text; pure blue gives 255 × 114 =
        // 29070 and gets white text.
        textColor = Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 > 128000 ? Color.BLACK : Color.WHITE;
        typeface = style.fontName != null ? Typeface.createFromAsset(context.getAssets(), style.fontName) : Typeface.DEFAULT;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // In full screen the panel fills the parent's height; otherwise it is only as tall as its
        // content.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                style.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setBackgroundColor(bg);
        int padding = AppUtils.dpToPx(context, style.padding);
        root.setPadding(padding, padding, padding, padding);
        // Gravity -1, the builder's unset value, falls back to centre; any value from 0 up, 0
        // included, is applied as given.
        root.setGravity(style.gravity >= 0 ? style.gravity : Gravity.CENTER);

        if (style.fullScreen) {
            Button closeButton = new Button(context);
            closeButton.setText(R.string.ad_close);
            if (style.iconFont != null) {
                closeButton.setTypeface(Typeface.createFromAsset(context.getAssets(), style.iconFont));
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent check makes a second tap, or a tap on a panel never attached, do
                    // nothing instead of calling removeView on null.
                    if (root.getParent() != null) {
                        ((ViewGroup) root.getParent()).removeView(root);
                    }
                }
            });
            root.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (style.title != null) {
            TextView title = new TextView(context);
            title.setText(style.title);
            // The title is 4 sp larger than the cell labels, for example 16 with the default 12.
            title.setTextSize(textSize + 4);
            title.setTextColor(textColor);
            title.setTypeface(typeface);
            root.addView(title);
        }
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        // The grid is added last, so the close button and the title always sit above the cells.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the grid, columns cells a row; with rows set, only the first rows are shown.
     */
    public void setItems(List<ItemInfo> items) {
        grid.removeAllViews();
        // With rows set, the extra items are dropped: 10 items, 4 columns and 2 rows give a count
        // of 8, while unset rows keep all 10.
        int count = rows > 0 ? Math.min(items.size(), rows * columns) : items.size();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every multiple of columns, and i = 0 always opens one, so row is
            // never null when a cell is added.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                // weightSum equals columns, and each cell has width 0 and weight 1, so every cell
                // is 1/columns of the row. A short last row, such as 2 cells of 4, keeps the same
                // cell width and leaves the rest of the row empty.
                row.setWeightSum(columns);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // spacing is already in pixels and is applied on every side, so neighbouring cells end
            // up 2 × spacing apart.
            params.setMargins(spacing, spacing, spacing, spacing);
            row.addView(createCell(items.get(i)), params);
        }
    }

    private View createCell(final ItemInfo item) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // The height follows the measured width: an icon 200 px wide with ratio 1.5
                // measures 300 px tall, and the default ratio of 1 makes it square.
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
            }
        };
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Glide fetches the image from the URL returned by JsonRequester.resolve and draws it into
        // icon when it is ready, after the cell is already shown.
        Glide.with(context).load(JsonRequester.resolve(item.getImageUrl())).into(icon);
        TextView name = new TextView(context);
        name.setText(item.getLabel());
        name.setTextSize(textSize);
        name.setTextColor(textColor);
        name.setTypeface(typeface);
        name.setGravity(Gravity.CENTER);
        // Long names wrap to at most two lines.
        name.setMaxLines(2);
        cell.addView(name);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole cell, icon and name, is the tap target. item is captured per cell, so
                // each tap reports that cell's own id.
                listener.openItem(item.getId());
            }
        });
        return cell;
    }

    public View getView() {
        return root;
    }
}
