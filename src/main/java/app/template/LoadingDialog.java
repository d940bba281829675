/*
 * A dialog that shows a changeable message in its layout's txt_msg text view.
 */
package app.template;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalsarix.invitationmaker2.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Works only after setContentView(int) has run, since that override is what finds and stores
     * messageView.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        messageView = findViewById(R.id.txt_msg);
    }
}
