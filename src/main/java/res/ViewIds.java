/*
 * Mirrors the R.id values of the premium screen's views as public static final ints, each named
 * exactly like its id and listed alphabetically. The private constructor means the class is never
 * instantiated; it is only a holder of names.
 */
package res;

import com.dalsarix.invitationmaker2.R;

/**
 * The view ids of the premium screen's layouts.
 */
public final class ViewIds {

    private ViewIds() {
    }

    /**
     * Each line compiles only while some layout still defines its id, so removing a view id from
     * every layout breaks this class at build time.
     */
    public static final int annualPlanLayout = R.id.annualPlanLayout;
    public static final int closeButton = R.id.closeButton;
    public static final int contentContainer = R.id.contentContainer;
    public static final int featuresHeaderText = R.id.featuresHeaderText;
    public static final int headerLayout = R.id.headerLayout;
    public static final int headerText = R.id.headerText;
    /**
     * The four inAppItem ids form a group apart from the monthlySubs and yearlySubs groups; both
     * of those add intro-price ids, and the yearly group also has approximate-price and offer ids.
     */
    public static final int inAppItemPriceText = R.id.inAppItemPriceText;
    public static final int inAppItemPurchaseButton = R.id.inAppItemPurchaseButton;
    public static final int inAppItemPurchaseLayout = R.id.inAppItemPurchaseLayout;
    public static final int inAppItemText = R.id.inAppItemText;
    public static final int monthlyPlanText = R.id.monthlyPlanText;
    public static final int monthlySubsIntroPriceLayout = R.id.monthlySubsIntroPriceLayout;
    public static final int monthlySubsIntroPriceText = R.id.monthlySubsIntroPriceText;
    public static final int monthlySubsLayout = R.id.monthlySubsLayout;
    public static final int monthlySubsPriceText = R.id.monthlySubsPriceText;
    public static final int monthlySubsPurchaseButton = R.id.monthlySubsPurchaseButton;
    public static final int noThanksLayout = R.id.noThanksLayout;
    public static final int noThanksText = R.id.noThanksText;
    public static final int offerBanner = R.id.offerBanner;
    public static final int premiumScrollViewBackground = R.id.premiumScrollViewBackground;
    public static final int premiumViewContainer = R.id.premiumViewContainer;
    public static final int purchaseTemplateLayout = R.id.purchaseTemplateLayout;
    public static final int recommendedText = R.id.recommendedText;
    public static final int restorePurchaseText = R.id.restorePurchaseText;
    /**
     * The terms texts are numbered 1 to 5; a sixth would need both a new view id in the layout and
     * a new constant here.
     */
    public static final int subscriptionTermsText1 = R.id.subscriptionTermsText1;
    public static final int subscriptionTermsText2 = R.id.subscriptionTermsText2;
    public static final int subscriptionTermsText3 = R.id.subscriptionTermsText3;
    public static final int subscriptionTermsText4 = R.id.subscriptionTermsText4;
    public static final int subscriptionTermsText5 = R.id.subscriptionTermsText5;
    public static final int yearlyOfferBannerLayout = R.id.yearlyOfferBannerLayout;
    public static final int yearlyPlanText = R.id.yearlyPlanText;
    public static final int yearlySubsApproxPriceLayout = R.id.yearlySubsApproxPriceLayout;
    public static final int yearlySubsApproxPriceText = R.id.yearlySubsApproxPriceText;
    public static final int yearlySubsIntroPriceLayout = R.id.yearlySubsIntroPriceLayout;
    public static final int yearlySubsIntroPriceText = R.id.yearlySubsIntroPriceText;
    public static final int yearlySubsLayout = R.id.yearlySubsLayout;
    public static final int yearlySubsOfferText = R.id.yearlySubsOfferText;
    public static final int yearlySubsPriceText = R.id.yearlySubsPriceText;
    public static final int yearlySubsPurchaseButton = R.id.yearlySubsPurchaseButton;
}
