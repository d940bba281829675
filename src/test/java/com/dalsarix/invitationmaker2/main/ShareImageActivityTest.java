/*
 * Robolectric tests drive ShareImageActivity through the intent extras uri, forImages and
 * fromEditor, then check what the screen shows and what it starts. Each test writes a small file
 * into the app's save directory with saved, opens the screen on that path with start, and uses
 * share to click the share button and take the send intent out of the chooser. setUp points the
 * ads.server property at a local address and empties FileProvider's cached roots before every
 * test, so each test's new storage root is used. tearDown removes the property again.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    /**
     * Four known bytes let the photo test check that the provider reports a size of 4 for the
     * shared file.
     */
    private final byte[] content = {1, 2, 3, 4};

    @Before
    public void setUp() throws Exception {
        // the more-apps area asks this machine (a closed port), never the code's placeholder host
        System.setProperty("ads.server", "http://127.0.0.1:9");
        // FileProvider keeps the storage root it first saw; each test here has a new one
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened by reflection and read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Removes the override so that test classes running later see no ads.server property.
        System.clearProperty("ads.server");
    }

    /**
     * Creates the save directory if it is absent, writes content into name inside it and returns
     * the file. Try-with-resources closes the stream before any activity reads the file.
     */
    private File saved(String name) throws Exception {
        File dir = AppUtils.getSaveDirectory();
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * setup takes the activity through create, start and resume before the test inspects it. A
     * null path puts a null uri extra.
     */
    private static ShareImageActivity start(String path, boolean forImages, boolean fromEditor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class);
        intent.putExtra("uri", path);
        intent.putExtra("fromEditor", fromEditor);
        intent.putExtra("forImages", forImages);
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    /** The ACTION_SEND inside the chooser that a tap on share starts (the interstitial has no fill). */
    private static Intent share(ShareImageActivity activity) {
        activity.findViewById(R.id.btn_share).performClick();
        // getNextStartedActivity hands back the oldest recorded intent and removes it, so each
        // call sees a new one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheSavedImageAndSharesItThroughTheFileProvider() throws Exception {
        File image = saved("Photo_1.png");
        ShareImageActivity activity = start(image.getPath(), true, true);
        // With fromEditor true, the latest dialog is the saved notice, and its txt_free text ends
        // with the file's full path.
        Dialog savedDialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) savedDialog.findViewById(R.id.txt_free)).getText().toString().endsWith(image.getPath()));
        savedDialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());

        Intent send = share(activity);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalsarix.invitationmaker2.provider", stream.getAuthority());
        // A query on the content URI with a null projection is answered by FileProvider with
        // DISPLAY_NAME and SIZE columns. A size of 4 shows that the URI resolved to the file that
        // saved wrote.
        try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(image.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(content.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aVideoPlaysInTheVideoViewAndIsSharedAsAVideo() throws Exception {
        File video = saved("Video_1.mp4");
        // forImages false selects the video branch, and with fromEditor false there is no saved
        // dialog to dismiss first.
        ShareImageActivity activity = start(video.getPath(), false, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());

        assertEquals("video/*", share(activity).getType());
    }

    @Test
    public void aMissingUriClosesTheScreen() {
        // A null uri makes the activity finish during setup and show the picUpImg string as a
        // toast.
        ShareImageActivity activity = start(null, true, false);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingExcellentOpensTheStorePageAndLaterVisitsShowMoreApps() throws Exception {
        File image = saved("Photo_1.png");
        ShareImageActivity activity = start(image.getPath(), true, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        activity.findViewById(R.id.lay_excellent).performClick();
        assertTrue(activity.findViewById(R.id.lay_UseExcellent).isShown());
        assertFalse(activity.findViewById(R.id.lay_UseBad).isShown());

        // After excellent is chosen, the store tab starts a view intent on the store page for this
        // package.
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());

        // A second activity in the same test reads the rating state left by the first one, so the
        // feedback block is gone and the more-apps area shows instead.
        ShareImageActivity next = start(image.getPath(), true, false);
        assertEquals(View.GONE, next.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.moreAppAdsrel).getVisibility());
    }
}
