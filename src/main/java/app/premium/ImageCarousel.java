/*
 * Builds a vertical layout holding a ViewPager that fills the space and a centred row of dots
 * below it, styled from the CarouselBuilder it keeps. setImages swaps in a new adapter and
 * rebuilds one dot per image. Both setImages and the page-change listener call markDot, which
 * tints the current page's dot with the indicator colour and every other dot gray. The adapter
 * creates pages only when needed: each shows the drawable found by name or, failing that, the name
 * as text, on a rounded dark-gray background.
 */
package app.premium;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium screen's image carousel, made by CarouselBuilder: a pager of images (drawables named
 * by setImages) with a row of dots under it marking the current page.
 */
public class ImageCarousel {
    private final CarouselBuilder style;
    private final LinearLayout contentView;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<String> images = new ArrayList<>();

    ImageCarousel(CarouselBuilder style) {
        this.style = style;
        contentView = new LinearLayout(style.context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pager = new ViewPager(style.context);
        pager.setId(View.generateViewId());
        // A height of 0 with a weight of 1 makes the pager take all the height the dots row
        // leaves.
        contentView.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dots = new LinearLayout(style.context);
        dots.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The indicator margin becomes space above the dots row.
        dotsParams.topMargin = style.indicatorMargin;
        contentView.addView(dots, dotsParams);
        // Registered once here, so the dots follow swipes for every image list set later.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    /** The images, as names of drawables; a name with no drawable shows as text. */
    public void setImages(List<String> imageNames) {
        // The names are copied, so later changes to the caller's list reach the pager only when
        // setImages runs again.
        images.clear();
        images.addAll(imageNames);
        // A fresh adapter makes the pager drop its old pages and rebuild them from the new list.
        pager.setAdapter(new ImagesAdapter());
        dots.removeAllViews();
        // The bitmap is scaled once and shared by all dots. When there is no bitmap or either size
        // is not positive, the dots fall back to white squares.
        Bitmap dot = style.indicatorBitmap == null || style.indicatorWidth <= 0 || style.indicatorHeight <= 0 ? null
                : Bitmap.createScaledBitmap(style.indicatorBitmap, style.indicatorWidth, style.indicatorHeight, true);
        for (int i = 0; i < images.size(); i++) {
            ImageView view = new ImageView(style.context);
            // Each dot is at least 1 by 1 pixel, so when no size is set the dots are single
            // pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.max(style.indicatorWidth, 1),
                    Math.max(style.indicatorHeight, 1));
            // Spacing goes before every dot except the first, so n dots have n - 1 gaps.
            params.setMarginStart(i == 0 ? 0 : style.dotSpacing);
            if (dot != null)
                view.setImageBitmap(dot);
            else
                view.setImageDrawable(new ColorDrawable(Color.WHITE));
            dots.addView(view, params);
        }
        // Colours the row for the pager's current item before any page change happens; with an
        // empty list there are no dots and nothing is marked.
        markDot(pager.getCurrentItem());
    }

    public View getContentView() {
        return contentView;
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView view = (ImageView) dots.getChildAt(i);
            // A colour filter tints the dot's opaque pixels, so a bitmap dot keeps its shape while
            // its colour changes.
            view.setColorFilter(i == position ? style.indicatorColor : Color.GRAY);
        }
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so each view is its own key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            String name = images.get(position);
            // getIdentifier returns 0 when no drawable has this name, which sends the page to the
            // text branch.
            int resId = style.context.getResources().getIdentifier(name, "drawable", style.context.getPackageName());
            View page;
            if (resId != 0) {
                ImageView image = new ImageView(style.context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(resId);
                page = image;
            } else {
                TextView text = new TextView(style.context);
                text.setGravity(Gravity.CENTER);
                text.setText(name);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
                if (style.font != null && !style.font.isEmpty())
                    text.setTypeface(Typeface.createFromAsset(style.context.getAssets(), style.font));
                page = text;
            }
            // Each page gets its own rounded dark-gray background, and clipping to its outline
            // trims the image to those corners.
            GradientDrawable corners = new GradientDrawable();
            corners.setCornerRadii(style.cornerRadii);
            corners.setColor(Color.DKGRAY);
            page.setBackground(corners);
            page.setClipToOutline(true);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
