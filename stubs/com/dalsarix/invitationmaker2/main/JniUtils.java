package com.dalsarix.invitationmaker2.main;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for JniUtils and the native library behind it, which hides the app's art
 * (DECISIONS.md §4, §5). It decodes nothing: decryptResourceJNI returns the bytes of the asset
 * stored under the requested name unchanged; a missing asset throws.
 */
public class JniUtils {

    public static byte[] decryptResourceJNI(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
