package app.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalsarix.invitationmaker2.main.InvitationApplication;
import com.dalsarix.invitationmaker2.main.JniUtils;

import app.billing.BillingDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppUtils {

    public static boolean isIntentResolvable(Context context, Intent intent){
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return infos.size() > 0;
    }


    public static int dpToPx(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.625
        // gives 26.25 + 0.5, so 26.
        return (int) (dp * scale + 0.5f);
    }

    public static String getFileName(String path){
        // With no slash, lastIndexOf returns -1, so the whole path comes back.
        return path.substring(path.lastIndexOf("/")+1);
    }

    public static String getParentPath(String path){
        // A path with no slash makes substring throw StringIndexOutOfBoundsException.
        return path.substring(0, path.lastIndexOf("/"));
    }

    public static String formatDuration(long millis) {

        String hourStr;
        String min;
        String sec;

        // Hours wrap at one day, so 90,000,000 ms shows as 01:00:00.
        long hour = (millis % 86400000) / 3600000;
        long minutes = ((millis % 86400000) % 3600000) / 60000;
        long seconds = (((millis % 86400000) % 3600000) % 60000) / 1000;

        if(hour < 10){
            hourStr = "0" + hour;
        }else{
            hourStr = hour + "";
        }

        if(minutes < 10){
            min = "0"  + minutes;
        }else{
            min = minutes + "";
        }

        if(seconds < 10){
            sec = "0" + seconds;
        }else{
            sec = seconds + "";
        }

        // The hour part is shown only when nonzero, so 75,000 ms gives "01:15".
        if(hour != 0){
            return hourStr + ":" + min + ":" + sec;
        }else {
            return min + ":" + sec;
        }
    }

    // The editor's helpers (PosterActivity).

    /** The overlay drawables the editor lays over a background; "o0" in its layout is none. */
    public static final String[] overlayNames = {"o1", "o2", "o3", "o4"};

    /**
     * The x and y factors that take a canvas of ratioW:ratioH fitted into savedWidth x
     * savedHeight (the editor's area when a template was saved) to the same ratio fitted into
     * screenWidth x screenHeight.
     */
    public static float[] computeScaleFactors(int ratioW, int ratioH, int savedWidth, int savedHeight,
                                              float screenWidth, float screenHeight) {
        float savedFit = Math.min(savedWidth / (float) ratioW, savedHeight / (float) ratioH);
        float screenFit = Math.min(screenWidth / ratioW, screenHeight / ratioH);
        return new float[]{Math.round(ratioW * screenFit) / (float) Math.round(ratioW * savedFit),
                Math.round(ratioH * screenFit) / (float) Math.round(ratioH * savedFit)};
    }

    /**
     * Decodes the image at uri (a content or file uri, or a plain path) at the largest
     * power-of-two reduction that still covers width x height.
     */
    public static Bitmap decodeScaledUri(Context context, Uri uri, float width, float height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openUri(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = openUri(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream openUri(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null)
            return new FileInputStream(uri.getPath());
        return context.getContentResolver().openInputStream(uri);
    }

    /** Writes a template's photo background under "category1"; its path, or null on failure. */
    public static String saveTempImage(Context context, Bitmap bitmap) {
        String path = new File(getCategoryDir(context, "category1"), "temp_" + System.currentTimeMillis() + ".png").getPath();
        return saveStickerBitmap(context, bitmap, path) ? path : null;
    }

    /** Writes a template's thumbnail under "category1"; its path, or null on failure. */
    public static String saveTemplateImage(Context context, Bitmap bitmap) {
        String path = new File(getCategoryDir(context, "category1"), "thumb_" + System.currentTimeMillis() + ".png").getPath();
        return saveStickerBitmap(context, bitmap, path) ? path : null;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
       return displayMetrics.widthPixels;
    }

    /**
     * The app's folder of sticker images of one category, e.g. "category1" for photo stickers.
     */
    public static File getCategoryDir(Context context, String category) {
        return new File(context.getFilesDir(), category);
    }

    /**
     * Writes the bitmap as a PNG at path, making its folder; false when it cannot.
     */
    public static boolean saveStickerBitmap(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs())
            return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The bundled tracks: raw resource names, each with a string of the same name as its label.
     */
    public static final String[] audioList = {"dooblydoo", "celebrate", "sunshine", "sweet_memories"};

    /** The typeface of the app's tabs, labels and dialogs. */
    public static Typeface getTabTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /** The string stringRes drawn in typeface. */
    public static CharSequence getStyledText(Context context, final Typeface typeface, int stringRes) {
        SpannableString text = new SpannableString(context.getString(stringRes));
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The id of the resource of type defType named name, or 0 when there is none. */
    public static int getResId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Tiles the texture stored under textureName (through the app's resource path) over base, each
     * tile tileSize pixels wide (its own width when tileSize is not positive); a tile keeps its
     * aspect, stretched by scaleY / scaleX as the canvas was.
     */
    public static Bitmap applyTexture(Context context, String textureName, Bitmap base, int tileSize,
                                      float scaleX, float scaleY) {
        byte[] data = JniUtils.decryptResourceJNI(context, textureName);
        Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
        int tileW = tileSize > 0 ? tileSize : tile.getWidth();
        int tileH = Math.max(1, Math.round(tileW * (float) tile.getHeight() / tile.getWidth() * scaleY / scaleX));
        Bitmap scaledTile = Bitmap.createScaledBitmap(tile, tileW, tileH, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(scaledTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(base).drawPaint(paint);
        return base;
    }

    public static Bitmap createGradientBitmap(GradientDrawable gradient, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gradient.setBounds(0, 0, width, height);
        gradient.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The app's one premium check: true once the billing store holds a purchase (the one-time
     * remove-ads product or a subscription).
     */
    public static boolean isPurchased(Context context) {
        return !BillingDatabase.getInstance(context).purchaseRepository().getPurchases().isEmpty();
    }

    /**
     * The folder the app saves its works to (Pictures/Invitation Maker on the shared storage),
     * which the gallery lists and the share screen's FileProvider ("external-path") serves.
     */
    public static File getSaveDirectory() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Invitation Maker");
    }

    // The renderer screen's helpers (RendererActivity).

    /**
     * The folder the renderer saves its videos to (DCIM/Invitation Maker on the shared storage),
     * which the gallery's video tab lists.
     */
    public static File getVideoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Invitation Maker");
    }

    /**
     * True once the user has watched a rewarded ad to its end (the ad manager's reward callback).
     */
    public static boolean isRewardActive(Context context) {
        return ((InvitationApplication) context.getApplicationContext()).adManager.isRewardActive();
    }

}//end of the class
