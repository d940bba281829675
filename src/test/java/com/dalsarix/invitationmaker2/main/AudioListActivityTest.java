/*
 * Tests the audio picker AudioListActivity against a media store whose rows each test supplies.
 * start fills MediaStoreProvider, registers it under the media authority and builds the picker
 * from an intent started for a result. awaitLoad waits for the local list to load off the main
 * thread, and row lays a list out so its view holders exist before a tap. The tests cover a
 * bundled track, a local file picked through its folder, back leaving a folder before the
 * activity, that behaviour after recreation, and the empty store with its own back button.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

    /** The device's media store as a test can give it: audio rows {title, path}, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so start can fill it before the provider is created; start also clears it, since
         * it outlives each test.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // _id is the 1-based row index, title and _data come from the row, and any
                    // other requested column is null.
                    row.add(column.equals("_id") ? i + 1 : column.equals("title") ? rows.get(i)[0]
                            : column.equals("_data") ? rows.get(i)[1] : null);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The renderer's "change audio": the picker as started for result 598. */
    private static ActivityController<AudioListActivity> start(String[]... audio) {
        MediaStoreProvider.rows.clear();
        for (String[] row : audio) MediaStoreProvider.rows.add(row);
        // Registered under the authority "media", the one that MediaStore content Uris use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A plain activity acts as the caller, so the picker is reached through a real
        // startActivityForResult call.
        Activity renderer = Robolectric.buildActivity(Activity.class).setup().get();
        renderer.startActivityForResult(new Intent(renderer, AudioListActivity.class), 598);
        // The picker is built from the intent Robolectric recorded for that call.
        Intent started = shadowOf(renderer).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AudioListActivity.class, started).setup();
    }

    /** Lets the media store query finish off the main thread and its result arrive. */
    private static void awaitLoad(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds; on timeout it returns anyway, and the
        // test's assertions then fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView folders = activity.findViewById(R.id.folderRecyclerView);
            // Loading has finished once the folder list has an adapter or the no-audio message is
            // shown.
            if (folders.getAdapter() != null || activity.findViewById(R.id.txt_no_audio).isShown()) return;
            Thread.sleep(10);
        }
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Measured and laid out at 720×1200 so the RecyclerView binds view holders; without a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void showLocalTab(Activity activity) {
        ViewGroup tabs = activity.findViewById(R.id.tabHost);
        // The tab host's second child is the local tab; the assertion checks that the pager moved
        // to page 1.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.audio_viewpager)).getCurrentItem());
    }

    @Test
    public void bundledTrackTapReturnsItsRawName() {
        AudioListActivity activity = start().get();
        View first = row(activity, R.id.audioRecyclerView, 0);
        assertEquals("Doobly Doo", text(first, R.id.txt_item));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount());

        // Position 2 is a bundled track, so the result names a raw resource instead of a file
        // path; the last assertion checks that this resource exists.
        row(activity, R.id.audioRecyclerView, 2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isRawFile", false));
        assertEquals("sunshine", result.getStringExtra("resourcePath"));
        assertTrue(activity.getResources().getIdentifier("sunshine", "raw", activity.getPackageName()) != 0);
    }

    @Test
    public void localFileIsPickedThroughItsFolderAndBackReturnsToTheFolders() throws Exception {
        // Three rows in two folders, Music with a.mp3 and b.mp3 and Recordings with memo.m4a, so
        // the picker shows 2 folders, with Music first at 2 songs.
        AudioListActivity activity = start(new String[]{"Song A", "/sdcard/Music/a.mp3"},
                new String[]{"Memo", "/sdcard/Recordings/memo.m4a"},
                new String[]{"Song B", "/sdcard/Music/b.mp3"}).get();
        showLocalTab(activity);
        awaitLoad(activity);
        RecyclerView folders = activity.findViewById(R.id.folderRecyclerView);
        assertEquals(2, folders.getAdapter().getItemCount());
        View music = row(activity, R.id.folderRecyclerView, 0);
        assertEquals("Music", text(music, R.id.txt_folder));
        assertEquals("2 songs", text(music, R.id.txt_count));

        music.performClick();
        RecyclerView files = activity.findViewById(R.id.localAudioRecyclerView);
        assertEquals(View.GONE, folders.getVisibility());
        // Files inside a folder keep the store's order, so Song B is at position 1.
        assertEquals("Song B", text(row(activity, R.id.localAudioRecyclerView, 1), R.id.txt_item));

        // Back inside a folder only returns to the folder list, and the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, files.getVisibility());

        // Position 1 is Recordings, whose only file is memo.m4a.
        row(activity, R.id.folderRecyclerView, 1).performClick();
        row(activity, R.id.localAudioRecyclerView, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The default of true makes this check fail unless the picker set isRawFile to false.
        assertFalse(result.getBooleanExtra("isRawFile", true));
        assertEquals("/sdcard/Recordings/memo.m4a", result.getStringExtra("resourcePath"));
    }

    @Test
    public void afterRecreationBackStillLeavesTheFolderFirst() throws Exception {
        ActivityController<AudioListActivity> controller = start(new String[]{"Song A", "/sdcard/Music/a.mp3"});
        showLocalTab(controller.get());
        // recreate destroys the activity and builds a new one from its saved state, so the test
        // fetches the new instance from the controller.
        controller.recreate();
        AudioListActivity activity = controller.get();
        awaitLoad(activity);
        row(activity, R.id.folderRecyclerView, 0).performClick();

        // A folder opened after recreation must still be closed by back before the activity
        // finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.folderRecyclerView).getVisibility());
    }

    @Test
    public void noAudioShowsTheMessageAndBackControlCloses() throws Exception {
        // The store has no rows, so the local list shows txt_no_audio.
        AudioListActivity activity = start().get();
        awaitLoad(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_audio).getVisibility());

        // The layout's own back button closes the picker with RESULT_CANCELED, returning no pick.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
