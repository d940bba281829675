/*
 * Robolectric tests drive TextActivity with the extras the poster editor sends. editorBundle
 * builds position, size, font, colours, background and rotation; start launches the activity with
 * them; and confirm types into the field, taps done and returns the result extras. The tests check
 * that done returns RESULT_OK with the typed text and every other value unchanged, that an edit
 * shows the given text, colour and gravity, and that both back paths cancel without a result
 * intent.
 */
package com.msl.textmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** The extras PosterActivity passes (openTextEditor / editSelectedText). */
    private static Bundle editorBundle(String text) {
        Bundle bundle = new Bundle();
        // X, Y and rotation go in as floats and the rest as ints or strings. The result check
        // compares boxed values, so each type has to come back unchanged.
        bundle.putFloat("X", 330f);
        bundle.putFloat("Y", 465f);
        bundle.putInt("wi", 420);
        bundle.putInt("he", 420);
        bundle.putString("text", text);
        bundle.putString("fontName", "default");
        bundle.putInt("tColor", 0xFF112233);
        bundle.putInt("tAlpha", 80);
        bundle.putInt("shadowColor", 0xFF7641B6);
        bundle.putInt("shadowProg", 3);
        bundle.putString("bgDrawable", "btxt2");
        bundle.putInt("bgColor", 0xFF00FF00);
        bundle.putInt("bgAlpha", 200);
        bundle.putFloat("rotation", 15f);
        return bundle;
    }

    private static TextActivity start(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    private static Bundle confirm(TextActivity activity, String typed) {
        ((EditText) activity.findViewById(R.id.text_field)).setText(typed);
        activity.findViewById(R.id.text_done).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getExtras();
    }

    @Test
    public void typedNewTextComesBackWithTheGivenPositionAndColour() {
        Bundle given = editorBundle("");
        // With view set and the text empty, the field opens empty.
        given.putString("view", "mosaic");
        TextActivity activity = start(given);
        assertEquals("", ((EditText) activity.findViewById(R.id.text_field)).getText().toString());

        Bundle result = confirm(activity, "Happy birthday");
        assertEquals("Happy birthday", result.getString("text"));
        // assertEquals on boxed values fails if a float comes back as an int or the other way
        // round. The key is the failure message.
        for (String key : new String[]{"X", "Y", "wi", "he", "fontName", "tColor", "tAlpha", "shadowColor",
                "shadowProg", "bgDrawable", "bgColor", "bgAlpha", "rotation"}) {
            assertEquals(key, given.get(key), result.get(key));
        }
    }

    @Test
    public void editShowsTheGivenValuesAndKeepsFontAndGravity() {
        Bundle given = editorBundle("Join us");
        given.putString("gravity", "R");
        given.putString("fontName", "fonts/missing.ttf"); // no such asset: the field keeps the system font
        TextActivity activity = start(given);
        EditText field = (EditText) activity.findViewById(R.id.text_field);
        assertEquals("Join us", field.getText().toString());
        assertEquals(0xFF112233, field.getCurrentTextColor());
        // Gravity R shows as right-aligned text; the mask ignores any vertical gravity bits.
        assertEquals(Gravity.RIGHT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        Bundle result = confirm(activity, "Join us at six");
        assertEquals("Join us at six", result.getString("text"));
        // The missing font name is returned as given, even though the field fell back to the
        // system font.
        assertEquals("fonts/missing.ttf", result.getString("fontName"));
        assertEquals("R", result.getString("gravity"));
        assertEquals(15f, result.getFloat("rotation"), 0f);
    }

    @Test
    public void backKeyAndBackControlCancel() {
        TextActivity byKey = start(editorBundle("Party"));
        // The back dispatcher path must cancel just as the on-screen control does.
        byKey.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(byKey.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(byKey).getResultCode());

        TextActivity byControl = start(editorBundle("Party"));
        ((EditText) byControl.findViewById(R.id.text_field)).setText("Changed");
        byControl.findViewById(R.id.text_back).performClick();
        assertTrue(byControl.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(byControl).getResultCode());
        assertEquals(null, shadowOf(byControl).getResultIntent());
    }
}
