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
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalsarix.invitationmaker2.main.JniUtils;

import java.io.File;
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

}//end of the class
