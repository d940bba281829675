/*
 * Checks that FontAdapter builds one TextView cell for each name in fonts_array, each in a
 * typeface other than the default, with the selected cell in black and all others in white.
 */
package ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontAdapterTest {

    @Test
    public void everyFontOfTheArrayShowsInItsFontAndTheSelectedOneIsMarked() {
        Context context = RuntimeEnvironment.getApplication();
        String[] fonts = context.getResources().getStringArray(R.array.fonts_array);
        FontAdapter adapter = new FontAdapter(context, fonts);
        GridView grid = new GridView(context);
        // The selection is set before any cell is made, so cell 1 must come out black.
        adapter.setSelected(1);
        for (int i = 0; i < fonts.length; i++) {
            // A null convertView makes the adapter build every cell afresh.
            TextView cell = (TextView) adapter.getView(i, null, grid);
            assertEquals(fonts[i], adapter.getItem(i));
            // This only checks that some typeface other than the Typeface.DEFAULT instance was
            // set.
            assertNotSame(Typeface.DEFAULT, cell.getTypeface());
            assertEquals(i == 1 ? Color.BLACK : Color.WHITE, cell.getCurrentTextColor());
        }
        // Guards against an empty array, which would let the loop pass without checking anything.
        assertNotEquals(0, fonts.length);
    }
}
