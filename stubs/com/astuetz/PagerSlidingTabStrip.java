package com.astuetz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the tab strip library com.astuetz:pagerslidingtabstrip, whose served builds take
 * only the old support-library ViewPager: a scrolling row with one title per page of an androidx
 * ViewPager. A tap on a title shows its page, or reports a reselection when it is already shown;
 * the shown page's title is highlighted.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private OnTabReselectedListener reselectedListener;
    private Typeface typeface;
    private int typefaceStyle;

    /**
     * The library's own XML attributes for the indicator, underline and dividers are not read here
     * and no indicator line is drawn; only the scroll view's attributes apply.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        tabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // A pager with no adapter throws NullPointerException here, where the library throws
        // IllegalStateException.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setOnClickListener(v -> {
                if (pager.getCurrentItem() == position && reselectedListener != null) {
                    reselectedListener.onTabReselected(position);
                }
                pager.setCurrentItem(position);
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        highlight(pager.getCurrentItem());
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, style);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    /** The shown page's title is dark on a light band and scrolled into view; the others grey. */
    private void highlight(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? Color.BLACK : Color.GRAY);
            tab.setBackgroundColor(i == position ? 0x33000000 : Color.TRANSPARENT);
        }
        if (position >= 0 && position < tabsContainer.getChildCount()) {
            smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
        }
    }
}
