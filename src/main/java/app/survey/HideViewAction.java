package app.survey;

import android.view.View;
import android.widget.ImageView;

/**
 * No-argument function that sets the given ImageView to GONE, so it is hidden and takes no layout
 * space, and then returns Unit.
 */
public final class HideViewAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ImageView imageView;

    public HideViewAction(ImageView imageView) {
        super(0);
        this.imageView = imageView;
    }

    @Override
    public Object invoke() {
        this.imageView.setVisibility(View.GONE);
        return kotlin.Unit.INSTANCE;
    }
}
