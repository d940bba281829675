/*
 * Wraps premium views in a RelativeLayout: the constructor inflates a container layout into
 * itself, and addPremiumView then appends each view to that layout's premiumViewContainer
 * LinearLayout, so inflation must come before any add.
 */
package app.premium.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import res.Layouts;
import res.ViewIds;

public class PremiumContainerLayout extends RelativeLayout implements PremiumViewContainer {
    private WeakReference<Context> contextRef;

    public PremiumContainerLayout(Context context) {
        super(context);
        // Fails fast on a null context, before it is stored and used to inflate.
        if (context == null) {
            throw new RuntimeException("Context Cannot be null");
        }
        this.contextRef = new WeakReference<>(context);
        inflateLayout(this.contextRef.get());
    }

    @Override
    public void addPremiumView(View view) {
        ((LinearLayout) findViewById(ViewIds.premiumViewContainer)).addView(view);

    }

    public void inflateLayout(Context ctx) {
        ((LayoutInflater) this.contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.premiumContainerLayout, this, true);
    }
}
