/*
 * Checks under Robolectric that LoadingDialog.setMessage puts its text into the txt_msg view of
 * the simple_progress_dialog layout.
 */
package app.template;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void messageShowsInTheLayoutsTextView() {
        LoadingDialog dialog = new LoadingDialog(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Dialog);
        // The test sets the layout first, so that txt_msg exists and findViewById can find it
        // after setMessage.
        dialog.setContentView(R.layout.simple_progress_dialog);
        dialog.setMessage("(50%) Loading");
        assertEquals("(50%) Loading", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
    }
}
