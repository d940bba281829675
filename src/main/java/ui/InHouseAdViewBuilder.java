/*
 * Hands out InHouseAdView instances through create then build; every build makes a new view bound
 * to the same context and listener, so one builder can supply repeated overlays.
 */
package ui;

import android.content.Context;

/**
 * Builds the overlay of a house ad.
 */
public class InHouseAdViewBuilder {
    private final Context context;
    private final InHouseAdView.InHouseAdListener listener;

    private InHouseAdViewBuilder(Context context, InHouseAdView.InHouseAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static InHouseAdViewBuilder create(Context context, InHouseAdView.InHouseAdListener listener) {
        return new InHouseAdViewBuilder(context, listener);
    }

    public InHouseAdView build() {
        return new InHouseAdView(context, listener);
    }
}
