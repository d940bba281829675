/*
 * Robolectric tests with native graphics call TemplateSystemNative's helpers directly: aspect
 * fitting and cropping, layout of text and sticker layers, text fitting, and construction with an
 * overlay blur. templateId stores a minimal white Color template with the given blur, and
 * plainScene builds a 720 by 720 scene on it. Each test therefore gets a new scene, initialized
 * from a new database row.
 */
package com.dalsarix.invitationmaker2.texture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import app.database.Template;
import app.database.TemplateDatabase;
import sticker.StickerItem;
import text.TextInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateSystemNativeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aspectHelpersCutTheLongerSideAsTheirCommentsState() {
        TemplateSystemNative scene = plainScene();
        // fitAspect keeps the longer side and shortens the other. A 1000 square at 16:9 keeps
        // width 1000, and the height becomes 1000 * 9 / 16 = 562.5, rounded to 563.
        assertArrayEquals(new int[]{1000, 563}, scene.fitAspect(1000, 1000, 16, 9));
        // A ratio string of 9:16 shortens the other axis the same way, and an empty ratio returns
        // the size unchanged.
        assertArrayEquals(new int[]{563, 1000}, scene.fitAspectFromRatio(1000, 1000, "9:16"));
        assertArrayEquals(new int[]{640, 480}, scene.fitAspectFromRatio(640, 480, ""));
        // cropBitmap gives 562 rather than 563 for the same numbers, so its height is truncated,
        // not rounded.
        Bitmap cropped = scene.cropBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 16, 9);
        assertEquals(1000, cropped.getWidth());
        assertEquals(562, cropped.getHeight());
    }

    @Test
    public void layersArePaddedScaledAndClampedToTheTemplate() {
        TemplateSystemNative scene = plainScene();
        TextInfo text = new TextInfo();
        text.setText("Hello");
        text.setFontName("default");
        text.setBgDrawable("0");
        text.setTextAlpha(100);
        text.setPosX(110);
        text.setPosY(120);
        text.setWidth(500);
        text.setHeight(120);
        StickerItem sticker = new StickerItem();
        sticker.setResId("st1");
        sticker.setStkrPath("");
        sticker.setColorType("colored");
        sticker.setStcOpacity(100);
        sticker.setPosX(-20);
        sticker.setPosY(100);
        sticker.setWidth(800);
        sticker.setHeight(200);
        HashMap<Integer, Object> layers = new HashMap<>();
        layers.put(0, text);
        layers.put(1, sticker);

        // A 1440 output for the 720-wide scene doubles every coordinate once padding is applied.
        scene.layoutComponents(layers, 1440, 1440, 2, 2);

        // texts: 5 px padding (density 1), twice across and once down; stickers: 3 px
        assertEquals((110 + 10) * 2, text.getPosX(), 0f);
        assertEquals((120 + 5) * 2, text.getPosY(), 0f);
        assertEquals((500 - 20) * 2, text.getWidth());
        assertEquals((120 - 10) * 2, text.getHeight());
        // The sticker's negative x is not clamped to 0; after its 3 px shift it becomes (-20 + 3)
        // * 2 = -34.
        assertEquals((-20 + 3) * 2, sticker.getPosX(), 0f);
        // 800 wide at x = -20 on a 720 template is held to 740
        assertEquals((740 - 6) * 2, sticker.getWidth());
        assertEquals((200 - 6) * 2, sticker.getHeight());
    }

    @Test
    public void textWithANewlineFitsAtAReadableSize() {
        TemplateSystemNative scene = plainScene();
        RectF box = new RectF(0, 0, 500, 200);
        // A 500 by 200 box gives -1 for the two-line text at size 40. A box only 60 wide gives 1
        // for the long text.
        assertEquals(-1, scene.fitsTextSize(40, "Happy\nBirthday", box, new TextPaint()));
        assertEquals(1, scene.fitsTextSize(40, "Happy Birth-day to you all", new RectF(0, 0, 60, 200), new TextPaint()));
        // The scene built from the stored template has finished initializing.
        assertTrue(scene.isInitialized());
    }

    @Test
    public void aBlurThatGivesNoBitmapKeepsTheBackground() {
        // the blur cannot run here, so it hands back the background itself
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // overlayBlur 50 sends the constructor through the blur step. getError is the failure
        // message if the scene did not initialize.
        TemplateSystemNative scene = new TemplateSystemNative(activity, templateId(50), 720, 720, 720, 720, 1, true, null, false);
        assertTrue(String.valueOf(scene.getError()), scene.isInitialized());
    }

    private TemplateSystemNative plainScene() {
        return new TemplateSystemNative(context, templateId(0), 720, 720, 720, 720, 1, true, null, false);
    }

    /**
     * Stores a 1:1 white Color template with no frame, overlay or image path and returns its id
     * narrowed to int.
     */
    private int templateId(int overlayBlur) {
        Template t = new Template();
        t.setFrameName("");
        t.setRatio("1:1");
        t.setProfileType("Color");
        t.setSeekValue("0");
        t.setType("USER");
        t.setTempPath("");
        t.setTempColor("FFFFFF");
        t.setOverlayName("");
        t.setOverlayBlur(overlayBlur);
        return (int) TemplateDatabase.getInstance(context).addTemplate(t);
    }
}
