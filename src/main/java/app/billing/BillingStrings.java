/*
 * String resource ids for billing, gathered as constants so billing code needs no R import. The
 * first group is outcome messages; the second is the premium screen's labels, buttons and price
 * lines. The class has no instances.
 */
package app.billing;

import com.dalsarix.invitationmaker2.R;

/**
 * The string ids of billing's messages and of the premium screen's labels.
 */
public final class BillingStrings {

    private BillingStrings() {
    }

    /**
     * One message per outcome, with defaultError for any outcome not listed here.
     */
    public static final int serviceTimeout = R.string.billing_service_timeout;
    public static final int featureNotSupported = R.string.billing_feature_not_supported;
    public static final int serviceDisconnected = R.string.billing_service_disconnected;
    public static final int userCanceled = R.string.billing_user_canceled;
    public static final int serviceUnavailable = R.string.billing_service_unavailable;
    public static final int billingUnavailable = R.string.billing_unavailable;
    public static final int developerError = R.string.billing_developer_error;
    public static final int error = R.string.error;
    public static final int itemAlreadyOwned = R.string.billing_item_already_owned;
    public static final int itemNotOwned = R.string.billing_item_not_owned;
    public static final int defaultError = R.string.billing_default_error;

    /**
     * periodDay to periodYear name a subscription period. The label constants below feed the
     * price, trial and introductory-offer lines.
     */
    public static final int periodDay = R.string.billing_period_day;
    public static final int periodWeek = R.string.billing_period_week;
    public static final int periodMonth = R.string.billing_period_month;
    public static final int periodYear = R.string.billing_period_year;
    public static final int okButtonText = R.string.billing_ok;
    public static final int closeButtonText = R.string.billing_close;
    public static final int retryButtonText = R.string.billing_retry;
    public static final int errorTitle = R.string.billing_error_title;
    public static final int loadingMessage = R.string.billing_loading;
    public static final int restored = R.string.billing_restored;
    public static final int purchased = R.string.billing_purchased;
    public static final int buyNow = R.string.billing_buy_now;
    public static final int subscribe = R.string.billing_subscribe;
    public static final int saveLabel = R.string.billing_save;
    public static final int approxLabel = R.string.billing_approx;
    public static final int noPurchaseTitle = R.string.billing_no_purchase_title;
    public static final int noPurchaseMessage = R.string.billing_no_purchase_message;
    public static final int noInternetMessage = R.string.billing_no_internet;
    public static final int billingErrorMessage = R.string.billing_error_message;
    public static final int inAppPriceLabel = R.string.billing_in_app_price_label;
    public static final int inAppPriceSuffix = R.string.billing_in_app_price_suffix;
    public static final int subscriptionPriceLabel = R.string.billing_subscription_price_label;
    public static final int trialLabel = R.string.billing_trial_label;
    public static final int introPriceLabel = R.string.billing_intro_price_label;
    public static final int introPeriodLabel = R.string.billing_intro_period_label;
}
