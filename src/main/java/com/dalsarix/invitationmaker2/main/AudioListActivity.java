/*
 * Shows two audio lists as swipeable pages under a pair of material tabs, with an AudioFragment on
 * page 0 and a LocalAudioFragment on page 1. Tabs and pages drive each other: picking a tab moves
 * the pager, and swiping a page selects the matching tab. On page 1 a back press first goes to the
 * local fragment, and the activity only handles it when the fragment does not. The "forVideos"
 * intent extra picks which page is shown first.
 */
package com.dalsarix.invitationmaker2.main;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsarix.invitationmaker2.R;

import app.media.AppUtils;
import app.fragments.AudioFragment;
import app.fragments.LocalAudioFragment;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * Acts as its own tab listener and click listener, so onTabSelected and onClick run on this
 * activity directly.
 */
public class AudioListActivity extends AppCompatActivity implements View.OnClickListener,MaterialTabListener {
    private MaterialTabHost tabHost;
    private ViewPager viewPager;
    private AudioPagerAdapter pagerAdapter;

    @Override
    public void onTabSelected(MaterialTab tab) {
        if (viewPager != null) {
            // The tab position is used as the page index as it is, so tab order has to match page
            // order; true animates the scroll.
            viewPager.setCurrentItem(tab.getPosition(), true);
        }
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    @Override
    public void onBackPressed() {
        int currentPosition = viewPager.getCurrentItem();
        // Only page 1 has its own back handling; every other position goes straight to the default
        // behaviour.
        if (currentPosition == 1) {
            // instantiateItem gives the page's attached fragment, also the one the pager restored
            // after recreation (getItem would build the adapter's own, unattached one).
            LocalAudioFragment f = (LocalAudioFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
            // A false result from backToFolders passes the press on to the default back handling;
            // a true result ends it here.
            if (!f.backToFolders()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds both page fragments once, when the adapter is created, and returns those same
     * instances from getItem.
     */
    private class AudioPagerAdapter extends FragmentStatePagerAdapter {
        AudioFragment firstFragment = AudioFragment.newInstance("aaa", "bbbb");
        LocalAudioFragment secondFragment = LocalAudioFragment.newInstance("aaa", "bbbb");

        public AudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return firstFragment;
            } else if (i == 1) {
                return secondFragment;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Two pages, so the pager only asks getItem for positions 0 and 1.
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the back button through onBackPressed, so it follows the same page-1 rule as
            // the system back key.
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_list);

        viewPager = findViewById(R.id.audio_viewpager);
        pagerAdapter = new AudioPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabHost = findViewById(R.id.tabHost);

        MaterialTab tab1 = new MaterialTab(this, false);
        MaterialTab tab2 = new MaterialTab(this, false);
        // Tabs are added in page order, tab1 for page 0 and tab2 for page 1, which is the order
        // onTabSelected depends on.
        tabHost.addTab(tab1.setText(AppUtils.getStyledText(this, AppUtils.getTabTypeface(this), R.string.default_music)).setTabListener(this));
        tabHost.addTab(tab2.setText(AppUtils.getStyledText(this, AppUtils.getTabTypeface(this), R.string.local_music)).setTabListener(this));

        // the tab's text view is private, so its typeface is set through reflection
        try {
            Field t = MaterialTab.class.getDeclaredField("c");
            t.setAccessible(true);

            TextView tv = (TextView) t.get(tab1);
            tv.setTypeface(AppUtils.getTabTypeface(this));

            tv = (TextView) t.get(tab2);
            tv.setTypeface(AppUtils.getTabTypeface(this));
        } catch (Exception e) {
            // Any reflection failure is only logged, and the tabs keep the styled text set above.
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (tabHost != null) {
                    // Keeps the tab strip in step with swipes, the other half of the two-way sync
                    // started in onTabSelected.
                    tabHost.setSelectedNavigationItem(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        boolean showForVideo = getIntent().getBooleanExtra("forVideos", false);
        // If forVideos is true, the activity opens on page 1; if the extra is false or absent, it
        // opens on page 0.
        if (showForVideo) {
            if(viewPager!=null) {
                viewPager.setCurrentItem(1,true);
            }
        } else {
            if(viewPager!=null) {
                viewPager.setCurrentItem(0,true);
            }
        }


    }


}
