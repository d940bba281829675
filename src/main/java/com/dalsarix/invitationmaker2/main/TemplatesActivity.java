/*
 * Lists templates in a ViewPager of fragments with a matching Material tab strip. Tabs and pages
 * stay in sync both ways: a swipe selects the tab, and a tab tap scrolls the pager. On each
 * resume, an "isChanged" flag in the "MY_PREFS_NAME" preferences, when set, sends it back to the
 * first page and reloads its templates, then clears the flag. On destroy it drops its view
 * references and recycles the bitmaps held in PosterActivity's static fields.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsarix.invitationmaker2.R;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

import ui.adapters.TemplatePagerAdapter;
import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabListener;
import app.media.AppUtils;
import app.ui.TemplateFragment;

public class TemplatesActivity extends AppCompatActivity implements MaterialTabListener {

    private MaterialTabHost tabHost;
    private ViewPager pager;
    private TemplatePagerAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private InvitationApplication app;
    boolean isChanged = false;

    /**
     * The adapter takes the framework FragmentManager, which matches the android.app.Fragment that
     * getFragment returns in onResume. Tabs are added in page order, so a tab's position equals
     * its page index, which both listeners rely on.
     */
    private void setupViews() {


        tabHost = findViewById(R.id.tabHost);
        pager = findViewById(R.id.pager);

        adapter = new TemplatePagerAdapter(this, getFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                tabHost.setSelectedNavigationItem(position);

            }
        });


        Typeface tf = AppUtils.getTabTypeface(this);
        // insert all tabs from pagerAdapter data
        for (int i = 0; i < adapter.getCount(); i++) {
            MaterialTab item = new MaterialTab(this,false);
            tabHost.addTab(item.setText(adapter.getPageTitle(i)).setTabListener(this));

            // style the tab's private title TextView
            try {
                // Reads MaterialTab's field "c" by reflection as a TextView. Any failure is swallowed
                // and the tab keeps its default title style; on success it gets the app typeface
                // in bold at 20sp.
                Field field = MaterialTab.class.getDeclaredField("c");
                field.setAccessible(true);
                TextView title = (TextView) field.get(item);
                title.setText(adapter.getPageTitle(i));
                title.setTypeface(tf, Typeface.BOLD);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }catch (Exception | Error e){}
        }

    }

    @Override
    public void onTabSelected(MaterialTab item) {
        // The pager is null after releaseMemory, so a late tab callback does nothing. Otherwise
        // the pager smooth-scrolls to the tab's position.
        if (pager != null) {
            pager.setCurrentItem(item.getPosition(), true);
        }
    }

    @Override
    public void onTabReselected(MaterialTab item) {

    }

    @Override
    public void onTabUnselected(MaterialTab item) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_templates);


        // Both handles open the same private file. The editor is kept so onResume can clear the
        // flag.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        isChanged = prefs.getBoolean("isChanged", false);
        app = (InvitationApplication) getApplication();
        setupViews();


        ImageButton btn_bck = findViewById(R.id.btn_bck);
        btn_bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is read again on each resume, so a change made while this activity was in the
        // background is seen.
        isChanged = prefs.getBoolean("isChanged", false);
        if (isChanged) {

            // Returns the tab and page to index 0 and refreshes the adapter. It tells the page-0
            // fragment to reload only if it is a TemplateFragment, then commits false so the
            // reload happens once per change.
            tabHost.setSelectedNavigationItem(0);
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0, true);
            Fragment fragment = adapter.getFragment(pager.getCurrentItem());
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).loadTemplates();
            }
            // notify to pagerAdapter data changed
            pager.postInvalidate();
            editor.putBoolean("isChanged", false);
            editor.commit();
        }
        app.adManager.showBanner(findViewById(R.id.bannerAdContainer));

    }

    /**
     * Recycles and nulls each non-null static bitmap in PosterActivity. These are shared statics,
     * so any code using them afterwards sees null. An OutOfMemoryError or Exception is only
     * logged, and the finalization and garbage collection requests run in either case.
     */
    public void releaseMemory()
    {
        try{
            tabHost = null;
            pager = null;
            adapter = null;

            if(PosterActivity.cropBitmap != null)
            {
                PosterActivity.cropBitmap.recycle();
                PosterActivity.cropBitmap = null;
            }

            if(PosterActivity.posterBitmap != null)
            {
                PosterActivity.posterBitmap.recycle();
                PosterActivity.posterBitmap = null;
            }

            if(PosterActivity.pickBitmap != null)
            {
                PosterActivity.pickBitmap.recycle();
                PosterActivity.pickBitmap = null;
            }

        }catch (OutOfMemoryError | Exception e)
        {
            e.printStackTrace();
        }
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


}
