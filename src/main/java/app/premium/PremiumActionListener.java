/*
 * Defines how the premium screen's presenter meets its host and its view. The host gets the view
 * to embed, feeds in the carousel images and releases the presenter, and it receives outcomes
 * through Callback. The view reports button taps back to the presenter.
 */
package app.premium;

import android.view.View;

import java.util.List;

/**
 * The premium screen's presenter as its host and its view see it: the host adds getView() to its
 * layout, hands in the carousel images and releases it; the view reports its buttons.
 */
public interface PremiumActionListener {

    /**
     * The host of the premium screen. notifyDismissed: the user closed the screen;
     * onBuyInAppClicked: a purchase went through (bought or restored); onWatchAdsClicked and
     * onNoThanksClicked: the answers to the reward offer.
     */
    interface Callback {
        void notifyDismissed();

        void onBuyInAppClicked();

        void onWatchAdsClicked();

        void onNoThanksClicked();
    }

    View getView();

    void onProductsLoaded(List<String> imageNames);

    void onDestroy();

    void onBuyInAppClicked();

    void onBuyMonthlyClicked();

    void onBuyYearlyClicked();

    /**
     * Shares its signature with Callback.notifyDismissed, so a class implementing both interfaces
     * has one method serving both.
     */
    void notifyDismissed();

    /** Restore: asks the store for the account's purchases again. */
    void connectBilling();
}
