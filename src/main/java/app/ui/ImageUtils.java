/*
 * Static bitmap and connectivity helpers used by the editor screens. Each bitmap helper returns a
 * newly created or newly decoded bitmap and does not draw into its input. The two sampling helpers
 * only double the sample size, and they stop before a further halving would drop below the
 * requested size.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalsarix.invitationmaker2.R;

/**
 * Bitmap helpers shared by the screens and the renderer.
 */
public class ImageUtils {

    /**
     * The watermark: the app's name in white on a dark band a quarter of the given width wide.
     */
    public static Bitmap createLogoBitmap(Context context, int width) {
        // The floors keep the bitmap valid for tiny inputs: width 1000 gives 250 × 62, and width 8
        // gives 4 × 1.
        int w = Math.max(width / 4, 4);
        int h = Math.max(w / 4, 1);
        Bitmap logo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        // An alpha of 0x99 is about 60 percent opacity over black.
        canvas.drawColor(0x99000000);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h * 0.5f);
        String name = context.getString(R.string.app_name);
        float textWidth = paint.measureText(name);
        // Text wider than 90 percent of the band shrinks in proportion. For example, a 300 px
        // measure in a 250 px band scales the size by 225/300.
        if (textWidth > w * 0.9f) {
            paint.setTextSize(paint.getTextSize() * w * 0.9f / textWidth);
        }
        // Because ascent is negative, a baseline at (h − ascent − descent)/2 centres the glyphs
        // vertically.
        canvas.drawText(name, w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
        return logo;
    }

    /**
     * width x height scaled, keeping its aspect, to the largest size that fits maxWidth x
     * maxHeight: {w, h}.
     */
    public static int[] computeScaledSize(int width, int height, int maxWidth, int maxHeight) {
        // Uses the tighter of the two ratios. For example, 400 × 200 into 100 × 100 gives a scale
        // of 0.25 and {100, 50}.
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Decodes a drawable at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles while both halved sides still reach the request. For example, 4000 × 3000 for a
        // 1000 × 1000 request gives 2, because 3000/4 = 750 stops the loop.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory rounds the sample size down to a power of two, so the loop's doubling
        // matches what the decoder does.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * True while the device has a connected network (the premium screen grants a purchase only
     * then).
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network this is null, which counts as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // The editor's helpers (PosterActivity, CropActivityTwo).

    /**
     * The largest power-of-two reduction of a width x height image whose shorter side still
     * reaches reqSize.
     */
    public static int calculateSampleScale(int width, int height, int reqSize) {
        int sampleSize = 1;
        // Only the shorter side counts. For example, 3000 × 2000 with a reqSize of 500 gives 4,
        // because 2000/8 = 250 stops the loop.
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
        // Rounding can reach 0 at a tiny scale, so each side is kept at 1 px or more.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing into a newly created bitmap is what makes the copy mutable. FILTER_BITMAP_FLAG
        // smooths the resampling.
        new Canvas(scaled).drawBitmap(bitmap, null, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
