/*
 * Builds a house-ad overlay in code: a dark translucent backdrop, the ad image filling it, and a
 * close button in the top-end corner. A caller builds it with a listener, passes an AdItem to
 * setAdItem, and adds the view from getView to its layout. Tapping the image opens the item's URL,
 * and removing the overlay is left to the listener's close.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;

import app.model.AdItem;
import network.JsonRequester;

/**
 * A house ad as a full-window overlay: the ad's image, which opens the ad's URL when tapped, and a
 * close button that hands over to the listener.
 */
public class InHouseAdView {

    public interface InHouseAdListener {
        void close();
    }

    private final Context context;
    private final FrameLayout root;
    private final ImageView adImage;
    private AdItem adItem = null;

    InHouseAdView(Context context, final InHouseAdListener listener) {
        this.context = context;
        root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 230 of 255 dims the screen underneath.
        root.setBackgroundColor(Color.argb(230, 0, 0, 0));
        // Touches stop at the overlay instead of reaching the activity below.
        root.setClickable(true);

        adImage = new ImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until an item with a non-empty URL is set.
                if (adItem != null && adItem.getUrl() != null && !adItem.getUrl().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getUrl()));
                    // NEW_TASK lets startActivity work even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    InHouseAdView.this.context.startActivity(intent);
                }
            }
        });

        Button closeButton = new Button(context);
        closeButton.setText(R.string.ad_close);
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor needs a non-null
                // one.
                listener.close();
            }
        });
    }

    /**
     * A null item leaves the overlay empty but for its close button.
     */
    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
        if (adItem != null) {
            // Glide loads the image from the address JsonRequester.resolve gives for the item's
            // image URL. A null item only turns off taps; it does not remove an image that is
            // already loaded.
            Glide.with(context).load(JsonRequester.resolve(adItem.getImageUrl())).into(adImage);
        }
    }

    public View getView() {
        return root;
    }
}
