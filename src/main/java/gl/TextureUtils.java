/*
 * A single static helper generates a texture name, binds it, sets linear filtering and edge
 * clamping, then uploads the bitmap as mip level 0.
 */
package gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps as GL textures in the GL context current on the calling thread.
 */
public class TextureUtils {

    /**
     * Returns the new texture's name; the bitmap is recycled once its pixels are uploaded.
     */
    public static int addBitmapTexture(Context context, Bitmap bitmap) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        // Linear filtering without mipmaps means only level 0 is ever uploaded.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Edge clamping lets bitmaps whose sides are not powers of two be sampled in OpenGL ES
        // 2.0, which does not allow repeat wrapping for them.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // After this call the caller's bitmap can no longer be used, and the new texture stays
        // bound to GL_TEXTURE_2D.
        bitmap.recycle();
        return names[0];
    }
}
