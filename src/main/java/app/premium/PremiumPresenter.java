/*
 * Builds and runs a premium purchase screen. It turns builder settings into styling on a
 * PremiumScreen view, reads product prices from the local billing database into that view, and
 * passes purchase, restore and error events between the billing library and a host callback. A
 * host gets a Builder from the static builder method, sets product ids and styling, and calls
 * build. The constructor then creates the view, image carousel and billing client, registers
 * itself for billing callbacks, and applies the styling. Billing results then bind prices, mark
 * buttons as purchased or restored, or open dialogs. Context and callback are held weakly, and
 * onDestroy cancels any pending two-second timer.
 */
package app.premium;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.billing.BillingColors;
import app.billing.BillingDatabase;
import app.billing.BillingStrings;
import app.billing.BillingStyles;
import app.data.SkuTypeLookup;
import app.dialog.DialogBuilder;
import app.dialog.DialogConfig;
import app.dialog.DialogView;
import app.model.PurchaseRecord;
import app.model.SkuRecord;
import app.premium.view.PremiumScreen;
import app.premium.view.PremiumScreenView;

import com.quareto.android_module_billing.BillingApi;
import com.quareto.android_module_billing.BillingImpl;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves four roles. The view gets it as its PremiumActionListener, and the billing
 * manager gets it as purchase listener, callback and query listener, so every billing result
 * returns to the methods below.
 */
