/*
 * Reuses BackgroundFragment's grid with the colours array and the profile "Color". It paints each
 * cell with its colour and reports the hex in pick's third argument.
 */
package app.ui;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.SelectImageTwoActivity;

/**
 * The colours tab of the picker: a grid of plain colours (hex without '#').
 */
public class ColorFragment extends BackgroundFragment {

    public ColorFragment() {
        profile = "Color";
        items = R.array.background_colors;
    }

    @Override
    void showItem(ImageView view, String hex) {
        // A malformed entry makes parseColor throw IllegalArgumentException. "FF0000" becomes
        // "#FF0000" and paints red.
        view.setBackgroundColor(Color.parseColor("#" + hex));
    }

    @Override
    void pick(SelectImageTwoActivity picker, String hex) {
        picker.onBackgroundPicked(profile, "", hex);
    }
}
