package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
        int w = Math.max(width / 4, 4);
        int h = Math.max(w / 4, 1);
        Bitmap logo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        canvas.drawColor(0x99000000);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h * 0.5f);
        String name = context.getString(R.string.app_name);
        float textWidth = paint.measureText(name);
        if (textWidth > w * 0.9f) {
            paint.setTextSize(paint.getTextSize() * w * 0.9f / textWidth);
        }
        canvas.drawText(name, w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
        return logo;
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
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * True while the device has a connected network (the premium screen grants a purchase only
     * then).
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