public class PremiumPresenter implements PremiumActionListener, BillingApi.PurchaseListener,
        BillingApi.BillingCallback, BillingApi.QueryListener {

    /**
     * Collects configuration before the presenter exists. Colors are parsed once from hex strings.
     * Sizes named as margins, paddings and radii are in dp and are turned into pixels by dpToPx
     * only while setupUi runs. The constructor and setupUi read the fields directly.
     */
    public static class Builder {
        /**
         * Both required values are stored unchecked here; the PremiumPresenter constructor throws
         * a RuntimeException if either is null.
         */
        private final Context context;
        private final PremiumActionListener.Callback listener;

        /**
         * A null product id makes bindPrices hide that product's whole layout; a non-null id keeps
         * the layout visible even before a price is known.
         */
        private String inAppProductId = null;
        private String monthlyProductId = null;
        private String yearlyProductId = null;
        /**
         * Drawable resource name, not an id; the constructor resolves it with getIdentifier and
         * decodes it as the carousel's indicator bitmap.
         */
        private String dotImageName = "dot";

        /**
         * setupUi uses this as fill and 1.5 dp stroke for the restore, recommended and yearly
         * trial backgrounds, and as the stroke around the plan layouts.
         */
        private int accentColor = Color.parseColor("#ffb400");
        private int planLayoutBgColor = Color.parseColor("#ffffff");
        /**
         * Resolved by name at runtime in setupUi; a null name leaves the view's own close icon in
         * place.
         */
        private String closeButtonIconName = "ic_close";
        /**
         * Asset paths for Typeface.createFromAsset; null or empty keeps the view's default font.
         */
        private String headerFontAsset = null;
        private String commonFontAsset = null;
        private int restoreTextColor = Color.parseColor("#ffffff");

        private int headerBackgroundColor = Color.parseColor("#000000");
        private int headerTextColor = Color.parseColor("#ffffff");
        private int headerTextSize = 18;
        private int headerTextGravity = Gravity.CENTER;

        /**
         * Color value 0 is fully transparent. It is used only while mainBackgroundResId keeps its
         * -1 default.
         */
        private int mainBackgroundColor = 0;
        /**
         * -1 means no resource is set; any other value wins over mainBackgroundColor in setupUi.
         */
        private int mainBackgroundResId = -1;
        private ImageView.ScaleType scrollImageScaleType = ImageView.ScaleType.CENTER_CROP;
        private int indicatorColor = Color.parseColor("#000000");

        private String offerBannerImageName = "offer_banner";
        private int offerTextColor = Color.parseColor("#000000");
        private int recommendedTextColor = Color.parseColor("#ffffff");
        private int purchaseButtonTextColor = Color.parseColor("#848484");
        private int textColor = Color.parseColor("#ffffff");

        /**
         * In dp; setupUi converts them, so on a density 2.0 screen the default 30 becomes 60 px.
         */
        private int closeButtonHeight = 30;
        private int closeButtonWidth = 30;
        private int closeButtonMarginStart = 0;
        private int closeButtonMarginTop = 0;
        private int closeButtonMarginEnd = 0;
        private int closeButtonMarginBottom = 0;

        /**
         * In dp, applied as inner padding to both dialogs built in setupUi.
         */
        private int boxPaddingStart = 0;
        private int boxPaddingTop = 0;
        private int boxPaddingEnd = 0;
        private int boxPaddingBottom = 0;
        private int closeButtonPadding = 0;
        private int dialogTitleColor = Color.parseColor("#ffffff");
        private int dialogElevation = 0;
        private String privacyPolicyText = null;
        private String termsOfServiceText = null;
        private String restoreHelpText = null;
        private String contactText = null;
        /**
         * In dp, converted by dpToPx before it reaches the dialog builders.
         */
        private int cornerRadius = 0;
        private int titleSize = 16;
        private int buttonTextSize = 12;
        private int bodySize = 12;
        private int highlightColor = Color.parseColor("#000000");
        private int secondaryTextColor = Color.parseColor("#000000");
        private int badgeColor = Color.parseColor("#ffff00");
        /**
         * Passed to the dialog builders as given, without dp conversion.
         */
        private int indicatorWidth = 0;
        private int indicatorHeight = 0;

        /**
         * A non-empty scrollBackgroundImageName wins over this color in setupUi.
         */
        private int scrollBackgroundColor = 0;
        private String scrollBackgroundImageName = null;

        private int bannerTextSize = 18;
        /**
         * Passed unconverted to the carousel builder as its four corner radii, in top-left,
         * top-right, bottom-right, bottom-left order.
         */
        private int bgRadiusTopLeft = 0;
        private int bgRadiusTopRight = 0;
        private int bgRadiusBottomRight = 0;
        private int bgRadiusBottomLeft = 0;
        private int dotSpacing = 3;

        private String featuresHeaderText = null;
        private int featuresHeaderTextSize = 22; 
        private int featuresHeaderTextColor = Color.parseColor("#ffffff");

        /**
         * The three no-thanks colors below take effect only when this flag is true; otherwise
         * setupUi hides the button.
         */
        private boolean showNoThanksButton = false;
        private int noThanksBorderColor = Color.parseColor("#ffb400");
        private int noThanksBackgroundColor = Color.parseColor("#ffffff");
        private int noThanksTextColor = Color.parseColor("#000000");
        /**
         * Terms text uses its own font asset when one is set; otherwise setupUi falls back to
         * commonFontAsset.
         */
        private int subscriptionTermsTextColor = Color.parseColor("#ffffff");
        private String subscriptionTermsFontAsset = null;

        /**
         * Private, so the static PremiumPresenter.builder method is the way to get a Builder.
         */
        private Builder(Context context, PremiumActionListener.Callback listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public Builder setDotImageName(String dotImageName) {
            this.dotImageName = dotImageName;
            return this;
        }

        public Builder setBannerTextSize(int bannerTextSize) {
            this.bannerTextSize = bannerTextSize;
            return this;
        }

        public Builder setBgRadiusTopLeft(int bgRadiusTopLeft) {
            this.bgRadiusTopLeft = bgRadiusTopLeft;
            return this;
        }

        public Builder setBgRadiusTopRight(int bgRadiusTopRight) {
            this.bgRadiusTopRight = bgRadiusTopRight;
            return this;
        }

        public Builder setBgRadiusBottomRight(int bgRadiusBottomRight) {
            this.bgRadiusBottomRight = bgRadiusBottomRight;
            return this;
        }

        public Builder setBgRadiusBottomLeft(int bgRadiusBottomLeft) {
            this.bgRadiusBottomLeft = bgRadiusBottomLeft;
            return this;
        }

        public Builder setDotSpacing(int dotSpacing) {
            this.dotSpacing = dotSpacing;
            return this;
        }

        /**
         * Set this, setMonthlyProductId or setYearlyProductId to show that product; the same ids
         * decide which button applyButtonText updates.
         */
        public Builder setInAppProductId(String productId) {
            this.inAppProductId = productId;
            return this;
        }

        public Builder setNoThanksBorderColor(int noThanksBorderColor) {
            this.noThanksBorderColor = noThanksBorderColor;
            return this;
        }

        public Builder setNoThanksBackgroundColor(int noThanksBackgroundColor) {
            this.noThanksBackgroundColor = noThanksBackgroundColor;
            return this;
        }

        public Builder setNoThanksTextColor(int noThanksTextColor) {
            this.noThanksTextColor = noThanksTextColor;
            return this;
        }

        public Builder setOfferBannerImageName(String offerBannerImageName) {
            this.offerBannerImageName = offerBannerImageName;
            return this;
        }

        public Builder setOfferTextColor(int offerTextColor) {
            this.offerTextColor = offerTextColor;
            return this;
        }

        public Builder setHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder setHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        public Builder setHeaderTextSize(int headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        /** A Gravity value for the header text. */
        public Builder setTitleGravity(int headerTextGravity) {
            this.headerTextGravity = headerTextGravity;
            return this;
        }

        public Builder setMonthlyProductId(String monthlyProductId) {
            this.monthlyProductId = monthlyProductId;
            return this;
        }

        public Builder setYearlyProductId(String yearlyProductId) {
            this.yearlyProductId = yearlyProductId;
            return this;
        }

        public Builder setShowNoThanksButton(boolean showNoThanksButton) {
            this.showNoThanksButton = showNoThanksButton;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setScrollBackgroundImageName(String scrollBackgroundImageName) {
            this.scrollBackgroundImageName = scrollBackgroundImageName;
            return this;
        }

        /**
         * Construction is not lazy: it creates the view, carousel and billing client and styles
         * the screen at once, and it throws if context or listener is null.
         */
        public PremiumPresenter build() {
            return new PremiumPresenter(this);
        }

        public Builder setMainBackgroundColor(int mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public Builder setMainBackgroundResId(int mainBackgroundResId) {
            this.mainBackgroundResId = mainBackgroundResId;
            return this;
        }

        /**
         * Takes width first, then height, both in dp.
         */
        public Builder setCloseButtonSize(int width, int height) {
            this.closeButtonHeight = height;
            this.closeButtonWidth = width;
            return this;
        }

        /**
         * All four values are in dp and converted in setupUi.
         */
        public Builder setCloseButtonMargins(int start, int top, int end, int bottom) {
            this.closeButtonMarginStart = start;
            this.closeButtonMarginTop = top;
            this.closeButtonMarginEnd = end;
            this.closeButtonMarginBottom = bottom;
            return this;
        }

        public Builder setCloseButtonPadding(int closeButtonPadding) {
            this.closeButtonPadding = closeButtonPadding;
            return this;
        }

        public Builder setCloseButtonIconName(String closeButtonIconName) {
            this.closeButtonIconName = closeButtonIconName;
            return this;
        }

        /**
         * Also used for dialog body text, carousel text and, as a fallback, the subscription terms
         * text.
         */
        public Builder setCommonFontAsset(String commonFontAsset) {
            this.commonFontAsset = commonFontAsset;
            return this;
        }

        public Builder setScrollBackgroundColor(int scrollBackgroundColor) {
            this.scrollBackgroundColor = scrollBackgroundColor;
            return this;
        }

        public Builder setFeaturesHeaderText(String featuresHeaderText) {
            this.featuresHeaderText = featuresHeaderText;
            return this;
        }

        public Builder setFeaturesHeaderTextColor(int featuresHeaderTextColor) {
            this.featuresHeaderTextColor = featuresHeaderTextColor;
            return this;
        }

        public Builder setFeaturesHeaderTextSize(int featuresHeaderTextSize) {
            this.featuresHeaderTextSize = featuresHeaderTextSize;
            return this;
        }

        /**
         * Also used as the title font of both dialogs.
         */
        public Builder setHeaderFontAsset(String headerFontAsset) {
            this.headerFontAsset = headerFontAsset;
            return this;
        }

        public Builder setRestoreTextColor(int restoreTextColor) {
            this.restoreTextColor = restoreTextColor;
            return this;
        }

        public Builder setPlanLayoutBgColor(int planLayoutBgColor) {
            this.planLayoutBgColor = planLayoutBgColor;
            return this;
        }

        public Builder setRecommendedTextColor(int recommendedTextColor) {
            this.recommendedTextColor = recommendedTextColor;
            return this;
        }

        public Builder setPurchaseButtonTextColor(int purchaseButtonTextColor) {
            this.purchaseButtonTextColor = purchaseButtonTextColor;
            return this;
        }

        public Builder setDialogTitleColor(int dialogTitleColor) {
            this.dialogTitleColor = dialogTitleColor;
            return this;
        }

        public Builder setBadgeColor(int badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }
    }

    /**
     * Copied from the builder; bindPrices, applyButtonText and the buy handlers read these ids.
     */
    private String inAppProductId = null;
    private String monthlyProductId = null;
    private String yearlyProductId = null;

    /**
     * Assigned in the constructor and used without null checks by the buy handlers, connectBilling
     * and handleBillingState.
     */
    private BillingApi billingManager = null;
    private PremiumScreen view = null;
    /**
     * Single-button "no purchase" dialog shown when a restore or purchase finds nothing; setupUi
     * builds it.
     */
    private DialogView primaryDialog = null;
    /**
     * Two-button error dialog (Close and Retry); setupUi builds it and showErrorDialog fills in
     * its texts each time.
     */
    private DialogView secondaryDialog = null;

    /**
     * Weak, so the presenter does not keep the host context alive; methods read get() and many
     * skip work when it returns null.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<PremiumActionListener.Callback> listenerRef;
    /**
     * One field for both the restore and the purchase flow; each flow replaces the reference, and
     * onDestroy cancels the one it holds.
     */
    private CountDownTimer timer = null;
    /**
     * One timestamp for all three buy buttons, so tapping monthly right after yearly also counts
     * as a repeated click.
     */
    private long lastClickTime = 0;
    /**
     * Replaced on every showProgress call; dismissProgress closes only the dialog held here.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Built in the constructor; its content view is added to the screen only once onProductsLoaded
     * gets images.
     */
    private ImageCarousel carousel;

    /**
     * Copies of the builder values, made in the constructor before setupUi runs, because setupUi
     * reads these fields rather than the builder.
     */
    private String featuresHeaderText = null;
    private int featuresHeaderTextSize = 22; 
    private int featuresHeaderTextColor = Color.parseColor("#ffffff");

    /**
     * Listener for the "no purchase" dialog: the OK button closes it. Its secondary handler is
     * empty because setupUi builds that dialog with the secondary button hidden.
     */
    private final DialogView.DialogListener primaryDialogListener = new DialogView.DialogListener() {
        @Override
        public void onPrimaryButtonClick() {
            if (primaryDialog != null)
                primaryDialog.dismiss();
        }

        @Override
        public void onSecondaryButtonClick() {

        }
    };
    /**
     * Drives the error dialog built in showErrorDialog. The primary button is Close: it dismisses
     * the dialog and tells the listener the screen was dismissed. The secondary button is Retry:
     * it shows progress and reinitializes billing. That progress is closed again by
     * onBillingInitialized.
     */
    private final DialogView.DialogListener secondaryDialogListener = new DialogView.DialogListener() {
        @Override
        public void onPrimaryButtonClick() {
            // Close tells the host the screen was dismissed only when the dialog exists; otherwise
            // nothing happens.
            if (secondaryDialog != null) {
                secondaryDialog.dismiss();
                notifyDismissed();
            }
        }

        @Override
        public void onSecondaryButtonClick() {
            if (secondaryDialog != null)
                secondaryDialog.dismiss();
            // Progress is shown before initialize so the user sees loading while billing restarts;
            // onBillingInitialized closes it on both success and failure.
            showProgress();
            if (billingManager != null)
                billingManager.initialize();
        }
    };
   
    /**
     * Maps the unit letter at the end of a period string to a localized label. For example "P1M"
     * ends in 'M' and gives the month string, and "P2W" gives the week string. Any other final
     * letter gives "".
     */
    private String getPeriodLabel(@NonNull Resources resources, @NonNull String subPeriod) {
        try {
            // An empty string makes charAt(-1) throw, and a null makes length() throw; both are
            // caught below, so the result is "".
            char unit = subPeriod.charAt(subPeriod.length() - 1);

            switch (unit) {
                case 'D':
                    return resources.getString(BillingStrings.periodDay);
                case 'W':
                    return resources.getString(BillingStrings.periodWeek);
                case 'M':
                    return resources.getString(BillingStrings.periodMonth);
                case 'Y':
                    return resources.getString(BillingStrings.periodYear);
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Applies the builder's styling to the view and builds the two dialogs. The whole method is
     * skipped when the context is gone or the view is null. The dialogs are built only while their
     * fields are null, so a second call keeps them and only resets the primary dialog's texts.
     */
    private void setupUi(@NonNull Builder builder) {
        if (contextRef.get() != null && view != null) {
            // A null or empty header text hides the header instead of showing an empty line.
            if (featuresHeaderText == null || featuresHeaderText.isEmpty())
                view.setFeaturesHeaderTextVisibility(View.GONE);
            else {
                view.setFeaturesHeaderText(featuresHeaderText);
                view.setFeaturesHeaderTextColor(featuresHeaderTextColor);
                view.setFeaturesHeaderTextSize(featuresHeaderTextSize);
                view.setFeaturesHeaderTextVisibility(View.VISIBLE);
            }
            int accentColor = builder.accentColor;
            int planLayoutBgColor = builder.planLayoutBgColor;
            // Each getter returns the view's background drawable, and the changes to it below
            // restyle the view in place without setting the drawable again.
            GradientDrawable shape = view.getRestorePurchaseBgDrawable();
            shape.setColor(accentColor);
            // 1.5 dp becomes (int)(1.5 * 3.0 + 0.5) = 5 px on a density 3.0 screen.
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            shape = view.getRecommendedBgDrawable();
            shape.setColor(accentColor);
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            shape = view.getTrialTextYearlyBgDrawable();
            shape.setColor(accentColor);
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            shape = view.getAnnualPlanLayoutBgDrawable();
            shape.setColor(planLayoutBgColor);
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            shape = view.getMonthlyPlanLayoutBgDrawable();
            shape.setColor(planLayoutBgColor);
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            shape = view.getPurchaseTemplateLayoutBgDrawable();
            shape.setColor(planLayoutBgColor);
            shape.setStroke(dpToPx(contextRef.get(), 1.5f), accentColor);

            // Only when shown does the no-thanks button get its text color and its own border and
            // fill colors.
            if (builder.showNoThanksButton) {
                view.setNoThanksButtonVisibility(View.VISIBLE);
                view.setNoThanksButtonTextColor(builder.noThanksTextColor);
                shape = view.getDismissLayoutBgDrawable();
                shape.setColor(builder.noThanksBackgroundColor);
                shape.setStroke(dpToPx(contextRef.get(), 1.5f), builder.noThanksBorderColor);
            } else {
                view.setNoThanksButtonVisibility(View.GONE);
            }

            // The close button's width and height, 30 dp each by default.
            view.setCloseButtonSize(dpToPx(contextRef.get(), builder.closeButtonWidth),
                    dpToPx(contextRef.get(), builder.closeButtonHeight));

            // getIdentifier looks up a drawable by name in the app's package; it returns 0 when no
            // drawable has that name.
            if (builder.closeButtonIconName != null) {
                int resId = contextRef.get().getResources()
                        .getIdentifier(builder.closeButtonIconName,
                                "drawable",
                                contextRef.get().getPackageName());
                view.setCloseButtonDrawable(resId);
            }

            view.setHeaderBackgroundColor(builder.headerBackgroundColor);
            view.setHeaderTextColor(builder.headerTextColor);
            view.setHeaderTextSize(builder.headerTextSize);
            view.setHeaderTextGravity(builder.headerTextGravity);

            // Each font is loaded again from assets at every use below, so the same asset may be
            // opened more than once.
            if (builder.headerFontAsset != null && !builder.headerFontAsset.isEmpty()) {
                Typeface hFont = Typeface.createFromAsset(contextRef.get().getAssets(), builder.headerFontAsset);
                view.setHeaderTextFont(hFont);
            }

            if (builder.commonFontAsset != null && !builder.commonFontAsset.isEmpty()) {
                Typeface cFont = Typeface.createFromAsset(contextRef.get().getAssets(), builder.commonFontAsset);
                view.setCommonFont(cFont);
            }

            view.setRestoreTextColor(builder.restoreTextColor);

            // A resource id other than -1 takes priority; the color is used only when no resource
            // was set.
            if (builder.mainBackgroundResId != -1)
                view.setMainBackgroundResId(builder.mainBackgroundResId);
            else
                view.setMainBackgroundColor(builder.mainBackgroundColor);

            view.setPremiumScrollViewBackgroundImageScaleType(builder.scrollImageScaleType);

            if (builder.offerBannerImageName != null) {
                int resId = contextRef.get().getResources()
                        .getIdentifier(builder.offerBannerImageName,
                                "drawable",
                                contextRef.get().getPackageName());
                view.setOfferBannerDrawable(resId);
            }

            view.setOfferTextColor(builder.offerTextColor);

            view.setRecommendedTextColor(builder.recommendedTextColor);
            view.setPurchaseButtonTextColor(builder.purchaseButtonTextColor);
            view.setTextColor(builder.textColor);

            view.setCloseButtonMargins(dpToPx(contextRef.get(), builder.closeButtonMarginEnd),
                    dpToPx(contextRef.get(), builder.closeButtonMarginTop),
                    dpToPx(contextRef.get(), builder.closeButtonMarginStart),
                    dpToPx(contextRef.get(), builder.closeButtonMarginBottom));

            view.setCloseButtonPadding(dpToPx(contextRef.get(), builder.closeButtonPadding));

            view.setSubscriptionTermsTextColor(builder.subscriptionTermsTextColor);

            // The terms text uses its own font when one is set, else the common font, else the
            // view's default.
            if (builder.subscriptionTermsFontAsset != null && !builder.subscriptionTermsFontAsset.isEmpty()) {
                Typeface cFont = Typeface.createFromAsset(contextRef.get().getAssets(), builder.subscriptionTermsFontAsset);
                view.setSubscriptionTermsTextTypeface(cFont);
            } else {
                if (builder.commonFontAsset != null && !builder.commonFontAsset.isEmpty()) {
                    Typeface cFont = Typeface.createFromAsset(contextRef.get().getAssets(), builder.commonFontAsset);
                    view.setSubscriptionTermsTextTypeface(cFont);
                }
            }

            // Built only once. Background and border values of 0 are passed to the builder. The
            // secondary button is hidden, which is why primaryDialogListener ignores it.
            if (primaryDialog == null)
                primaryDialog = DialogBuilder.with(contextRef.get(), primaryDialogListener)

                        .setBodyFont(builder.commonFontAsset)
                        .setTitleFont(builder.headerFontAsset)
                        .setBackgroundColor(0)
                        .setMessageTextColor(builder.secondaryTextColor)
                        .setMessageTextSize(builder.bodySize)
                        .setBadgeColor(builder.badgeColor)
                        .setHighlightColor(builder.highlightColor)
                        .setBorderColor(0)
                        .setTitleTextSize(builder.titleSize)
                        .setElevation(builder.dialogElevation)
                        .setButtonTextColor(builder.highlightColor)
                        .setButtonTextSize(builder.buttonTextSize)
                        .setSecondaryButtonVisibility(View.GONE)
                        .setTitleTextColor(builder.dialogTitleColor)
                        .setPrivacyPolicyText(builder.privacyPolicyText)
                        .setContactText(builder.contactText)
                        .setTermsOfServiceText(builder.termsOfServiceText)
                        .setRestoreHelpText(builder.restoreHelpText)
                        .setPadding(dpToPx(contextRef.get(), builder.boxPaddingStart),
                                dpToPx(contextRef.get(), builder.boxPaddingTop),
                                dpToPx(contextRef.get(), builder.boxPaddingEnd),
                                dpToPx(contextRef.get(), builder.boxPaddingBottom))
                        .setCornerRadius(dpToPx(contextRef.get(), builder.cornerRadius))
                        .setIndicatorSize(builder.indicatorWidth, builder.indicatorHeight)
                        .build();

            // The title, message and OK text come from string resources and are set again on every
            // setupUi call, even when the dialog already exists.
            DialogConfig config = new DialogConfig();
            config.setTitle(contextRef.get().getString(BillingStrings.noPurchaseTitle));
            config.setMessage(contextRef.get().getResources().getString(BillingStrings.noPurchaseMessage));
            config.setPrimaryButtonText(contextRef.get().getResources().getString(BillingStrings.okButtonText));

            primaryDialog.setConfig(config);
            // Same styling as the primary dialog but with the secondary button visible. Its title,
            // message and button texts are set later by showErrorDialog, not here.
            if (secondaryDialog == null)
                secondaryDialog = DialogBuilder.with(contextRef.get(), secondaryDialogListener)
                        .setBodyFont(builder.commonFontAsset)
                        .setTitleFont(builder.headerFontAsset)
                        .setBackgroundColor(0)
                        .setMessageTextColor(builder.secondaryTextColor)
                        .setMessageTextSize(builder.bodySize)
                        .setBadgeColor(builder.badgeColor)
                        .setHighlightColor(builder.highlightColor)
                        .setElevation(builder.dialogElevation)
                        .setBorderColor(0)
                        .setTitleTextSize(builder.titleSize)
                        .setButtonTextColor(builder.highlightColor)
                        .setButtonTextSize(builder.buttonTextSize)
                        .setSecondaryButtonVisibility(View.VISIBLE)
                        .setTitleTextColor(builder.dialogTitleColor)
                        .setPrivacyPolicyText(builder.privacyPolicyText)
                        .setContactText(builder.contactText)
                        .setTermsOfServiceText(builder.termsOfServiceText)
                        .setRestoreHelpText(builder.restoreHelpText)
                        .setPadding(dpToPx(contextRef.get(), builder.boxPaddingStart),
                                dpToPx(contextRef.get(), builder.boxPaddingTop),
                                dpToPx(contextRef.get(), builder.boxPaddingEnd),
                                dpToPx(contextRef.get(), builder.boxPaddingBottom))
                        .setCornerRadius(dpToPx(contextRef.get(), builder.cornerRadius))
                        .setIndicatorSize(builder.indicatorWidth, builder.indicatorHeight)
                        .build();

            // A non-empty image name takes priority over the scroll background color. A name that
            // matches no drawable only logs an error and leaves the scroll background unset.
            if (builder.scrollBackgroundImageName != null && !builder.scrollBackgroundImageName.equals("")) {
                int resId = contextRef.get().getResources()
                        .getIdentifier(builder.scrollBackgroundImageName,
                                "drawable",
                                contextRef.get().getPackageName());
                if (resId != 0)
                    view.setPremiumScrollViewBackgroundImageByResId(resId);
                else
                    Log.e("PremiumPresenterImpl", "setupUI: No Such Resource found !!");
            } else {
                view.setPremiumScrollViewBackgroundColor(builder.scrollBackgroundColor);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example 30 dp at density
     * 2.625 gives (int)(78.75 + 0.5) = 79. Returns -1 when the context is gone.
     */
    private int dpToPx(@Nullable Context context, float dp) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        } else {
            return -1;
        }
    }

    /**
     * Returns true when the context is gone, so showErrorDialog then picks the billing error
     * message rather than the no-internet one.
     */
    private boolean isNetworkAvailable() {
        if (contextRef.get() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else
            return true;
    }

    /**
     * Does nothing until setupUi has built the dialog. The message depends on connectivity at the
     * time of the call: no active connected network gives the no-internet text, otherwise the
     * billing error text.
     */
    private void showErrorDialog() {
        if (secondaryDialog != null) {
            DialogConfig config = new DialogConfig();
            config.setTitle(contextRef.get().getString(BillingStrings.errorTitle));
            if (isNetworkAvailable())
                config.setMessage(contextRef.get().getResources().getString(BillingStrings.billingErrorMessage));
            else
                config.setMessage(contextRef.get().getResources().getString(BillingStrings.noInternetMessage));
            config.setPrimaryButtonText(contextRef.get().getResources().getString(BillingStrings.closeButtonText));
            config.setSecondaryButtonText(contextRef.get().getResources().getString(BillingStrings.retryButtonText));
            secondaryDialog.setConfig(config);
            secondaryDialog.show();
        }
    }

    /**
     * Creates a new dialog on every call and stores it over the previous reference.
     * setCancelable(false) means only dismissProgress, via onBillingInitialized, closes it.
     */
    private void showProgress() {
        if (contextRef.get() != null) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setMessage(contextRef.get().getString(BillingStrings.loadingMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    
    @Override
    public View getView() {
        return (View) view;
    }

    /**
     * "inapp" marks a one-time product. The result comes back through onPurchaseAcknowledged or
     * onPurchaseError.
     */
    @Override
    public void onBuyInAppClicked() {
        if (isClickAllowed())
            billingManager.purchase(inAppProductId, "inapp");
    }

    /**
     * "subs" marks a subscription; the monthly and yearly handlers differ only in the product id.
     */
    @Override
    public void onBuyMonthlyClicked() {
        if (isClickAllowed())
            billingManager.purchase(monthlyProductId, "subs");
    }

    @Override
    public void onBuyYearlyClicked() {
        if (isClickAllowed())
            billingManager.purchase(yearlyProductId, "subs");
    }

    /**
     * Result of connectBilling's refreshPurchases. With owned purchases it marks matching buttons
     * as restored and closes the flow after a delay; with none it tells the user. Nothing happens
     * once the context is gone.
     */
    @Override
    public void onPurchasesQueried() {
        if (contextRef.get() != null) {
            List<PurchaseRecord> purchases = billingManager.getPurchases();
            if (purchases != null && purchases.size() > 0) {
                for (PurchaseRecord purchaseRecord : purchases) {
                    // applyButtonText ignores purchases whose product id matches none of the three
                    // configured ids.
                    applyButtonText(purchaseRecord, BillingStrings.restored);
                }

                // Runs for 2000 ms with 1000 ms ticks that do nothing, so the restored label stays
                // visible for about two seconds before the host's onBuyInAppClicked is called.
                timer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (listenerRef.get() != null)
                            listenerRef.get().onBuyInAppClicked();
                    }
                };
                timer.start();
            } else {
                // Uses the styled dialog when setupUi built it, otherwise a plain non-cancelable
                // AlertDialog with the same message and an OK button.
                if (primaryDialog != null)
                    primaryDialog.show();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get(), BillingStyles.alertDialogTheme);
                    builder.setMessage(contextRef.get().getResources().getString(BillingStrings.noPurchaseMessage))
                            .setCancelable(false)
                            .setPositiveButton(contextRef.get().getResources().getString(BillingStrings.okButtonText),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    public void notifyDismissed() {
        if (listenerRef.get() != null)
            listenerRef.get().notifyDismissed();
    }

    /**
     * Cancels a pending delay so onBuyInAppClicked cannot fire after the host is destroyed. Open
     * dialogs are not touched here.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Ignores clicks that arrive within 1.5 seconds of the previous accepted one
    private boolean isClickAllowed() {
        // Example: clicks at 10,000 ms and 11,000 ms on the elapsed clock are 1000 ms apart, so
        // the second is refused. A refused click does not move lastClickTime, so a third click at
        // 11,600 ms passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500)
            return false;

        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onPurchaseAcknowledged(PurchaseRecord purchaseRecord) {
        applyButtonText(purchaseRecord, BillingStrings.purchased);
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (listenerRef.get() != null)
                    listenerRef.get().onBuyInAppClicked();
            }
        };
        timer.start();
    }

    @Override
    public void onPurchaseError(String message) {
        if (listenerRef.get() != null) { 
            if (primaryDialog != null)
                primaryDialog.show();
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get(), BillingStyles.alertDialogTheme);
                builder.setMessage(contextRef.get().getResources().getString(BillingStrings.noPurchaseMessage))
                        .setCancelable(false)
                        .setPositiveButton(contextRef.get().getResources().getString(BillingStrings.okButtonText), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onBillingInitialized(boolean success) {
        Log.d("IAP Demo", "onQuerySKUDetailResult: " + success);
        if (success)
            bindPrices();
        else
            showErrorDialog();

        // Runs after either branch, closing the progress shown by Retry or by handleBillingState.
        dismissProgress();
    }

    @Override
    public void onProductsLoaded(List<String> imageNames) {
        if (contextRef.get() != null) {
            if (imageNames != null && !imageNames.isEmpty()) {
                carousel.setImages(imageNames);
                view.addContentView(carousel.getContentView());
            }

            bindPrices();
        }
    }

    @Override
    public void connectBilling() {
        if (contextRef.get() != null) {
            billingManager.setQueryListener(this);
            billingManager.refreshPurchases();
        }
    }

    /**
     * Called when a configured product has no stored details: FAILED opens the error dialog,
     * INITIALIZE or IN_PROGRESS shows progress until onBillingInitialized, and any other state
     * does nothing.
     */
    private void handleBillingState() {
        if (billingManager.getState() == BillingApi.BillingState.FAILED)
            showErrorDialog();
        else if (billingManager.getState() == BillingApi.BillingState.INITIALIZE || billingManager.getState() == BillingApi.BillingState.IN_PROGRESS)
            showProgress();
    }

    /**
     * Finds which configured product the purchase belongs to, checking in-app, then monthly, then
     * yearly, and gives that button the string res and the purchased color. Returns true on a
     * match, false when nothing matches or the context is gone.
     */
    private boolean applyButtonText(PurchaseRecord purchaseRecord, int res) {
        if (contextRef.get() != null) {
            Resources resources = contextRef.get().getResources();

            if (inAppProductId != null && inAppProductId.equals(purchaseRecord.getProductId())) {
                view.setInAppItemPurchaseButtonText(resources.getString(res));
                view.setInAppItemPurchaseButtonTextColor(ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText));
                return true;
            } else if (monthlyProductId != null && monthlyProductId.equals(purchaseRecord.getProductId())) {
                view.setMonthlySubsPurchaseButtonText(resources.getString(res));
                view.setMonthlySubsPurchaseButtonTextColor(ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText));
                return true;
            } else if (yearlyProductId != null && yearlyProductId.equals(purchaseRecord.getProductId())) {
                view.setYearlySubsPurchaseButtonText(resources.getString(res));
                view.setYearlySubsPurchaseButtonTextColor(ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText));
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the three product layouts from the SKU records stored in BillingDatabase. A configured
     * id with a stored record shows its price, button state, trial and intro texts. A configured
     * id without a record stays visible but unpriced and sets billingStateChanged. A null id hides
     * its layout.
     */
    private void bindPrices() {
        Resources resources = contextRef.get().getResources();
        BillingDatabase database = BillingDatabase.getInstance(contextRef.get());
        SkuTypeLookup skuTypeLookup = database.skuTypeLookup();

        // Becomes true when any configured product lacks a stored SkuRecord; the billing state is
        // checked once at the end instead of once per product.
        boolean billingStateChanged = false;

        String price;
        float priceInFloat;
        long introPriceInMicros;
        String currencySymbol;
        boolean isPurchased;
        String buttonText = "";
        String period;

        String introPeriod;
        int introCycles;
        String introPriceFormatted;

        if (inAppProductId != null) {
            SkuRecord skuRecord = skuTypeLookup.findSku(inAppProductId);

            // The layout stays visible without a price so it can be filled when details arrive;
            // handleBillingState then shows progress or the error dialog.
            if (skuRecord == null) {
                view.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
                billingStateChanged = true;
            } else {
                view.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
                // Prices are stored in micros: 4,990,000 becomes 4.99, and 1,000,000 becomes 1.0
                // because a float is printed in its shortest form.
                priceInFloat = skuRecord.getPriceAmountMicros();
                priceInFloat = priceInFloat / 1000000;
                String priceAmountText = String.valueOf(priceInFloat);
                currencySymbol = skuRecord.getPriceCurrencyCode();
                isPurchased = database.isPurchased(inAppProductId);

                // Gives text such as "<label> USD 4.99 <suffix>", using the currency code from the
                // record, not a currency sign.
                price = resources.getString(BillingStrings.inAppPriceLabel) + " " + currencySymbol + " " + priceAmountText + " " + resources.getString(BillingStrings.inAppPriceSuffix);
                // An owned product shows the purchased string in the purchased color; otherwise
                // the buy-now text keeps the view's current color.
                buttonText = resources.getString(isPurchased ? BillingStrings.purchased : BillingStrings.buyNow);
                int btnTextColor = ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText);
                view.setInAppItemPriceText(price);
                view.setInAppItemPurchaseButtonText(buttonText);
                if (isPurchased)
                    view.setInAppItemPurchaseButtonTextColor(btnTextColor);
            }
        } else
            view.setInAppItemPurchaseLayoutVisibility(View.GONE);

        // Same steps as the in-app product, plus a trial label and an intro price line for
        // subscriptions.
        if (monthlyProductId != null) {
            SkuRecord skuRecord = skuTypeLookup.findSku(monthlyProductId);

            if (skuRecord == null) {
                view.setMonthlySubsLayoutVisibility(View.VISIBLE);
                billingStateChanged = true;
            } else {
                view.setMonthlySubsLayoutVisibility(View.VISIBLE);
                priceInFloat = skuRecord.getPriceAmountMicros();
                priceInFloat = priceInFloat / 1000000;
                introPriceInMicros = skuRecord.getIntroductoryPriceAmountMicros();
                currencySymbol = skuRecord.getPriceCurrencyCode();
                isPurchased = database.isPurchased(monthlyProductId);

                price = resources.getString(BillingStrings.subscriptionPriceLabel) + " : "
                        + currencySymbol + " " + priceInFloat + "/" + resources.getString(BillingStrings.periodMonth);
                buttonText = resources.getString(isPurchased ? BillingStrings.purchased : BillingStrings.subscribe);
                int btnTextColor = ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText);
                view.setMonthlySubsPriceText(price);
                view.setMonthlySubsPurchaseButtonText(buttonText);

                if (isPurchased)
                    view.setMonthlySubsPurchaseButtonTextColor(btnTextColor);

                if (!isPurchased) {
                    // Trial periods are used only for products not yet owned. An empty string
                    // keeps the subscribe text.
                    period = skuRecord.getFreeTrialPeriod().trim();

                    if (!period.isEmpty()) {
                        // "P7D" has length 3, so the middle gives "7", and getPeriodLabel adds the
                        // day label: "<trial> 7 <day>". A string of length 2 or less gives an
                        // empty number.
                        String format = period.length() > 2 ? period.substring(1, period.length() - 1) : "";
                        buttonText = resources.getString(BillingStrings.trialLabel) + " " + format + " " + getPeriodLabel(resources, period);
                        view.setMonthlySubsPurchaseButtonText(buttonText);
                    }
                }

                // A positive intro price adds a line such as "<intro> : USD 0.99/<month> <period>
                // 3 <month>" for 990,000 micros over 3 cycles; otherwise the intro line is hidden.
                if (introPriceInMicros > 0) {
                    priceInFloat = introPriceInMicros / 1000000f;
                    introPeriod = skuRecord.getIntroductoryPricePeriod();
                    introCycles = skuRecord.getIntroductoryPriceCycles();
                    introPriceFormatted = getPeriodLabel(resources, introPeriod);

                    // When the intro period's unit is not recognized, the label falls back to
                    // month for this plan; the yearly plan falls back to year.
                    if (introPriceFormatted.isEmpty())
                        introPriceFormatted = resources.getString(BillingStrings.periodMonth);

                    price = resources.getString(BillingStrings.introPriceLabel) + " : "
                            + currencySymbol + " " + priceInFloat + "/" + introPriceFormatted + " " + resources.getString(BillingStrings.introPeriodLabel)
                            + " " + introCycles + " " + introPriceFormatted;
                    view.setMonthlySubsIntroPriceText(price);
                } else
                    view.setMonthlySubsIntroPriceLayoutVisibility(View.GONE);
            }
        } else
            view.setMonthlySubsLayoutVisibility(View.GONE);

        if (yearlyProductId != null) {
            SkuRecord skuRecord = skuTypeLookup.findSku(yearlyProductId);

            if (skuRecord == null) {
                view.setYearlySubsLayoutVisibility(View.VISIBLE);
                billingStateChanged = true;
            } else {
                view.setYearlySubsLayoutVisibility(View.VISIBLE);
                priceInFloat = skuRecord.getPriceAmountMicros() / 1000000f;
                introPriceInMicros = skuRecord.getIntroductoryPriceAmountMicros();
                currencySymbol = skuRecord.getPriceCurrencyCode();
                isPurchased = database.isPurchased(yearlyProductId);

                price = resources.getString(BillingStrings.subscriptionPriceLabel) + " : "
                        + currencySymbol + " " + priceInFloat + "/" + resources.getString(BillingStrings.periodYear);
                buttonText = resources.getString(isPurchased ? BillingStrings.purchased : BillingStrings.subscribe);
                int btnTextColor = ContextCompat.getColor(contextRef.get(),
                        BillingColors.purchasedButtonText);
                view.setYearlySubsPriceText(price);
                view.setYearlySubsPurchaseButtonText(buttonText);

                if (isPurchased)
                    view.setYearlySubsPurchaseButtonTextColor(btnTextColor);

                if (!isPurchased) {
                    period = skuRecord.getFreeTrialPeriod().trim();

                    if (!period.isEmpty()) {
                        String format = period.length() > 2 ? period.substring(1, period.length() - 1) : "";
                        buttonText = resources.getString(BillingStrings.trialLabel) + " " + format + " " + getPeriodLabel(resources, period);
                        view.setYearlySubsPurchaseButtonText(buttonText);
                    }
                }

                if (introPriceInMicros > 0) {
                    priceInFloat = introPriceInMicros / 1000000f;
                    introPeriod = skuRecord.getIntroductoryPricePeriod();
                    introCycles = skuRecord.getIntroductoryPriceCycles();
                    introPriceFormatted = getPeriodLabel(resources, introPeriod);

                    if (introPriceFormatted.isEmpty())
                        introPriceFormatted = resources.getString(BillingStrings.periodYear);
                    String price1 = resources.getString(BillingStrings.introPriceLabel) + " : "
                            + currencySymbol + " " + priceInFloat + "/" + introPriceFormatted + " " + resources.getString(BillingStrings.introPeriodLabel)
                            + " " + introCycles + " " + introPriceFormatted;
                    view.setYearlySubsIntroPriceText(price1);
                } else
                    view.setYearlySubsIntroPriceLayoutVisibility(View.GONE);

                // Each flag turns true only when its text was set, so a missing monthly record or
                // an exception below hides that part of the layout.
                boolean offerSaved = false;
                boolean approxSaved = false;

                if (monthlyProductId != null) {
                    skuRecord = skuTypeLookup.findSku(monthlyProductId);

                    if (skuRecord != null) {
                        // US symbols fix "." as the decimal separator, so Float.parseFloat can
                        // read back the formatted value in any device locale.
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat df = new DecimalFormat("0.00", symbols);
                        float monthlyPrice = skuRecord.getPriceAmountMicros() / 1000000f;

                        try {
                            float offer;
                            // The yearly price per month, using the intro price when there is one:
                            // 23.99 / 12 = 1.99916…, which the next step rounds to 2.00.
                            if (introPriceInMicros > 0)
                                offer = (introPriceInMicros / 1000000f / 12);
                            else
                                offer = priceInFloat / 12;

                            offer = Float.parseFloat(df.format(offer));

                            // Saving against the monthly price: with a monthly price of 2.99 and
                            // offer 2.0, 100 − 200/2.99 = 33.11, which rounds to 33 and is shown
                            // as "33%".
                            int n = Math.round(100f - offer * 100f / monthlyPrice);
                            price = resources.getString(BillingStrings.saveLabel) + "\n" + n + "%";
                            view.setYearlySubsOfferText(price);
                            offerSaved = true;

                            price = "(" + resources.getString(BillingStrings.approxLabel) + " " + currencySymbol + " " + offer
                                    + "/" + resources.getString(BillingStrings.periodMonth) + ")";
                            view.setYearlySubsApproxPriceText(price);
                            approxSaved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!offerSaved)
                    view.setYearlyOfferBannerLayoutVisibility(View.GONE);

                if (!approxSaved)
                    view.setYearlySubsApproxPriceLayoutVisibility(View.GONE);
            }
        } else
            view.setYearlySubsLayoutVisibility(View.GONE);

        // Subscription terms are hidden only when neither subscription id is configured; an in-app
        // product alone does not need them.
        if (monthlyProductId == null && yearlyProductId == null)
            view.hideSubscriptionTerms();

        // Checked after all three products so one missing record leads to one progress or error
        // prompt.
        if (billingStateChanged)
            handleBillingState();
    }

    @NonNull
    public static Builder builder(@NonNull Context context, @NonNull PremiumActionListener.Callback listener) {
        return new Builder(context, listener);
    }

    /**
     * Order matters: the view is created before setupUi styles it, the feature header fields are
     * copied before setupUi reads them, and the billing listeners are registered before any
     * billing call can answer.
     */
    private PremiumPresenter(@NonNull Builder builder) {
        if (builder.context == null)
            throw new RuntimeException("Context cannot be null");
        if (builder.listener == null)
            throw new RuntimeException("PremiumActionListener.Callback cannot be null");

        inAppProductId = builder.inAppProductId;
        monthlyProductId = builder.monthlyProductId;
        yearlyProductId = builder.yearlyProductId;

        // The weak references are created first; every later step reads the context through
        // contextRef.get().
        contextRef = new WeakReference<>(builder.context);
        listenerRef = new WeakReference<>(builder.listener);
        view = new PremiumScreenView(contextRef.get(), this);
        int drawableId = 0;

        // The dot drawable is looked up by name; with a null name the id stays 0.
        if (builder.dotImageName != null)
            drawableId = contextRef.get().getResources()
                    .getIdentifier(builder.dotImageName, "drawable",
                            contextRef.get().getPackageName());

        featuresHeaderText = builder.featuresHeaderText;
        featuresHeaderTextSize = builder.featuresHeaderTextSize;
        featuresHeaderTextColor = builder.featuresHeaderTextColor;

        // The indicator bitmap is scaled to 15 by 15 with a margin of 15, while the builder's
        // corner radii, dot spacing, color and common font are passed through.
        carousel = CarouselBuilder.with(contextRef.get())
                .setTextSize(builder.bannerTextSize)
                .setIndicatorBitmap(BitmapFactory.decodeResource(contextRef.get().getResources(), drawableId),
                        15, 15)
                .setIndicatorMargin(15)
                .setCornerRadii(builder.bgRadiusTopLeft,
                        builder.bgRadiusTopRight,
                        builder.bgRadiusBottomRight,
                        builder.bgRadiusBottomLeft)
                .setDotSpacing(builder.dotSpacing)
                .setIndicatorColor(builder.indicatorColor)
                .setFont(builder.commonFontAsset)
                .build();

        // The presenter registers itself as purchase listener and callback right after creating
        // the client; the query listener is added later, by connectBilling.
        billingManager = BillingImpl.newBuilder(contextRef.get()).build();
        billingManager.setPurchaseListener(this);
        billingManager.setCallback(this);
        Log.d("IAP Demo", "STATUS: " + billingManager.getState().name());
        // Styling runs last, after the view, carousel and billing client exist, so setupUi can
        // build the dialogs whose Retry button calls billingManager.
        setupUi(builder);
    }
}
