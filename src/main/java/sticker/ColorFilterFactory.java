/*
 * createColorFilter turns a hue index into an angle, builds the hue-rotation colour matrix from
 * the angle's cosine and sine, and wraps it in a ColorMatrixColorFilter.
 */
package sticker;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The hue shift of a sticker's hue index, shared by the editor's StickerView and the renderer: the
 * index is a percentage of a full turn of the colour wheel (50 turns red into cyan).
 */
public class ColorFilterFactory {

    public static ColorFilter createColorFilter(int index) {
        // Index 50 gives 180 degrees, cos -1 and sin 0. Index 0 gives the identity matrix, and 100
        // comes round to it again.
        double angle = Math.toRadians(index * 3.6);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Rotation about the grey axis with the standard luminance weights.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // The alpha row is the identity and the offset column is zero, so only the RGB channels
        // are mixed and nothing is added to them.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * -0.283f, 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
