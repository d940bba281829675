/*
 * Drives RendererActivity, the video preview and save screen, under Robolectric. Each test adds a
 * template row to TemplateDatabase and opens the screen with the extras the editor sends. Setup
 * reports a GLES 2 device and makes every ShadowMediaPlayer a playable 60 s track, recorded in
 * players, so tests can tell which player is playing. A loaded preview is reached by dismissing or
 * pre-acknowledging the first-use notice and handing GLTextureView a SurfaceTexture, then polling
 * with waitFor, which idles the looper and sleeps between checks. Tests cover the track label and
 * list, the make-changes result, the watermark animation and its removal, and saving with and
 * without DeviceEncoder.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.invitationmaker2.DeviceEncoder;
import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.texture.GLTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.database.Template;
import app.database.TemplateDatabase;
import app.media.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RendererActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Iteration in playing() works on a snapshot, so a player created during the loop causes no
     * ConcurrentModificationException. Players are kept in creation order, so index 0 is the first
     * track.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Lets tests pause, stop and destroy the last started activity; each start call overwrites it.
     */
    private ActivityController<RendererActivity> controller;

    @Before
    public void deviceWithGlesTwoWhereTracksPlay() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0 through ActivityManager's device configuration.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Every data source gets a 60000 ms duration and no preparation delay, so any track path
        // or raw name can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Records each player as it is created; players is an instance field, so it starts empty
        // for every test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** As the editor's video save starts it (request 9583). */
    private RendererActivity start(String audio, boolean isRawFile, int animationType) {
        // Builds a square 720x720 colour template with no frame, overlay or image path, saved so
        // the activity can load it by id.
        Template t = new Template();
        t.setFrameName("");
        t.setRatio("1:1");
        t.setProfileType("Color");
        t.setSeekValue("0");
        t.setType("USER");
        t.setTempPath("");
        t.setTempColor("FFE082");
        t.setOverlayName("");
        t.setScreenWidth(720);
        t.setScreenHeight(720);
        // addTemplate returns the new row id as a long; it is narrowed to the int that the
        // templateId extra carries.
        int id = (int) TemplateDatabase.getInstance(context).addTemplate(t);
        // audioResId holds either a raw resource name with isRawFile true or a file path with
        // isRawFile false; showWithWatermark true keeps the watermark on the preview.
        Intent intent = new Intent(context, RendererActivity.class)
                .putExtra("templateId", id).putExtra("audioResId", audio)
                .putExtra("mAnimationType", animationType).putExtra("isRawFile", isRawFile)
                .putExtra("showWithWatermark", true).putExtra("loadUserFrame", false);
        // setup runs create, start and resume; the idle then lets posted startup work show either
        // the first-use notice or the loading dialog.
        controller = Robolectric.buildActivity(RendererActivity.class, intent).setup();
        RendererActivity activity = controller.get();
        idle();
        return activity;
    }

    /** The preview after its first-use notice, loaded: the host hands the texture view its surface. */
    private RendererActivity loaded(String audio, boolean isRawFile) {
        // Storing betaInstruction as true skips the first-use notice, which is the same effect
        // pressing its OK has in the first test.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("betaInstruction", true).commit();
        RendererActivity activity = start(audio, isRawFile, 2);
        GLTextureView view = activity.findViewById(R.id.textureView);
        // The test calls the listener the view registered, with a 720x720 surface matching the
        // template size, since nothing else supplies one here.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 720);
        // Loaded means the loading dialog has closed and some player is playing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && playing() != null);
        return activity;
    }

    /**
     * Returns the first playing player in creation order, or null when none is playing.
     */
    private MediaPlayer playing() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) return player;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsItsNoticeOnceReportsProgressThenPlaysTheTrackFromItsStart() {
        RendererActivity activity = start("celebrate", true, 2);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.beta_title), ((TextView) notice.findViewById(R.id.header)).getText().toString());
        // OK dismisses the notice and stores betaInstruction, so later openings skip it.
        notice.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("betaInstruction", false));

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        GLTextureView view = activity.findViewById(R.id.textureView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 720);
        waitFor(() -> !loading.isShowing() && playing() != null);

        // The loading message ends at 100% once initialization completes.
        assertEquals("(100%) " + context.getString(R.string.init_data), ((TextView) loading.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(1, players.size());
        // A position under 1000 ms shows the track started from its beginning.
        assertTrue(players.get(0).getCurrentPosition() < 1000);
        assertEquals("Celebrate", text(activity, R.id.txt_selected_tone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_rel).getVisibility());
    }

    @Test
    public void trackPickedFromTheListRestartsThePreviewWithItsLabelAndReplacesAFileTrack() {
        // Starts from a file track, so choosing a list entry must also switch isRawFile to true.
        RendererActivity activity = loaded("/storage/emulated/0/Music/party.mp3", false);
        MediaPlayer first = playing();
        activity.findViewById(R.id.selected_tone).performClick();
        RecyclerView list = activity.findViewById(R.id.audioRecyclerView);
        assertTrue(list.isShown());
        // The list is measured and laid out by hand so its view holders exist; without a layout
        // pass findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        // Position 2 is the Sunshine entry, whose raw name sunshine comes back as audioResId.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertFalse(list.isShown());
        assertEquals("Sunshine", text(activity, R.id.txt_selected_tone));
        // Picking stops the old player, and a second player starts after a new loading dialog, so
        // players then holds two.
        assertFalse(first.isPlaying());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing() && playing() != null);
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());

        // Make changes reports the newly chosen track, not the one the screen opened with.
        activity.findViewById(R.id.rel_make_changes).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isRawFile", false));
        assertEquals("sunshine", result.getStringExtra("audioResId"));
    }

    @Test
    public void makeChangesReturnsTheTemplateTrackAndStyle() {
        String song = "/storage/emulated/0/Music/party.mp3";
        // A local track is started with animation type 3 so the test can switch the style to 1 and
        // see the change in the result.
        RendererActivity activity = start(song, false, 3);
        // a local track is labelled with its file name; the style the editor asked is selected
        assertEquals("party.mp3", text(activity, R.id.txt_selected_tone));
        assertEquals(R.drawable.border_selected, shadowOf(activity.findViewById(R.id.rel_anim3).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.rel_anim1).performClick();
        activity.findViewById(R.id.rel_make_changes).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // oldTemplateId echoes the templateId the screen was opened with.
        assertEquals(activity.getIntent().getIntExtra("templateId", -1), result.getIntExtra("oldTemplateId", -1));
        assertFalse(result.getBooleanExtra("isRawFile", true));
        assertEquals(song, result.getStringExtra("audioResId"));
        assertEquals(1, result.getIntExtra("mAnimationType", 0));
    }

    /** Whether the watermark's logo fades in or out within 3 s. */
    private static boolean watermarkSwaps(Activity activity) {
        View logo = activity.findViewById(R.id.watermark_image);
        float alpha = logo.getAlpha();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (logo.getAlpha() != alpha) return true;
        }
        return false;
    }

    @Test
    public void theWatermarkStopsSwappingWhenTheScreenClosesOrItIsRemoved() {
        RendererActivity closed = loaded("celebrate", true);
        assertTrue(watermarkSwaps(closed));
        // The destroyed activity's views still exist, but their alpha must no longer change.
        controller.pause().stop().destroy();
        assertFalse(watermarkSwaps(closed));

        // A second loaded preview; controller now points at this one.
        RendererActivity activity = loaded("celebrate", true);
        // Tapping the watermark starts the premium screen; its RESULT_OK with from forWatermark is
        // fed back by hand, which must hide the watermark and stop the animation.
        activity.findViewById(R.id.watermark_rel).performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("from", "forWatermark"));
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_rel).getVisibility());
        assertFalse(watermarkSwaps(activity));
    }

    /** The preview of a local track, which the video takes as its sound. */
    private RendererActivity loadedWithLocalTrack() {
        // The file is not created; ShadowMediaExtractor is given one AAC stereo 44.1 kHz track
        // with 4096 bytes of data for this path, so the save can read audio from it.
        File song = new File(context.getFilesDir(), "party.mp3");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, Uri.parse(song.getPath()), null), format, new byte[4096]);
        return loaded(song.getPath(), false);
    }

    @Test
    public void saveWhoseEncoderStopsShowsTheErrorAndLeavesNoFile() {
        RendererActivity activity = loadedWithLocalTrack();
        // Without the DeviceEncoder shadow the save fails and must report save_err.
        activity.findViewById(R.id.rel_save_video).performClick();
        waitFor(() -> context.getString(R.string.save_err).equals(ShadowToast.getTextOfLatestToast()));
        // list returns null when the folder does not exist, which counts as zero files.
        String[] videos = AppUtils.getVideoDir().list();
        assertEquals(0, videos == null ? 0 : videos.length);
        // No share screen is started after a failed save.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DeviceEncoder.class)
    public void savedVideoOpensTheShareScreenWithItsPath() {
        RendererActivity activity = loadedWithLocalTrack();
        activity.findViewById(R.id.rel_save_video).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("uri"));
        assertEquals(AppUtils.getVideoDir(), video.getParentFile());
        // The saved file is named Video_ followed by digits and .mp4, and must not be empty.
        assertTrue(video.getName().matches("Video_\\d+\\.mp4") && video.length() > 0);
        // forImages false marks the share as a video.
        assertFalse(share.getBooleanExtra("forImages", true));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times, idling the looper and sleeping 25 ms of real time between checks,
     * about 10 s in all. A final idle and check after the loop fail with timed out if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ignored.
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
