/*
 * Loads the device's videos from the MediaStore external collection as a cursor, limited to MPEG
 * and MP4 MIME types and ordered newest first by date added.
 */
package app.media;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class VideoLoader extends CursorLoader {


    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };


    public VideoLoader(Context context) {
        super(context);

        setProjection(PROJECTION);

        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        setSortOrder( MediaStore.Video.Media.DATE_ADDED + " DESC");
        // Each ? is bound, in order, to an entry of the selection arguments below, so the two MIME
        // types must stay in step with the two placeholders.
        setSelection(MediaStore.Video.Media.MIME_TYPE+"=? or "+MediaStore.Video.Media.MIME_TYPE+"=?");
        setSelectionArgs(new String[]{"video/mpeg","video/mp4"});


    }
}
