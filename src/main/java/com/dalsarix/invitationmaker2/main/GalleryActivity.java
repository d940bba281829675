/*
 * Shows the user's saved media in two tabs. The first tab goes with page 0 and the second with
 * page 1 of a ViewPager whose pages are GalleryFragment instances. Tabs and pages are linked both
 * ways: onTabSelected moves the pager, and the page-change listener moves the tab highlight. The
 * boolean intent extra "forVideos" picks the page that opens first. The app-wide ad manager on
 * InvitationApplication gives a banner on every resume and a full-screen ad through showAd.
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

import share.AdDismissListener;
import app.media.AppUtils;
import app.fragments.GalleryFragment;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabListener;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, MaterialTabListener {

	/**
	 * Application object cast in onCreate; its adManager serves both the banner and showAd, so
	 * neither works before onCreate has run.
	 */
	private InvitationApplication app;
	private ViewPager viewPager;
	private GalleryPagerAdapter pagerAdapter;
	private MaterialTabHost tabHost;

	@Override
	public void onTabSelected(MaterialTab tab) {
		// A tab's position maps straight to a page index, because the tabs are added in the same
		// order as getItem's pages.
		if (viewPager != null)
			viewPager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabReselected(MaterialTab tab) {
	}

	@Override
	public void onTabUnselected(MaterialTab tab) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		// Only the back-button view id is handled; any other view that routes its click here is
		// ignored.
		switch (v.getId()) {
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
		setContentView(R.layout.activity_gallery);
		app = (InvitationApplication) getApplication();

		((TextView) findViewById(R.id.headertext)).setText(getResources().getString(R.string.yourPhoto1)+" "
    			+ getResources().getString(R.string.yourPhoto2));
		
		viewPager = findViewById(R.id.gallery_viewpager);
		pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabHost = findViewById(R.id.tabHost);
		MaterialTab tabImage = new MaterialTab(this, false);
		MaterialTab tabVideo = new MaterialTab(this, false);

		tabHost.addTab(tabImage
				.setText(
						AppUtils.getStyledText(this, AppUtils.getTabTypeface(this),
								R.string.txt_image)).setTabListener(this));
		tabHost.addTab(
				tabVideo.setText(
						AppUtils.getStyledText(this, AppUtils.getTabTypeface(this),
								R.string.txt_save_video)).setTabListener(this));

		try {
			// The tab's text view is private, so its typeface is set through reflection
			Field field = MaterialTab.class.getDeclaredField("c");
			field.setAccessible(true);
			((TextView) field.get(tabImage)).setTypeface(AppUtils
					.getTabTypeface(this));
			((TextView) field.get(tabVideo)).setTypeface(AppUtils
					.getTabTypeface(this));
		} catch (Exception e) {
			// If the field lookup or the cast fails, the error is only logged and the tabs keep
			// the styled text set above.
			e.printStackTrace();
		}
		// A swipe updates the tab highlight, which closes the loop with onTabSelected so that the
		// pager and the tab host show the same index.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (tabHost != null)
					tabHost.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A missing extra counts as false, which opens page 0 (the image tab); true opens page 1,
		// the video tab.
		if (getIntent().getBooleanExtra("forVideos", false)) {
			if (viewPager != null)
				viewPager.setCurrentItem(1, true);
		} else {
			if (viewPager != null)
				viewPager.setCurrentItem(0, true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * getItem builds a new GalleryFragment on each call, and the state adapter decides when to
	 * call it.
	 */
	private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Index 0 builds the fragment with false and index 1 with true, matching the image and
			// video tabs; because getCount is 2, no other index is requested.
			if (index == 0)
				return GalleryFragment.newInstance(false);
			else if (index == 1)
				return GalleryFragment.newInstance(true);
			else
				return null;
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added in onCreate, or tab positions and pages fall out
			// of step.
			return 2;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Placed in onResume so the banner is requested again each time this screen comes back to
		// the foreground.
		app.adManager.showBanner(findViewById(R.id.bannerAdContainer));
	}

	/**
	 * Hands this activity and the listener to adManager.showAd.
	 */
	public void showAd(AdDismissListener listener) {
		app.adManager.showAd(this, listener);
		
	}
}
