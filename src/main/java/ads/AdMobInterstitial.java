/*
 * Loads one interstitial through the Mobile Ads SDK and holds it until show() displays it. Each
 * display clears it and starts the next load. Load failures retry up to a fixed limit. show()
 * reports back through AdDismissListener.onAdDismissed in three cases: when there is no ad to
 * show, when the ad fails to show, and when the ad is closed. The context and the listener are
 * held weakly, so neither is kept alive by this object.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import share.AdDismissListener;

public class AdMobInterstitial {
    /**
     * Once the context has been collected, loadAd() silently does nothing.
     */
    private final WeakReference<Context> contextRef;
    private final String adUnitId;
    /**
     * Non-null only between a successful load and the moment the ad is shown.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Nothing here resets this count, so the retry limit applies over the whole life of the
     * instance.
     */
    private int retryCount = 0;
    private WeakReference<AdDismissListener> listenerRef = null;

    public AdMobInterstitial(Context context, String adUnitId) {
        contextRef = new WeakReference<>(context);
        this.adUnitId = adUnitId;
    }

    public boolean isAdLoaded() {
        return interstitialAd != null;
    }

    public void loadAd() {
        if (contextRef.get() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(contextRef.get(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitial) {
                    interstitialAd = interstitial;
                    // The callback is attached at load time, so the listener stored by the later
                    // show() call receives the close and show-failure events.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onAdDismissed();
                            }

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onAdDismissed();
                            }

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the ad as soon as it appears makes isAdLoaded() false, and
                            // the next ad starts loading while this one is still on screen.
                            interstitialAd = null;
                            loadAd();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                    // Retries happen while the count is 0, 1 and 2, so at most three extra load
                    // requests are made. The count is raised after the request is issued, which is
                    // before its callback runs.
                    if (retryCount < 3) {
                        loadAd();
                        retryCount++;
                    }
                }
            });
        }
    }

    public void show(Activity activity, AdDismissListener adDismissListener) {
        // The listener is held weakly, so the caller must keep its own reference until the
        // callback arrives.
        listenerRef = new WeakReference<>(adDismissListener);
        // For a null, finishing or destroyed activity, nothing is shown and the listener is not
        // called.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                // With no ad ready, the caller is told at once, as if an ad had been closed.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onAdDismissed();
                }
            }
        }
    }

}
