package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap helpers shared by the screens and the renderer.
 */
public class ImageUtils {

    // The editor's helpers (PosterActivity, CropActivityTwo).

    /**
     * The largest power-of-two reduction of a width x height image whose shorter side still
     * reaches reqSize.
     */
    public static int calculateSampleScale(int width, int height, int reqSize) {
        int sampleSize = 1;
        while (Math.min(width, height) / (sampleSize * 2) >= reqSize)
            sampleSize *= 2;
        return sampleSize;
    }

    /**
     * A new mutable copy of bitmap scaled, keeping its aspect, to the largest size that fits in
     * width x height.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float width, float height) {
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(bitmap, null, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
