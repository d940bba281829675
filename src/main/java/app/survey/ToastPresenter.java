/*
 * Shows each message as a long toast in the given context. This must be called on a thread that
 * has a Looper.
 */
package app.survey;

import android.content.Context;
import android.widget.Toast;

public final class ToastPresenter implements ToastDisplay {

    public final Context context;

    public ToastPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
