/*
 * Grid fragment whose profile and items fields decide what it lists and how a tap is reported.
 * Subclasses change both fields in their constructor and override showItem and pick. onCreateView
 * reads the string array named by items and builds an adapter that reuses item views and fills
 * each one through showItem. It sends taps through pick to the hosting SelectImageTwoActivity.
 * Here each name is loaded with Glide from what JniUtils.decryptResourceJNI returns for it.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.JniUtils;
import com.dalsarix.invitationmaker2.main.SelectImageTwoActivity;

/**
 * The backgrounds tab of the picker: a grid of the background art, each read through the app's
 * resource path under its name; a tap hands the name to the picker.
 */
public class BackgroundFragment extends Fragment {
    /** The profile PosterActivity loads a pick by, and the names (or colours) the grid shows. */
    String profile = "Background";
    /**
     * Read in onCreateView, so a subclass must set it before the view is created, as ColorFragment
     * does in its constructor.
     */
    int items = R.array.background_names;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_picker_grid, container, false);
        // The array is read once per view creation. The adapter and the click listener both index
        // into it by position.
        final String[] names = getResources().getStringArray(items);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view keeps what an earlier item set, so showItem must overwrite it.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_picker, parent, false);
                }
                showItem((ImageView) view, names[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast needs the host to be SelectImageTwoActivity. Any other activity throws
                // ClassCastException here.
                pick((SelectImageTwoActivity) getActivity(), names[position]);
            }
        });
        return grid;
    }

    void showItem(ImageView view, String name) {
        // centerCrop fills the cell and cuts off what falls outside it.
        Glide.with(getActivity()).load(JniUtils.decryptResourceJNI(getActivity(), name)).centerCrop().into(view);
    }

    void pick(SelectImageTwoActivity picker, String name) {
        // The colour argument is left empty here. ColorFragment does the opposite and passes an
        // empty name with the hex.
        picker.onBackgroundPicked(profile, name, "");
    }
}
