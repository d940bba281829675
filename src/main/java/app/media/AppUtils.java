package app.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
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

}//end of the class
