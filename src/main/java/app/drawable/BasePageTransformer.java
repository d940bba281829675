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
public abstract class BasePageTransformer<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public BasePageTransformer(T drawable) {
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
        return (T) (constantState == null ? this.drawable : (Drawable)constantState.newDrawable());
    }

    /**
     * Prepares the bitmap only for bitmap-backed drawables.
     */
    @Override
    public void initialize() {
        Object current = this.drawable;
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable)current).getBitmap().prepareToDraw();
        } else if (current instanceof GifDrawable) {
            ((GifDrawable)current).getFirstFrame().prepareToDraw();
        }

    }
}
