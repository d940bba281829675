/*
 * Fetches a JSON list of in-house interstitials from one of several servers. The server label is
 * stored under "Server_Interstitial" in the default SharedPreferences, so later runs reuse the
 * same server, and a request failure switches to another server up to twice. A successful response
 * is kept in a static cache. showAd() picks a random entry from that cache and lays an
 * InHouseAdView over the activity's decor view. close() is reached either from the view's listener
 * or from the back key. It removes the overlay and notifies the AdDismissListener passed to
 * showAd().
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.AdItem;
import network.JsonRequester;
import ui.InHouseAdView;
import ui.InHouseAdViewBuilder;
import share.AdDismissListener;

/**
 * Implementing the view's listener sends the view's close request to close() in this class.
 */
public class HouseInterstitialAds implements InHouseAdView.InHouseAdListener {
    private final WeakReference<Context> contextRef;

    private final String packageName;
    private JsonRequester requester = null;
    private ViewGroup adContainer = null;
    private View adOverlayView = null;
    private WeakReference<AdDismissListener> listenerRef = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Because this field is static, the cached response outlives any single instance and is shared
     * by all of them. hasCachedAd() turns true once any instance has loaded a success response.
     */
    public static String cachedResponse;
    private InHouseAdView adView = null;

    /**
     * Counts the server switches made after failures. The "aegis" branch and the fallback branch
     * in onFailure do not raise it.
     */
    private int retryCount = 0;

    public HouseInterstitialAds(Context context, String packageName) {

        contextRef = new WeakReference<>(context);
        this.packageName = packageName;

        if (contextRef.get() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            prefsEditor = prefs.edit();
            String url;
            // On first use, one of two servers is picked at random. Its label is stored, so later
            // constructions pick the same server until a failure switches it.
            String server = prefs.getString("Server_Interstitial", null);
            if (server == null) {
                Random random = new Random();
                if (random.nextInt(2) == 0) {
                    url = "https://alpha.example/webservices/InHouseAds/Interstitial.php";
                    prefsEditor.putString("Server_Interstitial", "free");
                } else {
                    url = "https://beta.example/webservices/InHouseAds/Interstitial.php";
                    prefsEditor.putString("Server_Interstitial", "cool");
                }
                prefsEditor.apply();
                prefsEditor.commit();
            } else {
                // An unrecognised label falls back to the same server as "cool", without rewriting
                // the stored label.
                if (server.equalsIgnoreCase("free")) {
                    url = "https://alpha.example/webservices/InHouseAds/Interstitial.php";
                } else if (server.equalsIgnoreCase("cool")) {
                    url = "https://beta.example/webservices/InHouseAds/Interstitial.php";
                } else if (server.equalsIgnoreCase("aegis")) {
                    url = "https://gamma.example/ads/webservices/InHouseAds/Interstitial.php";
                } else {
                    url = "https://beta.example/webservices/InHouseAds/Interstitial.php";
                }
            }

            loadFromUrl(url);
        }

    }

