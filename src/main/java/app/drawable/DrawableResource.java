/*
 * Holds one non-null drawable for Glide's resource handling. get hands out an independent copy
 * whenever the drawable can make one, and initialize prepares the bitmap behind it for drawing.
 * Subclasses supply the rest of the Resource contract.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Wraps one drawable as a resource; the constructor rejects null.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    /**
     * A fresh copy from the constant state keeps callers from sharing mutable state. With no
     * constant state, the held instance itself is returned.
     */
    @Override
    @NonNull
    public final T get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        return (T) (constantState == null ? this.drawable : constantState.newDrawable());
    }

    /**
     * Prepares the bitmap only for bitmap-backed drawables.
     */
    @Override
    public void initialize() {
        // Only bitmap and GIF drawables are handled; for a GIF only the first frame is prepared,
        // and any other drawable is left as it is.
        if (this.drawable instanceof BitmapDrawable) {
            ((BitmapDrawable)this.drawable).getBitmap().prepareToDraw();
        } else if (this.drawable instanceof GifDrawable) {
            ((GifDrawable)this.drawable).getFirstFrame().prepareToDraw();
        }

    }
}
