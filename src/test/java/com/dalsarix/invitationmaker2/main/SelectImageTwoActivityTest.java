/*
 * Exercises SelectImageTwoActivity, which picks a ratio and then a background, texture, colour or
 * own photo, under native graphics with an AdServerRule. Opened from home, a pick starts
 * PosterActivity and finishes the picker. Opened with startActivityForResult and request 4, a pick
 * finishes with a result instead. Helpers tap a ratio, switch tabs through the tab strip and click
 * a grid item in that tab's pager fragment, then read the profile, ratio, resourceName and hex
 * extras. Later tests follow a result into PosterActivity's canvas, and a gallery photo through
 * CropActivityTwo.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dalsarix.invitationmaker2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import adserver.AdServerRule;
import ui.adapters.MainPagerAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageTwoActivityTest {
    /**
     * Applied by JUnit around every test in this class.
     */
    @Rule
    public final AdServerRule adServer = new AdServerRule();

    /** The picker as the home screen's poster button starts it. */
    private static SelectImageTwoActivity fromHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class);
        return Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().get();
    }

    /** The picker as `caller` starts it for request 4. */
    private static ShadowActivity.IntentForResult request4(Activity caller) {
        // Takes the next startActivityForResult intent from the caller's queue and checks that it
        // targets the picker with request code 4.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertEquals(SelectImageTwoActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private static SelectImageTwoActivity forResult(Activity caller, Intent request) {
        // setCallingActivity runs after setup, so only code that reads the calling activity later,
        // such as at a pick, sees the caller.
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class, request).setup().get();
        shadowOf(picker).setCallingActivity(caller.getComponentName());
        return picker;
    }

    private static void showTab(SelectImageTwoActivity picker, int tab) {
        // The first child of picker_tabs holds the title views in tab order, so its child at index
        // tab is that tab's title.
        ViewGroup titles = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.picker_tabs)).getChildAt(0);
        titles.getChildAt(tab).performClick();
        // The idle lets the pager switch and any fragment creation finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a ratio, then item `position` of tab `tab`. */
    private static void pick(SelectImageTwoActivity picker, int ratioId, int tab, int position) {
        picker.findViewById(ratioId).performClick();
        showTab(picker, tab);
        ViewPager pager = picker.findViewById(R.id.picker_pager);
        // The fragment's root view for that tab is expected to be the GridView.
        GridView grid = (GridView) ((MainPagerAdapter) pager.getAdapter()).getFragment(tab).getView();
        // Builds the item view fresh and passes position as the id, which calls the grid's item
        // click listener as a tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Fields a pick does not use are expected as empty strings, not null: hex is empty for a
     * background and resourceName is empty for a colour.
     */
    private static void assertPick(Intent pick, String profile, String ratio, String resourceName, String hex) {
        assertEquals(profile, pick.getStringExtra("profile"));
        assertEquals(ratio, pick.getStringExtra("ratio"));
        assertEquals(resourceName, pick.getStringExtra("resourceName"));
        assertEquals(hex, pick.getStringExtra("hex"));
    }

    private static void assertEditorOpened(Intent intent) {
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("loadUserFrame", false));
    }

    /** The editor's canvas shows one colour in the given aspect (width / height). */
    private static void assertBackground(PosterActivity editor, int color, float aspect) {
        shadowOf(Looper.getMainLooper()).idle();
        ImageView background = editor.findViewById(R.id.background_img);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(aspect, shown.getWidth() / (float) shown.getHeight(), 0.02f);
    }

    @Test
    public void colourPickWithSquareRatioOpensTheEditor() {
        SelectImageTwoActivity picker = fromHome();
        // 16:9 is tapped first and 1:1 inside pick, so the ratio sent must be the last one tapped.
        picker.findViewById(R.id.ratio_16_9).performClick();
        pick(picker, R.id.ratio_1_1, 3, 2);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEditorOpened(editor);
        assertPick(editor, "Color", "1:1", "", "F44336");
        // Started from home, the picker finishes once the editor is open.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPickAfterARotationReachesTheTabTheUserSees() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class);
        // recreate rebuilds the activity and its fragments as after a rotation; the pick must
        // still reach the fragment of the tab on screen.
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().recreate().get();
        pick(picker, R.id.ratio_1_1, 0, 1);
        assertPick(shadowOf(picker).getNextStartedActivity(), "Background", "1:1", "bg2", "");
    }

    @Test
    public void backgroundAndTexturePicksReturnTheirNamesForRequest4() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity takes the editor's place and starts the picker for request 4.
        editor.startActivityForResult(new Intent(editor, SelectImageTwoActivity.class), 4);
        SelectImageTwoActivity picker = forResult(editor, request4(editor).intent);
        pick(picker, R.id.ratio_9_16, 0, 2);
        // For a result, the picker finishes with RESULT_OK and the pick extras instead of starting
        // the editor.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertPick(shadowOf(picker).getResultIntent(), "Background", "9:16", "bg3", "");

        editor.startActivityForResult(new Intent(editor, SelectImageTwoActivity.class), 4);
        picker = forResult(editor, request4(editor).intent);
        // Resource names follow position plus one, e.g. position 1 of the texture tab gives tex2
        // and position 2 of the background tab gives bg3.
        pick(picker, R.id.ratio_4_3, 1, 1);
        assertPick(shadowOf(picker).getResultIntent(), "Texture", "4:3", "tex2", "");
    }

    @Test
    public void editorOpensOnAPickedBackgroundAndTakesAColourFromRequest4() {
        SelectImageTwoActivity picker = fromHome();
        pick(picker, R.id.ratio_1_1, 0, 0);
        Intent start = shadowOf(picker).getNextStartedActivity();
        assertEditorOpened(start);
        assertPick(start, "Background", "1:1", "bg1", "");
        // The editor is built from the exact intent the picker started.
        PosterActivity editor = Robolectric.buildActivity(PosterActivity.class, start).setup().get();
        assertBackground(editor, 0xFFF8BBD0, 1f);

        // The editor's select_backgnd button starts the picker for request 4; the picker's result
        // is then handed back by hand with receiveResult.
        editor.findViewById(R.id.select_backgnd).performClick();
        ShadowActivity.IntentForResult request = request4(editor);
        picker = forResult(editor, request.intent);
        pick(picker, R.id.ratio_16_9, 3, 6);
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The canvas must switch to the picked colour and to a 16:9 shape.
        assertBackground(editor, 0xFF2196F3, 16f / 9);
    }

    @Test
    public void ownPhotoCroppedSquareOpensTheEditorOnTheCrop() throws Exception {
        SelectImageTwoActivity picker = fromHome();
        // Tab 2 holds the own-photo button, which starts a chooser for a gallery pick.
        showTab(picker, 2);
        picker.findViewById(R.id.btn_pick_image).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        // A 400x300 blue PNG is registered under a content URI, so the picker's content resolver
        // reads it like a gallery image.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The decoded photo is kept in the static selectedBitmap at its full 400 px width.
        assertEquals(400, SelectImageTwoActivity.selectedBitmap.getWidth());

        // The picker then starts CropActivityTwo for a result, with value image.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("image", crop.intent.getStringExtra("value"));
        CropActivityTwo cropper = Robolectric.buildActivity(CropActivityTwo.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.square).performClick();
        cropper.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cropped = CropActivityTwo.croppedBitmap;
        // A square crop may differ by up to one pixel between width and height, and keeps the
        // photo's blue.
        assertEquals(cropped.getWidth(), cropped.getHeight(), 1);
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));

        // A null result intent is enough for the picker to open the editor, with ratio set to
        // cropImg rather than a numeric ratio.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEditorOpened(editor);
        assertEquals("cropImg", editor.getStringExtra("ratio"));
    }
}
