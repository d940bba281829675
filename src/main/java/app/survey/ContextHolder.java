/*
 * Holds one process-wide weak reference to an Android Context, null until assigned.
 */
package app.survey;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class ContextHolder {
    public static WeakReference<Context> contextRef = null;

    static {
        new ContextHolder();
    }
}
