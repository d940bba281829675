package bitmap;

import android.graphics.Bitmap;

/**
 * A drawable that is drawn from one bitmap, so that the bitmap can be prepared before it is drawn.
 */
public interface BitmapProvider {
    Bitmap getBitmap();
}
