/*
 * Draws a 400×400 GuidelineImageView into a bitmap with native graphics and samples one pixel on
 * its middle line. The pixel is black normally, red on the first draw after setHighlights(true,
 * false), and black again on the draw after that, so the highlight lasts one frame.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidelineImageViewTest {

    private int middleLinePixel(GuidelineImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Sampled at x 202, y 50, near the horizontal centre (200) of the 400-wide view.
        return bitmap.getPixel(202, 50);
    }

    @Test
    public void centredLayerTurnsTheMiddleLineRedForOneFrame() {
        GuidelineImageView view = new GuidelineImageView(RuntimeEnvironment.getApplication(), null);
        // Gives the parentless view its 400×400 bounds, which draw needs in order to place the
        // middle line.
        view.layout(0, 0, 400, 400);
        assertEquals(Color.BLACK, middleLinePixel(view));
        view.setHighlights(true, false);
        assertEquals(Color.RED, middleLinePixel(view));
        assertEquals(Color.BLACK, middleLinePixel(view));
    }
}
