/*
 * Runs GalleryActivity under Robolectric against real files written to the public DCIM "Invitation
 * Maker" folder and to AppUtils.getSaveDirectory(). Page 0 lists pictures and page 1 lists videos.
 * Each test writes its files with save, builds the activity, and then calls grid, which waits
 * until that page's folder scan has produced either an adapter or its empty view. The tests check
 * three things: the picture order and the share intent a tap starts, a delete confirmed through
 * two dialogs, and that a row still fading out after its delete ignores taps.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Makes the folder when needed and an empty file, then sets the file's modification time,
     * which is what the newest-first order compares. If the file already exists it is kept and
     * only its time is reset.
     */
    private static File save(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** The grid of the page shown, once its folder scan has ended. */
    private static RecyclerView grid(GalleryActivity activity, int page) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.gallery_viewpager);
        // Passing false switches the page at once, with no scroll animation, so the page's child
        // view exists right away.
        pager.setCurrentItem(page, false);
        // Polls up to 300 times at 10 ms, about three seconds. Each round idles the main looper so
        // posted results run, and the sleep gives other threads time to finish.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = pager.getChildAt(page).findViewById(R.id.recycler_gallery);
            // A shown no_item view also counts as loaded, so an empty page returns its grid too,
            // without an adapter.
            if (grid.getAdapter() != null || pager.getChildAt(page).findViewById(R.id.no_item).isShown()) return grid;
            Thread.sleep(10);
        }
        throw new AssertionError("the gallery did not load");
    }

    @Test
    public void listsSavedPicturesNewestFirstAndATapOpensTheShareScreen() throws Exception {
        // Pictures come from both folders: Photo_1, Photo_2b, Photo_3 and Photo_2 make the
        // expected 4. Video_1.mp4 is newer, at 4,000,000 ms, but belongs to the video page, so
        // position 0 must be Photo_3 at 3,000,000. The 2,000,000 tie is not checked for order.
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Invitation Maker");
        save(dcim, "Photo_1.png", 1_000_000L);
        File newest = save(AppUtils.getSaveDirectory(), "Photo_3.jpg", 3_000_000L);
        save(AppUtils.getSaveDirectory(), "Photo_2.png", 2_000_000L);
        save(dcim, "Photo_2b.png", 2_000_000L);
        save(AppUtils.getSaveDirectory(), "Video_1.mp4", 4_000_000L);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        RecyclerView grid = grid(activity, 0);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Advances the looper clock two seconds so that delayed tasks posted while the grid loaded
        // have run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), started.getComponent().getClassName());
        // The "uri" extra carries a plain file path. The defaults passed to getBooleanExtra are
        // the opposite of the expected values, so a missing extra fails the test.
        assertEquals(newest.getPath(), started.getStringExtra("uri"));
        assertTrue(started.getBooleanExtra("forImages", false));
        assertFalse(started.getBooleanExtra("fromEditor", true));
    }

    @Test
    public void aConfirmedDeleteRemovesTheFileAndTheEmptyGallerySaysSo() throws Exception {
        File video = save(AppUtils.getSaveDirectory(), "Video_1.mp4", 1_000_000L);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Page 1 is the video page, so the one .mp4 is its only item.
        RecyclerView grid = grid(activity, 1);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A long press opens a menu dialog; its delete button opens a second dialog, and btn_yes
        // confirms there. Each step reads the newest dialog.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        assertFalse(video.exists());
        // The same adapter drops to zero items, and the page's no_item text switches to the video
        // wording.
        assertEquals(0, grid.getAdapter().getItemCount());
        TextView empty = ((ViewPager) activity.findViewById(R.id.gallery_viewpager)).getChildAt(1).findViewById(R.id.no_item);
        assertEquals(activity.getString(R.string.no_saved_videos), empty.getText().toString());
    }

    @Test
    public void aTapOnAPictureWhileItsDeleteFadesItOutOpensNothing() throws Exception {
        save(AppUtils.getSaveDirectory(), "Photo_1.png", 1_000_000L);
        File newest = save(AppUtils.getSaveDirectory(), "Photo_2.png", 2_000_000L);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = grid(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Keeps the row view from before the delete so it can be tapped after its item is gone.
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(newest.exists());

        // The next frame lays out the removal and the row starts fading out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // During the fade-out the row is still a child of the grid, so the click below reaches its
        // listener. The null started-activity shows that the listener ignores a removed item.
        assertEquals(grid, row.getParent());
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
