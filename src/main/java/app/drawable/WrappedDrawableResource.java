/*
 * Wraps an existing Drawable as a Glide resource without converting it. recycle is empty, so
 * releasing the resource leaves the drawable untouched.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

final class WrappedDrawableResource extends DrawableResource<Drawable> {
    private WrappedDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static Resource<Drawable> wrap(@Nullable Drawable drawable) {
        return drawable != null ? new WrappedDrawableResource(drawable) : null;
    }

    @Override
    public int getSize() {
        // Counts four bytes per intrinsic pixel, so 100×50 gives 20000. A drawable that reports -1
        // for one dimension gives a negative product, which Math.max raises to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    @NonNull
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) this.drawable.getClass();
    }

    @Override
    public void recycle() {
    }
}
