/*
 * Drives PosterActivity, the editor, under Robolectric with native graphics on a fixed 360×640 dp
 * xhdpi screen. It opens the editor either on a plain colour, as the background picker does, or on
 * a stored template, as the template browser does. Layers are children of txt_stkr_rel in the
 * order they were added, so most checks count or index those children. The helpers wait on the
 * main looper for loading to end, add text through a real TextActivity whose result is handed
 * back, add stickers from the panel's grid, and send raw touch events. The tests cover template
 * loading, the watermark's lifetime, blur, colours, premium stickers, cropped photos, duplicate
 * and delete, the layer panel, the eyedropper, and both save paths.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.dalsarix.invitationmaker2.R;
import com.msl.textmodule.TextActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import adserver.AdServerRule;
import app.database.Template;
import app.database.TemplateDatabase;
import sticker.StickerItem;
import sticker.StickerView;
import text.TextStickerView;
import uz.shift.colorpicker.LineColorPicker;

/**
 * The editor's jobs as the pickers and the template browser start it and as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PosterActivityTest {
    @Rule
    public AdServerRule adServer = new AdServerRule();

    /**
     * Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round. The final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The editor as the background picker opens it on a plain colour. */
    private static ActivityController<PosterActivity> colourEditor(String hex) throws InterruptedException {
        // The extras the background picker sends for a colour: loadUserFrame, ratio "1:1", an
        // empty resourceName, profile "Color", and hex, which callers pass without a leading "#".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class)
                .putExtra("loadUserFrame", true).putExtra("ratio", "1:1").putExtra("resourceName", "")
                .putExtra("profile", "Color").putExtra("hex", hex);
        ActivityController<PosterActivity> controller = Robolectric.buildActivity(PosterActivity.class, intent).setup();
        PosterActivity editor = controller.get();
        // Ready once main_rel has been laid out with a width and a dialog has been shown and then
        // dismissed.
        waitFor(() -> editor.findViewById(R.id.main_rel).getWidth() > 0 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    private static PosterActivity onColour(String hex) throws InterruptedException {
        return colourEditor(hex).get();
    }

    /** The watermark text's alpha every quarter second for three seconds, as many different values as seen. */
    private static int watermarkAlphas(View text) {
        Set<Float> alphas = new HashSet<>();
        // 12 samples at 250 ms cover three seconds. More than one distinct alpha means the text is
        // animating; exactly one means it has stopped.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            alphas.add(text.getAlpha());
        }
        return alphas.size();
    }

    /** The editor as the template browser opens a template. */
    private static PosterActivity onTemplate(int id) throws InterruptedException {
        // The extras the template browser sends: the database id and Temp_Type "MY_TEMP".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class)
                .putExtra("templateId", id).putExtra("Temp_Type", "MY_TEMP");
        PosterActivity editor = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // Waits for the editor's loadingDialog field to be set and then hidden again, which marks
        // the end of template loading.
        waitFor(() -> editor.loadingDialog != null && !editor.loadingDialog.isShowing());
        return editor;
    }

    private static ViewGroup layers(Activity editor) {
        return editor.findViewById(R.id.txt_stkr_rel);
    }

    /** Add text, type the words in TextActivity, tap done: its result comes back as request 908. */
    private static TextStickerView addText(PosterActivity editor, String words) {
        editor.findViewById(R.id.add_text).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(908, request.requestCode);
        // Builds a real TextActivity from the requested intent so that its own done handler
        // produces the result code and data.
        TextActivity textScreen = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) textScreen.findViewById(R.id.text_field)).setText(words);
        textScreen.findViewById(R.id.text_done).performClick();
        // Hands TextActivity's result back to the editor as if the user had returned to it. The
        // new text is the last layer.
        shadowOf(editor).receiveResult(request.intent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        ViewGroup layers = layers(editor);
        return (TextStickerView) layers.getChildAt(layers.getChildCount() - 1);
    }

    /** Add sticker, then a tap on the item at this position of the panel's first category. */
    private static GridView addSticker(PosterActivity editor, int position) throws InterruptedException {
        editor.findViewById(R.id.add_sticker).performClick();
        ViewPager pager = editor.findViewById(R.id.imageviewPager);
        // The sticker pager creates its pages asynchronously; page 0 is the first category's
        // GridView.
        waitFor(() -> pager.getChildCount() > 0);
        GridView grid = (GridView) pager.getChildAt(0);
        // A null view is passed, with the position used as both position and id.
        grid.performItemClick(null, position, position);
        return grid;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void savedTemplateOpensWithItsLayersInOrderAndPlace() throws Exception {
        Template birthday = null;
        // Finds the preloaded BIRTHDAY template whose frame is bg1; its three layers must load in
        // the stored order text, sticker, text.
        for (Template t : TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).getTemplatesByType("BIRTHDAY"))
            if (t.getFrameName().equals("bg1"))
                birthday = t;
        PosterActivity editor = onTemplate(birthday.getId());
        ViewGroup layers = layers(editor);
        assertEquals(3, layers.getChildCount());
        TextStickerView title = (TextStickerView) layers.getChildAt(0);
        assertEquals("Happy Birthday", title.getTextInfo().getText());
        // The stored position 110, 120 must survive loading to within one pixel.
        assertEquals(110f, title.getX(), 1f);
        assertEquals(120f, title.getY(), 1f);
        assertEquals("st1", ((StickerView) layers.getChildAt(1)).getComponentInfo().getResId());
        assertEquals("Join us for cake", ((TextStickerView) layers.getChildAt(2)).getTextInfo().getText());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.trans_img).getVisibility());
    }

    @Test
    public void templateWhosePhotoIsGoneOpensWithTheErrorDialogAndNoLoadingDialog() throws Exception {
        Template photo = new Template();
        photo.setThumbUri("");
        photo.setFrameName("");
        photo.setRatio("");
        photo.setProfileType("Temp_Path");
        photo.setSeekValue("90");
        photo.setType("USER");
        // The photo path points at a file under filesDir that this test never writes. Every other
        // field is empty or a plain value, so only the Temp_Path profile matters.
        photo.setTempPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "category1/temp_1.png").getPath());
        photo.setTempColor("");
        photo.setOverlayName("");
        photo.setFreePaid("Free");
        int id = (int) TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).addTemplate(photo);
        onTemplate(id);
        // Opening must end with the error dialog that has the btn_conti button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_conti) != null);
    }

    @Test
    public void watermarkSwapStopsWhenTheEditorIsDestroyed() throws Exception {
        ActivityController<PosterActivity> controller = colourEditor("FFFFFF");
        View text = controller.get().findViewById(R.id.watermark_text);
        // While the editor lives, the watermark's alpha keeps changing.
        assertTrue(watermarkAlphas(text) > 1);
        controller.pause().stop().destroy();
        // After destroy the alpha stays at one value, so the swap no longer runs.
        assertEquals(1, watermarkAlphas(text));
    }

    @Test
    public void blurSetBackToNoneStaysHiddenAfterTheTilesChange() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        SeekBar blur = editor.findViewById(R.id.seek_blur);
        // Moving blur to 100 and back to 0 turns blur off again.
        blur.setProgress(100);
        blur.setProgress(0);
        // Releasing the tiles seek bar re-applies the background, and the blur view must stay
        // hidden.
        editor.onStopTrackingTouch(editor.findViewById(R.id.seek_tailys));
        assertEquals(View.GONE, editor.findViewById(R.id.background_blur).getVisibility());
    }

    @Test
    public void textFromTheTextScreenIsAddedAndColouredFromThePanel() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        TextStickerView text = addText(editor, "Party at eight");
        assertEquals(1, layers(editor).getChildCount());
        assertEquals("Party at eight", text.getTextInfo().getText());
        // A newly added text starts selected, with its border shown.
        assertTrue(text.getBorderVisibility());

        editor.findViewById(R.id.lay_colors).performClick();
        LineColorPicker picker = editor.findViewById(R.id.picker);
        // The picker gets explicit 290×40 bounds so that a touch can be mapped to a colour. An up
        // event at x 255 falls on the colour expected as 0xFFFF6666.
        picker.layout(0, 0, 290, 40);
        touch(picker, MotionEvent.ACTION_UP, 255, 20);
        assertEquals(0xFFFF6666, text.getTextColor());
    }

    @Test
    public void freeStickerIsAddedAndLockedOneWaitsForPremium() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        GridView grid = addSticker(editor, 0);
        assertEquals(1, layers(editor).getChildCount());
        // Grid position 0 is free, so the tap adds stickers/birth/01.png at once.
        assertEquals("stickers/birth/01.png", ((StickerView) layers(editor).getChildAt(0)).getComponentInfo().getResId());

        editor.findViewById(R.id.add_sticker).performClick();
        // Position 9 is locked: instead of a layer, PremiumActivity starts with rewardedDialog
        // "forSticker".
        grid.performItemClick(null, 9, 9);
        ShadowActivity.IntentForResult premium = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals("forSticker", premium.intent.getStringExtra("rewardedDialog"));
        assertEquals(1, layers(editor).getChildCount());
        // A "noThanks" result adds nothing. A "purchase" result from "forSticker" then adds the
        // held sticker, file 10, for position 9.
        shadowOf(editor).receiveResult(premium.intent, Activity.RESULT_OK, new Intent().putExtra("value", "noThanks"));
        assertEquals(1, layers(editor).getChildCount());
        shadowOf(editor).receiveResult(premium.intent, Activity.RESULT_OK,
                new Intent().putExtra("value", "purchase").putExtra("from", "forSticker"));
        assertEquals(2, layers(editor).getChildCount());
        assertEquals("stickers/birth/10.png", ((StickerView) layers(editor).getChildAt(1)).getComponentInfo().getResId());
    }

    @Test
    public void galleryPhotoIsCroppedAndAddedAsASticker() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        editor.findViewById(R.id.user_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(907, gallery.requestCode);
        // A 400×300 red PNG is served through the content resolver for a media URI and returned as
        // the gallery result for request 907.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/3");
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent crop = shadowOf(editor).getNextStartedActivity();
        // The crop screen is told the image is for a sticker. Choosing square and done adds one
        // sticker layer whose image file exists on disk.
        assertEquals("sticker", crop.getStringExtra("value"));
        CropActivityTwo cropper = Robolectric.buildActivity(CropActivityTwo.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.square).performClick();
        cropper.findViewById(R.id.done).performClick();
        assertEquals(1, layers(editor).getChildCount());
        StickerItem sticker = ((StickerView) layers(editor).getChildAt(0)).getComponentInfo();
        assertTrue(new File(sticker.getStkrPath()).exists());
    }

    @Test
    public void duplicateAddsALayerAndDeleteRemovesIt() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        addText(editor, "Twice");
        // Duplicating the selected text adds a copy as the second layer, with the same words, and
        // makes the copy the selected one.
        editor.findViewById(R.id.lay_dupliText).performClick();
        ViewGroup layers = layers(editor);
        assertEquals(2, layers.getChildCount());
        TextStickerView copy = (TextStickerView) layers.getChildAt(1);
        assertEquals("Twice", copy.getTextInfo().getText());
        assertTrue(copy.getBorderVisibility());

        String delete = editor.getString(R.string.layer_delete);
        // The copy's delete control is found by its layer_delete content description; clicking it
        // leaves one layer.
        for (int i = 0; i < copy.getChildCount(); i++)
            if (delete.equals(copy.getChildAt(i).getContentDescription()))
                copy.getChildAt(i).performClick();
        assertEquals(1, layers.getChildCount());
    }

    @Test
    public void textScreenAndBackgroundPickerMayReturnOkWithoutAnIntent() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        addText(editor, "One");
        editor.findViewById(R.id.lay_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        // An OK result with no intent from the edit screen must leave the editor usable, so
        // another text can still be added.
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null);
        addText(editor, "Two");
        assertEquals(2, layers(editor).getChildCount());

        editor.findViewById(R.id.select_backgnd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The background picker uses request code 4. An OK result with no intent there leaves both
        // layers in place.
        assertEquals(4, picker.requestCode);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals(2, layers(editor).getChildCount());
    }

    @Test
    public void layerPanelSelectsTheTappedLayerAndCloses() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        TextStickerView first = addText(editor, "First");
        addText(editor, "Second");
        editor.findViewById(R.id.btn_layControls).performClick();
        View container = editor.findViewById(R.id.lay_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        ViewGroup rows = editor.findViewById(R.id.layer_rows);
        // One row per layer. Rows run newest first, so row 1 is the first text; tapping it selects
        // that text and closes the panel.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertTrue(first.getBorderVisibility());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_layControls).getVisibility());
    }

    @Test
    public void eyedropperColourReachesTheSelectedText() throws Exception {
        PosterActivity editor = onColour("2196F3");
        TextStickerView text = addText(editor, "Blue");
        editor.findViewById(R.id.lay_colors).performClick();
        editor.findViewById(R.id.btn_piclColor).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // The eyedropper is told the colour is for text.
        assertEquals("txtColor", pick.getStringExtra("way"));
        PickColorImageActivity dropper = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        ImageView snapshot = dropper.findViewById(R.id.img_base);
        // Touching at 5, 5 on the snapshot picks the 2196F3 background, and done applies it to the
        // text, which stays selected.
        touch(snapshot, MotionEvent.ACTION_DOWN, 5, 5);
        dropper.findViewById(R.id.img_done).performClick();
        assertEquals(0xFF2196F3, text.getTextColor());
        assertTrue(text.getBorderVisibility());
    }

    @Test
    public void savedAsTemplateReopensWithTheSameLayers() throws Exception {
        PosterActivity editor = onColour("FFEB3B");
        addText(editor, "Keep me");
        addSticker(editor, 0);
        // Done opens the save dialog; btn_template saves a template, and the test waits until the
        // newest dialog contains a heater view.
        editor.findViewById(R.id.btn_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_template).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.heater) != null);

        // Exactly one USER template is stored, with profile "Color" and a thumbnail file that
        // exists. Reopening it gives the text and sticker back in their order.
        List<Template> mine = TemplateDatabase.getInstance(editor).getTemplatesByType("USER");
        assertEquals(1, mine.size());
        assertEquals("Color", mine.get(0).getProfileType());
        assertTrue(new File(mine.get(0).getThumbUri()).exists());
        PosterActivity reopened = onTemplate(mine.get(0).getId());
        assertEquals(2, layers(reopened).getChildCount());
        assertEquals("Keep me", ((TextStickerView) layers(reopened).getChildAt(0)).getTextInfo().getText());
        assertEquals("stickers/birth/01.png", ((StickerView) layers(reopened).getChildAt(1)).getComponentInfo().getResId());
    }

    @Test
    public void savedAsImageWritesAPngAndOpensTheShareScreen() throws Exception {
        PosterActivity editor = onColour("FFFFFF");
        addText(editor, "Picture");
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        // Records the decor view's child count so that an ad view added on top can be detected.
        int children = decor.getChildCount();
        // Peeking does not consume the started intent, so it is still there to read after the
        // wait.
        BooleanSupplier shared = () -> ShareImageActivity.class.getName().equals(
                shadowOf(editor).peekNextStartedActivity().getComponent().getClassName());
        editor.findViewById(R.id.btn_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image).performClick();
        // The house ad from the stand-in ad server may come first: back closes it.
        waitFor(() -> shared.getAsBoolean() || decor.getChildCount() > children);
        if (!shared.getAsBoolean())
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(shared);
        Intent share = shadowOf(editor).getNextStartedActivity();
        // The "uri" extra is a plain path to a non-empty .png file.
        File png = new File(share.getStringExtra("uri"));
        assertTrue(png.getName().endsWith(".png"));
        assertTrue(png.length() > 0);
    }
}
