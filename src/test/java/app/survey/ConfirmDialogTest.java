/*
 * Opens the confirm dialog twice on one activity and clicks "Yes", then "No". It checks that each
 * click closes the dialog and runs only its own callback, in that order.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * Shared by both clicks in the one test, so the second assertion sees both entries.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * Searches the view tree depth first for a TextView whose text matches exactly. Returns the
     * first match, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void openAndClick(ConfirmDialog confirm, String button) {
        // The callbacks are Kotlin function types, so each lambda must return Unit.INSTANCE.
        confirm.openSurvey("Title", "Message", "No", "Yes", () -> { ran.add("no"); return kotlin.Unit.INSTANCE; },
                () -> { ran.add("yes"); return kotlin.Unit.INSTANCE; });
        find(confirm.dialog.getWindow().getDecorView(), button).performClick();
        assertFalse(confirm.dialog.isShowing());
    }

    @Test
    public void eachButtonDismissesTheDialogAndRunsItsCallback() {
        // The same ConfirmDialog is reused for the second open.
        ConfirmDialog confirm = new ConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
        openAndClick(confirm, "Yes");
        assertEquals(List.of("yes"), ran);
        openAndClick(confirm, "No");
        assertEquals(List.of("yes", "no"), ran);
    }
}
