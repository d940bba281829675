/*
 * Renders the premium purchase screen as a RelativeLayout. The constructor inflates a fixed layout
 * into this view and wires its tappable areas to a PremiumActionListener; every other method looks
 * a child up by id and changes its text, color, typeface, size, visibility or background. The
 * yearly, monthly and in-app areas report purchase clicks, the close button and no-thanks area
 * report a dismissal, and the restore text asks the listener to connect billing. Context and
 * listener are both held through weak references, so clicks are dropped once the listener has been
 * collected, and setters work only after construction, since the child views exist only after
 * inflation.
 */
package app.premium.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.premium.PremiumActionListener;
import res.Layouts;
import res.ViewIds;

public class PremiumScreenView extends RelativeLayout implements PremiumScreen {
    /**
     * Read only by setupClickListeners, to reach the LayoutInflater while the constructor runs.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Weak, so this view does not keep the listener alive; each click handler re-reads it and does
     * nothing once it has been cleared.
     */
    private WeakReference<PremiumActionListener> listenerRef = null;

    /**
     * The listener may be null: every handler checks get() before calling it, so a null listener
     * makes every tap a no-op.
     */
    public PremiumScreenView(Context context, PremiumActionListener listener) {
        super(context);
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        // Must run before any setter or getter below, because it inflates the children they look
        // up by id.
        setupClickListeners();
    }

    @Override
    public void setCloseButtonMargins(int end, int top, int start, int bottom) {
        ImageView closeButton = findViewById(ViewIds.closeButton);
        // The cast assumes the close button sits directly inside a RelativeLayout; under any other
        // parent type it throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Example: setCloseButtonMargins(8, 4, 16, 0) gives left 16, top 4, right 8 and bottom 0
        // pixels.
        layoutParams.setMargins(start, top, end, bottom);
        closeButton.setLayoutParams(layoutParams);
        closeButton.requestLayout();
    }

    /**
     * Appends v as the last child of contentContainer with default layout params, so without rules
     * of its own it sits at the container's top-left corner.
     */
    @Override
    public void addContentView(View v) {
        ((RelativeLayout) findViewById(ViewIds.contentContainer)).addView(v);
    }

    /**
     * GONE rather than INVISIBLE, so the five terms texts also stop taking space; this class has
     * no setter that shows them again.
     */
    @Override
    public void hideSubscriptionTerms() {
        findViewById(ViewIds.subscriptionTermsText1).setVisibility(GONE);
        findViewById(ViewIds.subscriptionTermsText2).setVisibility(GONE);
        findViewById(ViewIds.subscriptionTermsText3).setVisibility(GONE);
        findViewById(ViewIds.subscriptionTermsText4).setVisibility(GONE);
        findViewById(ViewIds.subscriptionTermsText5).setVisibility(GONE);
    }

    @Override
    public void setCloseButtonSize(int width, int height) {
        // Writes width and height in pixels straight into the existing LayoutParams without
        // calling setLayoutParams, so the new size appears at the view's next layout pass.
        ImageView imageView = findViewById(ViewIds.closeButton);
        imageView.getLayoutParams().height = height;
        imageView.getLayoutParams().width = width;
    }

