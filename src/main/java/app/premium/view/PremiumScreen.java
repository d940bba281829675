/*
 * Declares the content and styling contract for the premium screen: callers push texts, colors,
 * typefaces, sizes, visibilities and backgrounds through setters, and get seven shape backgrounds
 * back to restyle, without touching the view tree. Click handling is not part of this contract.
 */
package app.premium.view;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public interface PremiumScreen {
    /**
     * Arguments come as end, top, start, bottom, not in the left, top, right, bottom order of
     * setMargins; the implementation maps start to the left margin and end to the right.
     */
    void setCloseButtonMargins(int end, int top, int start, int bottom);

    void addContentView(View view);

    void hideSubscriptionTerms();

    void setCloseButtonSize(int width, int height);



    /**
     * These getters hand out the views' own GradientDrawable backgrounds, so a change made to a
     * returned drawable shows on screen.
     */
    GradientDrawable getAnnualPlanLayoutBgDrawable();

    GradientDrawable getDismissLayoutBgDrawable();

    GradientDrawable getMonthlyPlanLayoutBgDrawable();

    GradientDrawable getPurchaseTemplateLayoutBgDrawable();

    GradientDrawable getRecommendedBgDrawable();

    GradientDrawable getRestorePurchaseBgDrawable();

    GradientDrawable getTrialTextYearlyBgDrawable();



    /**
     * Takes a drawable resource id, which is applied as the close button's background rather than
     * its image.
     */
    void setCloseButtonDrawable(int drawable);

    void setCloseButtonPadding(int padding);

    void setCommonFont(Typeface typeface);

    void setFeaturesHeaderText(String text);

    void setFeaturesHeaderTextColor(int textColor);

    /**
     * The implementation treats the size as dp, like setHeaderTextSize.
     */
    void setFeaturesHeaderTextSize(int textSize);

    void setFeaturesHeaderTextVisibility(int visibility);

    void setHeaderBackgroundColor(int bgColor);

    void setHeaderTextColor(int textColor);

    void setHeaderTextFont(Typeface typeface);

    void setHeaderTextSize(int textSize);

    void setHeaderTextGravity(int gravity);

    void setInAppItemPriceText(String text);

    void setInAppItemPurchaseButtonText(String text);

    void setInAppItemPurchaseButtonTextColor(int textColor);

    void setInAppItemPurchaseLayoutVisibility(int visibility);

    void setMainBackgroundColor(int bgColor);

    void setMainBackgroundResId(int resId);

    void setMonthlySubsIntroPriceLayoutVisibility(int visibility);

    void setMonthlySubsIntroPriceText(String text);

    void setMonthlySubsLayoutVisibility(int visibility);

    void setMonthlySubsPriceText(String text);

    void setMonthlySubsPurchaseButtonText(String text);

    void setMonthlySubsPurchaseButtonTextColor(int textColor);

    void setNoThanksButtonTextColor(int textColor);

    void setNoThanksButtonVisibility(int visibility);

    void setOfferBannerDrawable(int resId);

    void setOfferTextColor(int textColor);

    void setPremiumScrollViewBackgroundColor(int bgColor);

    void setPremiumScrollViewBackgroundImageByResId(int resId);

    void setPremiumScrollViewBackgroundImageScaleType(ImageView.ScaleType scaleType);

    /**
     * Affects only the yearly purchase button, the same view that
     * setYearlySubsPurchaseButtonTextColor changes.
     */
    void setPurchaseButtonTextColor(int textColor);

    void setRecommendedTextColor(int textColor);

    void setRestoreTextColor(int textColor);

    void setSubscriptionTermsTextColor(int textColor);

    void setSubscriptionTermsTextTypeface(Typeface typeface);

    /**
     * One shared color for the plan, price, monthly and in-app button texts, not for every text on
     * the screen.
     */
    void setTextColor(int textColor);

    void setYearlyOfferBannerLayoutVisibility(int visibility);

    void setYearlySubsApproxPriceLayoutVisibility(int visibility);

    void setYearlySubsApproxPriceText(String text);

    void setYearlySubsIntroPriceLayoutVisibility(int visibility);

    void setYearlySubsIntroPriceText(String text);

    void setYearlySubsLayoutVisibility(int visibility);

    void setYearlySubsOfferText(String text);

    void setYearlySubsPriceText(String text);

    void setYearlySubsPurchaseButtonText(String text);

    void setYearlySubsPurchaseButtonTextColor(int textColor);
}
