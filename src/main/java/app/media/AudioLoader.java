/*
 * Queries the media store's external audio table for id, title and path, newest first, through a
 * CursorLoader registered with the activity's LoaderManager. When a cursor arrives, groupByFolder
 * walks it once and buckets the rows by parent directory, and the resulting folders go to the
 * callback. initLoader reuses a loader already registered under the same id, so calling load again
 * for the same activity returns the existing loader's result rather than building a new one.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's audio files from the media store in the background and hands them, grouped
 * by the folder that holds them, to the main thread.
 */
public class AudioLoader extends CursorLoader {
    /**
     * Identifies this loader within the activity's LoaderManager, so no other loader of the same
     * activity should use this id.
     */
    private static final int LOADER_ID = 598;

    /**
     * This column order fixes the cursor indexes used to read each row.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA
    };

    public AudioLoader(Context context) {
        super(context);
        setProjection(PROJECTION);
        setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Newest files come first, and so do their folders.
        setSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    public static void load(final FragmentActivity activity, final LoadCallback<AudioFile> callback) {
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new AudioLoader(activity);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                // Runs on the main thread each time the loader delivers a cursor, which includes
                // reloads after the media store changes, so the callback may run more than once.
                callback.onLoaded(groupByFolder(data));
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            }
        });
    }

    /** The loader owns the cursor, so it is read here and left open. */
    private static List<AudioFolder<AudioFile>> groupByFolder(Cursor data) {
        // The LinkedHashMap keeps folders in the order their first, and so newest, file appears.
        // For example, rows /m/a/x, /m/b/y and /m/a/z give folder a holding x and z, then folder b
        // holding y.
        Map<String, AudioFolder<AudioFile>> folders = new LinkedHashMap<>();
        // A null or empty cursor yields an empty list.
        if (data != null && data.moveToFirst()) {
            do {
                // Index 2 is the DATA column and index 1 the TITLE column, following the order of
                // PROJECTION.
                String path = data.getString(2);
                String folderPath = AppUtils.getParentPath(path);
                AudioFolder<AudioFile> folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new AudioFolder<>(AppUtils.getFileName(folderPath));
                    folders.put(folderPath, folder);
                }
                folder.getFiles().add(new AudioFile(data.getString(1), path));
            } while (data.moveToNext());
        }
        return new ArrayList<>(folders.values());
    }
}