    /**
     * Besides registering click handlers, this first inflates Layouts.premiumScreenLayout into
     * this view (a root is given, so the children attach). The six lookups below depend on that
     * step.
     */
    public void setupClickListeners() {
        ((LayoutInflater) this.contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.premiumScreenLayout, this);

        // Each handler re-reads listenerRef at click time instead of capturing the listener, so a
        // collected listener turns the tap into a no-op.
        findViewById(ViewIds.yearlySubsLayout).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().onBuyYearlyClicked();
                }
            }
        });
        findViewById(ViewIds.monthlySubsLayout).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().onBuyMonthlyClicked();
                }
            }
        });
        findViewById(ViewIds.inAppItemPurchaseLayout).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().onBuyInAppClicked();
                }
            }
        });
        // The close button and noThanksLayout both report notifyDismissed, so the listener cannot
        // tell them apart.
        findViewById(ViewIds.closeButton).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().notifyDismissed();
                }
            }
        });
        findViewById(ViewIds.noThanksLayout).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().notifyDismissed();
                }
            }
        });
        // Tapping the restore text only asks the listener to connectBilling; no purchase is made
        // here.
        findViewById(ViewIds.restorePurchaseText).setOnClickListener(new OnClickListener() {



            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (PremiumScreenView.this.listenerRef.get() != null) {
                    PremiumScreenView.this.listenerRef.get().connectBilling();
                }
            }
        });
    }

    /**
     * Each getter casts the child's background to GradientDrawable, so the layout must give these
     * views shape backgrounds or the call throws ClassCastException. The object returned is the
     * live background.
     */
    @Override
    public GradientDrawable getAnnualPlanLayoutBgDrawable() {
        // Reads annualPlanLayout, which is a different view from yearlySubsLayout, the one that
        // carries the yearly click handler.
        return (GradientDrawable) findViewById(ViewIds.annualPlanLayout).getBackground();
    }

    @Override
    public GradientDrawable getDismissLayoutBgDrawable() {
        return (GradientDrawable) findViewById(ViewIds.noThanksLayout).getBackground();
    }

    @Override
    public GradientDrawable getMonthlyPlanLayoutBgDrawable() {
        return (GradientDrawable) findViewById(ViewIds.monthlySubsLayout).getBackground();
    }

    @Override
    public GradientDrawable getPurchaseTemplateLayoutBgDrawable() {
        return (GradientDrawable) findViewById(ViewIds.purchaseTemplateLayout).getBackground();
    }

    @Override
    public GradientDrawable getRecommendedBgDrawable() {
        return (GradientDrawable) findViewById(ViewIds.recommendedText).getBackground();
    }

    @Override
    public GradientDrawable getRestorePurchaseBgDrawable() {
        return (GradientDrawable) findViewById(ViewIds.restorePurchaseText).getBackground();
    }

    @Override
    public GradientDrawable getTrialTextYearlyBgDrawable() {
        // Despite the name, this returns the background of the yearly purchase button.
        return (GradientDrawable) findViewById(ViewIds.yearlySubsPurchaseButton).getBackground();
    }

    @Override
    public void setCloseButtonDrawable(int drawable) {
        // Sets the ImageView's background, not its image source, so the drawable stretches to the
        // view bounds and setCloseButtonPadding does not shrink it.
        findViewById(ViewIds.closeButton).setBackgroundResource(drawable);
    }

    @Override
    public void setCloseButtonPadding(int padding) {
        // The same padding in pixels on all four sides; for an ImageView this insets the image
        // content and leaves the background unchanged.
        findViewById(ViewIds.closeButton).setPadding(padding, padding, padding, padding);
    }

    /**
     * Covers the plan, price, purchase-button, restore, recommended, no-thanks and features-header
     * texts, but not headerText, monthlySubsPriceText or the five terms texts, which have their
     * own typeface setters or none.
     */
    @Override
    public void setCommonFont(Typeface typeface) {
        ((TextView) findViewById(ViewIds.restorePurchaseText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlyPlanText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlySubsPurchaseButton)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlySubsPriceText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.yearlySubsOfferText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.recommendedText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.monthlyPlanText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.monthlySubsPurchaseButton)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.inAppItemText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.inAppItemPurchaseButton)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.inAppItemPriceText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.noThanksText)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.featuresHeaderText)).setTypeface(typeface);
    }

    @Override
    public void setFeaturesHeaderText(String text) {
        ((TextView) findViewById(ViewIds.featuresHeaderText)).setText(text);
    }

    @Override
    public void setFeaturesHeaderTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.featuresHeaderText)).setTextColor(textColor);
    }

    /**
     * The size is in dp: 18 on a screen with density 2.0 draws at 36 pixels, and, unlike sp, it
     * ignores the user's font scale.
     */
    @Override
    public void setFeaturesHeaderTextSize(int textSize) {
        ((TextView) findViewById(ViewIds.featuresHeaderText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Override
    public void setFeaturesHeaderTextVisibility(int visibility) {
        findViewById(ViewIds.featuresHeaderText).setVisibility(visibility);
    }

    @Override
    public void setHeaderBackgroundColor(int bgColor) {
        // Colors the headerLayout container; the text setters that follow target headerText.
        findViewById(ViewIds.headerLayout).setBackgroundColor(bgColor);
    }

    @Override
    public void setHeaderTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.headerText)).setTextColor(textColor);
    }

    @Override
    public void setHeaderTextFont(Typeface typeface) {
        ((TextView) findViewById(ViewIds.headerText)).setTypeface(typeface);
    }

    @Override
    public void setHeaderTextSize(int textSize) {
        ((TextView) findViewById(ViewIds.headerText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * gravity takes android.view.Gravity flags; for example, Gravity.CENTER centers the header
     * text within its bounds.
     */
    @Override
    public void setHeaderTextGravity(int gravity) {
        ((TextView) findViewById(ViewIds.headerText)).setGravity(gravity);
    }

    @Override
    public void setInAppItemPriceText(String text) {
        ((TextView) findViewById(ViewIds.inAppItemPriceText)).setText(text);
    }

    @Override
    public void setInAppItemPurchaseButtonText(String text) {
        ((TextView) findViewById(ViewIds.inAppItemPurchaseButton)).setText(text);
    }

    @Override
    public void setInAppItemPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.inAppItemPurchaseButton)).setTextColor(textColor);
    }

    /**
     * Hiding this layout also removes its click target, so onBuyInAppClicked can no longer fire.
     */
    @Override
    public void setInAppItemPurchaseLayoutVisibility(int visibility) {
        findViewById(ViewIds.inAppItemPurchaseLayout).setVisibility(visibility);
    }

    @Override
    public void setMainBackgroundColor(int bgColor) {
        // Applies to this root view. setMainBackgroundResId replaces the same background, so
        // whichever of the two runs last wins.
        setBackgroundColor(bgColor);
    }

    @Override
    public void setMainBackgroundResId(int resId) {
        setBackgroundResource(resId);
    }

    @Override
    public void setMonthlySubsIntroPriceLayoutVisibility(int visibility) {
        findViewById(ViewIds.monthlySubsIntroPriceLayout).setVisibility(visibility);
    }

    /**
     * Only the text changes; monthlySubsIntroPriceLayout keeps its visibility until
     * setMonthlySubsIntroPriceLayoutVisibility changes it.
     */
    @Override
    public void setMonthlySubsIntroPriceText(String text) {
        ((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setText(text);
    }

    /**
     * Hidden views receive no taps, so hiding monthlySubsLayout also stops onBuyMonthlyClicked.
     */
    @Override
    public void setMonthlySubsLayoutVisibility(int visibility) {
        findViewById(ViewIds.monthlySubsLayout).setVisibility(visibility);
    }

    @Override
    public void setMonthlySubsPriceText(String text) {
        ((TextView) findViewById(ViewIds.monthlySubsPriceText)).setText(text);
    }

    @Override
    public void setMonthlySubsPurchaseButtonText(String text) {
        ((TextView) findViewById(ViewIds.monthlySubsPurchaseButton)).setText(text);
    }

    @Override
    public void setMonthlySubsPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.monthlySubsPurchaseButton)).setTextColor(textColor);
    }

    @Override
    public void setNoThanksButtonTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.noThanksText)).setTextColor(textColor);
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE, as in the other visibility setters.
     */
    @Override
    public void setNoThanksButtonVisibility(int visibility) {
        // Hiding this layout leaves the close button as the only view that reports
        // notifyDismissed.
        findViewById(ViewIds.noThanksLayout).setVisibility(visibility);
    }

    @Override
    public void setOfferBannerDrawable(int resId) {
        // Targets offerBanner; setYearlyOfferBannerLayoutVisibility works on
        // yearlyOfferBannerLayout instead.
        findViewById(ViewIds.offerBanner).setBackgroundResource(resId);
    }

    @Override
    public void setOfferTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.yearlySubsOfferText)).setTextColor(textColor);
    }

    @Override
    public void setPremiumScrollViewBackgroundColor(int bgColor) {
        // The color goes to the ImageView's background, behind any image set through
        // setPremiumScrollViewBackgroundImageByResId, so it shows wherever the scaled image does
        // not cover.
        findViewById(ViewIds.premiumScrollViewBackground).setBackgroundColor(bgColor);
    }

    @Override
    public void setPremiumScrollViewBackgroundImageByResId(int resId) {
        ((ImageView) findViewById(ViewIds.premiumScrollViewBackground)).setImageResource(resId);
    }

    /**
     * Decides how the image fits the view; for example, CENTER_CROP fills the view and crops the
     * overflow.
     */
    @Override
    public void setPremiumScrollViewBackgroundImageScaleType(ImageView.ScaleType scaleType) {
        ((ImageView) findViewById(ViewIds.premiumScrollViewBackground)).setScaleType(scaleType);
    }

    /**
     * Writes to the same view as setYearlySubsPurchaseButtonTextColor, so the later of the two
     * calls wins.
     */
    @Override
    public void setPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.yearlySubsPurchaseButton)).setTextColor(textColor);
    }

    @Override
    public void setRecommendedTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.recommendedText)).setTextColor(textColor);
    }

    @Override
    public void setRestoreTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.restorePurchaseText)).setTextColor(textColor);
    }

    /**
     * Applies to all five terms texts, whether or not hideSubscriptionTerms has already hidden
     * them.
     */
    @Override
    public void setSubscriptionTermsTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.subscriptionTermsText1)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.subscriptionTermsText2)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.subscriptionTermsText3)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.subscriptionTermsText4)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.subscriptionTermsText5)).setTextColor(textColor);
    }

    @Override
    public void setSubscriptionTermsTextTypeface(Typeface typeface) {
        ((TextView) findViewById(ViewIds.subscriptionTermsText1)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.subscriptionTermsText2)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.subscriptionTermsText3)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.subscriptionTermsText4)).setTypeface(typeface);
        ((TextView) findViewById(ViewIds.subscriptionTermsText5)).setTypeface(typeface);
    }

    /**
     * Colors the plan and price texts and the monthly and in-app purchase buttons, but not the
     * yearly purchase button or the offer, recommended, restore or header texts. Called after
     * setMonthlySubsPurchaseButtonTextColor or setInAppItemPurchaseButtonTextColor, it overwrites
     * the colors those set.
     */
    @Override
    public void setTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.yearlySubsPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.yearlyPlanText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.monthlyPlanText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.monthlySubsPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.inAppItemText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.inAppItemPriceText)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.monthlySubsPurchaseButton)).setTextColor(textColor);
        ((TextView) findViewById(ViewIds.inAppItemPurchaseButton)).setTextColor(textColor);
    }

    @Override
    public void setYearlyOfferBannerLayoutVisibility(int visibility) {
        findViewById(ViewIds.yearlyOfferBannerLayout).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsApproxPriceLayoutVisibility(int visibility) {
        findViewById(ViewIds.yearlySubsApproxPriceLayout).setVisibility(visibility);
    }

    /**
     * Only the text changes; setYearlySubsApproxPriceLayoutVisibility controls whether its layout
     * shows.
     */
    @Override
    public void setYearlySubsApproxPriceText(String text) {
        ((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setText(text);
    }

    @Override
    public void setYearlySubsIntroPriceLayoutVisibility(int visibility) {
        findViewById(ViewIds.yearlySubsIntroPriceLayout).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsIntroPriceText(String text) {
        ((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setText(text);
    }

    /**
     * Hidden views receive no taps, so hiding yearlySubsLayout also stops onBuyYearlyClicked.
     */
    @Override
    public void setYearlySubsLayoutVisibility(int visibility) {
        findViewById(ViewIds.yearlySubsLayout).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsOfferText(String text) {
        ((TextView) findViewById(ViewIds.yearlySubsOfferText)).setText(text);
    }

    @Override
    public void setYearlySubsPriceText(String text) {
        ((TextView) findViewById(ViewIds.yearlySubsPriceText)).setText(text);
    }

    @Override
    public void setYearlySubsPurchaseButtonText(String text) {
        ((TextView) findViewById(ViewIds.yearlySubsPurchaseButton)).setText(text);
    }

    @Override
    public void setYearlySubsPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(ViewIds.yearlySubsPurchaseButton)).setTextColor(textColor);
    }
}
