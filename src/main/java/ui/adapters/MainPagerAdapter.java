/*
 * Drives a fixed four-tab pager: backgrounds, textures, image picker and colors, each made by its
 * own fragment class and titled from string resources. The adapter also keeps a list of the live
 * fragment in each slot, so getFragment can return the instance the pager is showing. getItem
 * records fragments it creates, and instantiateItem records whatever the base class returns,
 * including restored ones.
 */
package ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import app.ui.BackgroundFragment;
import app.ui.ColorFragment;
import app.ui.ImagePickerFragment;
import app.ui.TextureFragment;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    private Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

        fragments = new ArrayList<>();

        // One placeholder instance fills all four slots until the pager fills each one.
        Fragment frag = new Fragment();

        for (int i = 0; i < 4; i++) {
            fragments.add(frag);
        }
    }

    /**
     * Returns the fragment the pager shows in slot i (also one it restored after a recreation), or
     * the placeholder before that. i outside 0..3 throws.
     */
    public Fragment getFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public Fragment getItem(int position) {

        // For a position outside 0..3, frag stays null and fragments.set then throws
        // IndexOutOfBoundsException.
        Fragment frag = null;

        if (position == 0) {
            frag = new BackgroundFragment();
        } else if (position == 1) {
            frag = new TextureFragment();
        } else if (position == 2) {
            frag = new ImagePickerFragment();
        } else if (position == 3) {
            frag = new ColorFragment();
        }

        fragments.set(position, frag);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment its manager already holds for this slot, for example
        // after recreation, and calls getItem otherwise. Recording the result keeps the list in
        // step in both cases.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, frag);
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.txt_backgrounds);
        } else if (position == 1) {
            return context.getResources().getString(R.string.txt_texture);
        } else if (position == 2) {
            return context.getResources().getString(R.string.txt_image);
        } else if (position == 3) {
            return context.getResources().getString(R.string.txt_color);
        } else {
            // Positions outside 0..3 get an empty title instead of an exception.
            return "";
        }
    }

    @Override
    public int getCount() {
        // This fixed count must match the four cases in getItem and getPageTitle.
        return 4;
    }

}
