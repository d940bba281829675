/*
 * Lists the canvas layers as tappable rows inside a panel and lets a tap pick one layer.
 * attachViews must hand over the canvas layer group, the panel's container and the toggle button
 * before the panel is shown, since showing and listing read them. The rows are rebuilt from the
 * canvas each time the view is created or the panel is shown.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsarix.invitationmaker2.R;

import sticker.LayerView;
import text.TextStickerView;

/**
 * The editor's layer panel, shown in its container beside the canvas while the toggle button is
 * hidden: one row per layer of the canvas, the topmost first (a text by its words, a sticker by
 * a label). A tap on a row selects that layer alone, as a touch on it does (it comes to the front),
 * and closes the panel.
 */
public class ToolbarPanel extends Fragment {
    private RelativeLayout layers;
    private FrameLayout container;
    private Button toggle;
    private LinearLayout rows;

    public void attachViews(RelativeLayout layers, FrameLayout container, Button toggle) {
        this.layers = layers;
        this.container = container;
        this.toggle = toggle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolbar_panel, parent, false);
        rows = view.findViewById(R.id.layer_rows);
        showLayers();
        return view;
    }

    /**
     * Shows or hides the panel; shown, it lists the layers as they are now.
     */
    public void setPanelVisible(boolean visible) {
        // Container and toggle always swap, so one is visible exactly when the other is gone.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        toggle.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible)
            showLayers();
    }

    private void showLayers() {
        // Before onCreateView the row list does not exist yet; onCreateView lists the layers
        // itself once it does.
        if (rows == null)
            return;
        rows.removeAllViews();
        // The last child draws on top, so walking from the end lists the topmost layer first; with
        // three layers the rows read child 2, then 1, then 0.
        for (int i = layers.getChildCount() - 1; i >= 0; i--) {
            final View layer = layers.getChildAt(i);
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_layer, rows, false);
            row.setText(layer instanceof TextStickerView ? ((TextStickerView) layer).getTextInfo().getText()
                    : getString(R.string.layer_sticker));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bringToFront moves the layer to the end of the child list, which puts it on
                    // top; the loop below casts every child to LayerView, so the canvas must hold
                    // only LayerViews.
                    layer.bringToFront();
                    for (int j = 0; j < layers.getChildCount(); j++)
                        ((LayerView) layers.getChildAt(j)).setBorderVisibility(layers.getChildAt(j) == layer);
                    setPanelVisible(false);
                }
            });
            rows.addView(row);
        }
    }
}
