/*
 * Builds a fifteen-tab pager of categories. Each page is a CategoryFragment whose arguments hold a
 * category key and its tab index. Titles come from string resources cat1 to cat15, and
 * categoryKeys is paired with them by index, so both arrays must keep the same order and length.
 * getCount follows titles, and getItem reads the key with the same position.
 */
package ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import app.fragments.CategoryFragment;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;

    /**
     * Index-aligned with titles: position 1 pairs "wedd" with cat2. Each key is passed to the page
     * as "categoryName".
     */
    String[] categoryKeys = new String[]{
            "birth",
            "wedd",
            "engagement",
            "house",
            "baby",
            "party",
            "anni",
            "college",
            "cars",
            "cartoons",
            "decoration",
            "food",
            "ribbon",
            "shapes",
            "sports"};

    private String[] titles;

    public CategoryPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        titles = new String[]
                {
                        c.getResources().getString(R.string.cat1),
                        c.getResources().getString(R.string.cat2),
                        c.getResources().getString(R.string.cat3),
                        c.getResources().getString(R.string.cat4),
                        c.getResources().getString(R.string.cat5),
                        c.getResources().getString(R.string.cat6),
                        c.getResources().getString(R.string.cat7),
                        c.getResources().getString(R.string.cat8),
                        c.getResources().getString(R.string.cat9),
                        c.getResources().getString(R.string.cat10),
                        c.getResources().getString(R.string.cat11),
                        c.getResources().getString(R.string.cat12),
                        c.getResources().getString(R.string.cat13),
                        c.getResources().getString(R.string.cat14),
                        c.getResources().getString(R.string.cat15)
                };

        fragments = new ArrayList<>();

        // One plain Fragment instance fills all fifteen slots until getItem replaces each one.
        Fragment frag = new Fragment();

        for (int i = 0; i < titles.length; i++) {
            fragments.add(frag);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // A position above 14 throws ArrayIndexOutOfBoundsException, because both arrays hold
        // fifteen entries.
        String category = categoryKeys[position];

        Fragment frag = new CategoryFragment();
        Bundle b = new Bundle();
        b.putString("categoryName", category);
        // The index is stored as text, so position 3 becomes "3".
        b.putString("positionIs", position + "");
        frag.setArguments(b);

        // FragmentPagerAdapter calls getItem only when its manager has no fragment for the slot. A
        // fragment the manager restores is never written into this list, because instantiateItem
        // is not overridden here.
        fragments.set(position, frag);
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
