/*
 * Decides which ads the screens get. The network and house interstitials are created lazily in
 * loadAd, and showAd picks between them. The premium flag short-circuits loading and showing;
 * because it is read on every call, setPremiumActive must run before initialize. Banner and native
 * slots are always hidden. The reward flag is raised only by onUserEarnedReward and is read
 * through isRewardActive. release drops the three ad objects but keeps both flags.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalsarix.invitationmaker2.R;

import share.AdDismissListener;
import share.ResourceDecryptor;

/**
 * The app's ads, held by InvitationApplication.adManager: the ad network's interstitial, the house
 * interstitial and the more-apps list. A premium user (setPremiumActive(true), which the screens
 * set from the purchase state) gets no ads, and every show call still ends in its callback.
 */
public class AdManager {
    /**
     * Passed to AdMobInterstitial only when loadAd first creates the interstitial, so changing it
     * has no effect on one already made.
     */
    private static final String INTERSTITIAL_AD_UNIT_ID = "invitationmaker2-interstitial";

    /**
     * Holds the application context rather than an activity, because this manager lives longer
     * than any screen that calls it.
     */
    private final Context context;
    /**
     * Defaults to false, so ads load and show until a screen calls setPremiumActive(true).
     */
    private boolean premiumActive = false;
    /**
     * Nothing in this class sets it back to false; release leaves it too.
     */
    private boolean rewardActive = false;
    /**
     * Null until loadAd runs for a non-premium user, and null again after release; showAd and
     * showMoreApps handle that null.
     */
    private AdMobInterstitial interstitial = null;
    private HouseInterstitialAds houseAds = null;
    private MoreAppsAds moreApps = null;

    public AdManager(Context context) {
        // Any context passed in is reduced to the application context, so passing an activity does
        // not keep that activity alive.
        this.context = context.getApplicationContext();
    }

    public void setPremiumActive(boolean premiumActive) {
        this.premiumActive = premiumActive;
    }

    /**
     * The first call of a screen that shows ads, after setPremiumActive. With loadAds the
     * interstitials start loading now, so that they are ready when a screen shows one.
     */
    public void initialize(Activity activity, boolean loadAds) {
        // With loadAds false nothing loads here, and showAd later falls through to an immediate
        // onAdDismissed unless loadAd was called elsewhere.
        if (loadAds) {
            loadAd(activity, true);
        }
    }

    /**
     * Loads the ad network's interstitial unless one is loaded and, with withHouseAd, the house
     * interstitial unless it was made. A premium user loads nothing.
     */
    public void loadAd(Activity activity, boolean withHouseAd) {
        if (premiumActive) {
            return;
        }
        // Created once and reused, so a loaded ad survives repeated loadAd calls from different
        // screens.
        if (interstitial == null) {
            interstitial = new AdMobInterstitial(context, INTERSTITIAL_AD_UNIT_ID);
        }
        // Skips a second request while an ad is already loaded.
        if (!interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
        // The house interstitial is built once. A later call with withHouseAd false neither makes
        // one nor drops an existing one.
        if (withHouseAd && houseAds == null) {
            houseAds = new HouseInterstitialAds(context, context.getPackageName());
        }
    }

    /**
     * Shows the network's interstitial if one is loaded, else a cached house ad; the listener hears
     * onAdDismissed when it is closed. With no ad, or for a premium user, it hears it at once.
     */
    public void showAd(Activity activity, AdDismissListener listener) {
        // Premium is checked first, so a premium user never reaches either ad even if some were
        // loaded before the flag was set.
        if (premiumActive) {
            listener.onAdDismissed();
        } else if ((interstitial == null || !interstitial.isAdLoaded()) && houseAds != null && houseAds.hasCachedAd()) {
            houseAds.showAd(activity, listener);
        } else if (interstitial != null) {
            interstitial.show(activity, listener);
        } else {
            // No interstitial was ever made (loadAd not called, or release ran), so the caller's
            // flow continues at once.
            listener.onAdDismissed();
        }
    }

    /**
     * The ad network has no banner to fill the container with here, so it is hidden, as it is for
     * a premium user.
     */
    public void showBanner(ViewGroup container) {
        // Runs the same way for premium and non-premium users.
        container.setVisibility(View.GONE);
    }

    /**
     * The ad network has no native ad to fill the container with here (home screen or exit
     * dialog), so it is hidden, as it is for a premium user.
     */
    public void loadNativeAd(ViewGroup container, boolean inExitDialog) {
        // inExitDialog is not read; both cases hide the container.
        container.setVisibility(View.GONE);
    }

    /**
     * Renders the more-apps list into the container, now or, while the list is loading, once it
     * has loaded. A premium user gets none.
     */
    public void showMoreApps(Activity activity, ViewGroup container, MoreAppsAds.AdStyle style) {
        // Returns without touching the container, so its current visibility stays as it was,
        // unlike showBanner.
        if (premiumActive) {
            return;
        }
        // Created on first use and kept until release, so the list is not rebuilt on every screen.
        if (moreApps == null) {
            moreApps = new MoreAppsAds(context, context.getPackageName());
        }
        moreApps.show(activity, container, false, style);
    }

    /**
     * The ad network has no rewarded ad to show here, so the user is told so, the ad is over at
     * once and nothing is rewarded: the listener hears onResourcesReleased, and never
     * onWatermarkRewarded.
     */
    public void showRewardedAd(Activity activity, boolean showWhenLoaded, ResourceDecryptor listener) {
        // The message needs a live activity, because the Toast uses it as its context.
        Toast.makeText(activity, R.string.no_rewarded_ad, Toast.LENGTH_SHORT).show();
        listener.onResourcesReleased();
    }

    /**
     * The rewarded ad's reward callback: the user watched it to its end, so the reward holds
     * (isRewardActive) and the listener hears onWatermarkRewarded. The stand-in ad network has no
     * rewarded ad, so nothing here calls it.
     */
    public void onUserEarnedReward(ResourceDecryptor listener) {
        // The flag is raised before the listener runs, so a listener that checks isRewardActive
        // already sees true.
        rewardActive = true;
        listener.onWatermarkRewarded();
    }

    public boolean isRewardActive() {
        return rewardActive;
    }

    /**
     * Drops the ads loaded so far; the next initialize or loadAd loads them again.
     */
    public void release() {
        // Only the ad objects are dropped; premiumActive and rewardActive keep their values.
        interstitial = null;
        houseAds = null;
        moreApps = null;
    }
}
