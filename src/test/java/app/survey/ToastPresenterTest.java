/*
 * Checks under Robolectric that ToastPresenter.showToast shows its message as a toast with the
 * long duration.
 */
package app.survey;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastPresenterTest {
    @Test
    public void showToastShowsTheMessageLong() {
        new ToastPresenter(RuntimeEnvironment.getApplication()).showToast("Thank you");
        // ShadowToast records each toast as it is shown, so the latest one is the toast this call
        // made.
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
