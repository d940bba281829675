/*
 * Robolectric tests of StickerView that draw the view into a 200x200 bitmap and read its centre
 * pixel, so they check what is painted rather than what is stored. Native graphics mode makes
 * Robolectric render with the real Android graphics code, so the bitmap holds the drawn colours.
 * addPhotoSticker builds a parented view from a photo item, and centrePixel measures, lays out and
 * draws any view. Each test builds a view, changes it through its setters, then draws it again or
 * reads back its item.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /**
     * The views are built under AppTheme, so any theme attribute they look up resolves from the
     * app's style.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** A cropped red photo added as the editor's addStickerView does. */
    private StickerView addPhotoSticker() {
        // A solid 40x40 red photo is pure red at any scale, so an unfiltered draw gives exactly
        // Color.RED at the centre.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        StickerItem item = new StickerItem();
        item.setPosX(10);
        item.setPosY(20);
        item.setWidth(200);
        item.setHeight(200);
        item.setResId("");
        // The item carries the bitmap itself and no resource id; the second test expects
        // getComponentInfo to save this bitmap to a file.
        item.setBitmap(photo);
        item.setColorType("colored");
        item.setType("STICKER");
        // Full opacity and a hue of 1 are the starting values that the first test changes to 50.
        item.setStcOpacity(100);
        item.setStcHue(1);
        StickerView view = new StickerView(context);
        view.setComponentInfo(item);
        // Gives the view a RelativeLayout parent, as a layer in the editor's container has.
        new RelativeLayout(context).addView(view);
        return view;
    }

    /**
     * Lays the view out at exactly 200x200 and draws it into a new transparent bitmap; (100,100)
     * is its middle, and a spot the view does not paint reads as 0.
     */
    private int centrePixel(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 100);
    }

    @Test
    public void hueAndAlphaChangeTheDrawing() {
        StickerView view = addPhotoSticker();
        assertEquals(Color.RED, centrePixel(view));
        view.setHueProg(50);
        int shifted = centrePixel(view);
        // Progress 50 is expected to turn red towards cyan, with red under 100 and green and blue
        // over 100; exact values are not pinned.
        assertTrue(Color.red(shifted) < 100 && Color.green(shifted) > 100 && Color.blue(shifted) > 100);
        view.setAlphaProg(50);
        // Alpha progress 50 should give about half of 255, which is 127.5, so 128 with a delta of
        // 1 lets 127 to 129 pass.
        assertEquals(128, Color.alpha(centrePixel(view)), 1);
        // Both progress values are expected to be written back into the item, not only applied to
        // the drawing.
        assertEquals(50, view.getComponentInfo().getStcOpacity());
        assertEquals(50, view.getComponentInfo().getStcHue());
    }

    @Test
    public void savedPhotoStickerReloadsFromItsFile() {
        StickerView view = addPhotoSticker();
        // Rotation is set on the View itself, and getComponentInfo is expected to read it back as
        // 30.
        view.setRotation(30);
        StickerItem saved = view.getComponentInfo();
        assertTrue(new File(saved.getStkrPath()).exists());
        assertEquals(10f, saved.getPosX(), 0);
        assertEquals(30f, saved.getRotation(), 0);
        StickerView reloaded = new StickerView(context);
        // The reloaded view has no parent and is built only from the saved item, yet it must still
        // draw red.
        reloaded.setComponentInfo(saved);
        assertEquals(Color.RED, centrePixel(reloaded));
    }

    @Test
    public void colourStickerShowsItsColourAndWhiteStickerTakesTheChosenOne() {
        StickerItem item = new StickerItem();
        item.setWidth(200);
        item.setHeight(200);
        item.setResId("");
        item.setStkrPath("");
        item.setFieldFour("#00FF00");
        // A "white" item with #00FF00 in fieldFour and no resource or file is expected to paint
        // that green, and setColor is expected to replace it.
        item.setColorType("white");
        item.setStcOpacity(100);
        StickerView view = new StickerView(context);
        view.setComponentInfo(item);
        assertEquals(Color.GREEN, centrePixel(view));
        view.setColor(Color.BLUE);
        assertNotEquals(Color.GREEN, centrePixel(view));
        assertEquals(Color.BLUE, centrePixel(view));
    }
}
