/*
 * Builds a grid of sticker thumbnails for one category and sends each tap to the hosting activity.
 * Whether a tap counts as free or locked depends on the tapped position and on the purchase state.
 */
package app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalsarix.invitationmaker2.R;

import java.io.IOException;
import java.util.Arrays;

import app.media.AppUtils;

/**
 * One page of the editor's sticker panel: the stickers of the category named by the
 * "categoryName" argument, read through the app's resource path under "stickers/<category>/".
 * A tap hands the sticker to the hosting screen's StickerSelectionListener: onStickerSelected for a
 * free one, onLockedStickerSelected for one that ThumbnailAdapter shows locked. "shapes" stickers are
 * "white", so the editor recolours them; the others keep their colours.
 */
public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String category = getArguments().getString("categoryName");
        // Only the category named exactly "shapes" gets "white"; every other category, whatever
        // its case, gets "colored".
        final String colorType = category.equals("shapes") ? "white" : "colored";
        String[] files = new String[0];
        try {
            // If listing fails, files stays empty and the grid shows no stickers.
            files = getActivity().getAssets().list("stickers/" + category);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorting orders the stickers by file name, so a sticker's position, and with it whether
        // it is locked, does not depend on the order the asset list comes back in.
        Arrays.sort(files);
        final String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++)
            paths[i] = "stickers/" + category + "/" + files[i];
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_category, container, false);
        // The adapter and the click handler share the same paths array, so a grid position always
        // maps to the sticker shown there.
        grid.setAdapter(new ThumbnailAdapter(getActivity(), paths));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hosting activity must implement StickerSelectionListener, or this cast
                // throws ClassCastException. Positions 0 to 8, the first nine stickers, are always
                // free; from position 9 on, a sticker is locked until AppUtils reports a purchase.
                StickerSelectionListener host = (StickerSelectionListener) getActivity();
                // The same rule as ThumbnailAdapter's lock icon.
                if (position > 8 && !AppUtils.isPurchased(getActivity()))
                    host.onLockedStickerSelected(paths[position], colorType, "");
                else
                    host.onStickerSelected(paths[position], colorType, "");
            }
        });
        return grid;
    }
}
