/*
 * Loads native-lib when the class is first used, then exposes its one native call returning a
 * named resource's bytes.
 */
package com.dalsarix.invitationmaker2.main;

import android.content.Context;

/**
 * The app's resource path: the bytes of the art stored under a name. Its native
 * side is a stand-in that returns the asset's bytes unchanged.
 */
public class JniUtils {

    static {
        System.loadLibrary("native-lib");
    }

    public static native byte[] decryptResourceJNI(Context context, String name);
}
