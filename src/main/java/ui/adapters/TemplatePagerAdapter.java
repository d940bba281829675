/*
 * Drives a five-tab template pager. The first tab holds the user's own templates and the other
 * four hold categories. Each page is a TemplateFragment whose "categoryName" argument is the tab
 * key at the same index as its title. Like the main pager, the adapter keeps the live fragment of
 * each slot: getItem records new pages and instantiateItem records the ones the base class
 * returns, restored ones included.
 */
package ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import app.ui.TemplateFragment;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;

public class TemplatePagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;

    /**
     * Index-aligned with titles (temp1, cat1, cat2, cat6, cat4), so reordering either array
     * requires reordering the other.
     */
    String[] tabKeys = new String[]{"MY_TEMP", "BIRTHDAY", "WEDDING", "PARTY", "HOUSE WARMING"};

    private String[] titles;

    public TemplatePagerAdapter(Context c, FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();

        // One TemplateFragment without arguments fills all five slots until the pager replaces
        // each one.
        Fragment frag = new TemplateFragment();

        titles = new String[]
                {
                        c.getResources().getString(R.string.temp1),
                        c.getResources().getString(R.string.cat1),
                        c.getResources().getString(R.string.cat2),
                        c.getResources().getString(R.string.cat6),
                        c.getResources().getString(R.string.cat4)
                };


        for (int i = 0; i < titles.length; i++) {
            fragments.add(frag);
        }
    }

    /**
     * Returns the fragment the pager shows in slot i (also one it restored after a recreation), or
     * the placeholder before the pager has filled that slot. i must be in 0..4.
     */
    public Fragment getFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A position above 4 throws ArrayIndexOutOfBoundsException.
        String category = tabKeys[position];
        Fragment frag = new TemplateFragment();

        Bundle b = new Bundle();
        b.putString("categoryName", category);
        frag.setArguments(b);

        fragments.set(position, frag);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        // The instance the pager actually uses is stored here, whether getItem made it or the
        // manager restored it.
        fragments.set(position, frag);
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