    /**
     * Returns true when the context is gone, so a missing context does not by itself stop a retry.
     */
    private boolean isNetworkAvailable() {
        if (contextRef.get() != null) {
            ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true;
    }

    private void loadFromUrl(String url) {

        // The package name is sent as the Package_Name query parameter.
        final String requestUrl = url + "?Package_Name=" + packageName;
        if (requester == null) {
            requester = new JsonRequester();
        }
        if (contextRef != null && contextRef.get() != null) {
            requester.request(contextRef.get(), requestUrl, new JsonRequester.JsonCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    try {
                        if (jsonResponse != null) {
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            String resStatus = jsonObject.optString("response");
                            // Only a response whose "response" field equals "success" is cached.
                            // Any other response, or unparsable JSON, leaves the earlier cache as
                            // it was.
                            if (resStatus.equals("success")) {
                                cachedResponse = jsonResponse;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                    // Switch to another server and retry, at most twice
                    if (isNetworkAvailable() && retryCount < 2) {
                        // Example with "free" stored: the first failure switches to "cool" and the
                        // count becomes 1. The second failure goes to the third server, stores
                        // "aegis" and the count becomes 2. After that, no further retry happens.
                        String url;
                        String server = prefs.getString("Server_Interstitial", null);
                        if (retryCount == 1) {
                            url = "https://gamma.example/ads/webservices/InHouseAds/Interstitial.php";
                            prefsEditor.putString("Server_Interstitial", "aegis");
                            retryCount++;
                        } else {
                            if (server.equalsIgnoreCase("free")) {
                                url = "https://beta.example/webservices/InHouseAds/Interstitial.php";
                                prefsEditor.putString("Server_Interstitial", "cool");
                                retryCount++;
                            } else if (server.equalsIgnoreCase("cool")) {
                                url = "https://alpha.example/webservices/InHouseAds/Interstitial.php";
                                prefsEditor.putString("Server_Interstitial", "free");
                                retryCount++;
                            } else if (server.equalsIgnoreCase("aegis")) {
                                // When "aegis" is found while the count is 0, the switch to "free"
                                // is not counted. The next failure then moves on to "cool" before
                                // the count rises.
                                url = "https://alpha.example/webservices/InHouseAds/Interstitial.php";
                                prefsEditor.putString("Server_Interstitial", "free");
                            } else {
                                // For an unknown label, the same server as "cool" is requested
                                // again, without storing a label or raising the count.
                                url = "https://beta.example/webservices/InHouseAds/Interstitial.php";
                            }
                        }
                        prefsEditor.apply();
                        prefsEditor.commit();
                        loadFromUrl(url);
                    }
                }
            });

        }
    }


    /**
     * The listener is notified before the overlay is torn down. The views are cleared, so a later
     * showAd() builds a fresh overlay.
     */
    @Override
    public void close() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAdDismissed();
        }
        if (adContainer != null && adOverlayView != null) {
            // Only the fullscreen bit set by showAd() is cleared, and other system UI flags are
            // kept.
            adContainer.setSystemUiVisibility(adContainer.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            adContainer.removeView(adOverlayView);
            adOverlayView.setOnKeyListener(null);
            adOverlayView = null;
            adView = null;
        }
    }

    public boolean hasCachedAd() {
        return cachedResponse != null;
    }

    public void showAd(Activity activity, AdDismissListener listener) {
        // The listener is stored before any check, so a close() on an overlay still on screen
        // notifies this newest listener.
        listenerRef = new WeakReference<>(listener);
        if (cachedResponse != null) {
            // For a finishing or destroyed activity, the method returns without notifying the
            // listener.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            AdItem adItem = new AdItem();
            try {
                JSONObject jsonObject = new JSONObject(cachedResponse);
                String resStatus = jsonObject.optString("response");
                if (resStatus.equals("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A random index within the array length is chosen. For example, with 4
                        // entries it is one of 0 to 3, so each call may show a different ad.
                        int ranIndex = new Random().nextInt(jsonArray.length());
                        JSONObject jsonObj = jsonArray.getJSONObject(ranIndex);
                        // getInt throws when "Id" is missing or not a number. The catch below then
                        // sets the item to null, while the other fields fall back to empty strings
                        // through optString.
                        adItem.setId(jsonObj.getInt("Id"));
                        adItem.setImageUrl(jsonObj.optString("Ad_Image"));
                        adItem.setPackageName(jsonObj.optString("Package_Name"));
                        adItem.setUrl(jsonObj.optString("URL"));
                        adItem.setRequestingApp(jsonObj.optString("Requesting_App"));
                        adItem.setAccountName(jsonObj.optString("Account_Name"));
                        adItem.setCreatedDate(jsonObj.optString("Created_Date"));
                        adItem.setStatus(jsonObj.optString("Status"));
                    } else {
                        // An empty or missing "data" array also yields a null item. The overlay is
                        // still built and handed that null item.
                        adItem = null;
                    }
                } else {
                    adItem = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                adItem = null;
            }
            if(contextRef != null && contextRef.get() != null){
            adView = InHouseAdViewBuilder.create(contextRef.get(), this).build();
            adView.setAdItem(adItem);
            // Adding the overlay to the window's decor view puts it above the whole activity
            // layout rather than inside a chosen container.
            adContainer = (ViewGroup) activity.getWindow().getDecorView();
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            adOverlayView = adView.getView();
            adContainer.addView(adView.getView());
            // The overlay must be focusable and hold focus to receive key events. Only a back-key
            // press closes it, and other keys are passed on.
            adOverlayView.setFocusableInTouchMode(true);
            adOverlayView.requestFocus();
            adOverlayView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            close();
                            return true;
                        }
                    }
                    return false;
                }
            });
            }
        } else {
            // With nothing cached, the caller is notified at once, as if an ad had been closed.
            if (listenerRef.get() != null) {
                listenerRef.get().onAdDismissed();
            }
        }

    }

}
