/*
 * Loads a JSON list of apps to promote and builds a MoreAppsView from it inside a container that
 * the caller supplies. The server is chosen and switched on failure the same way as for the
 * interstitials, using the "Server_MoreApps" preference. The response is kept in a static cache.
 * loadState tracks the request, which lets a show() call that arrives during loading be replayed
 * once the response arrives. A show() call after a failed load starts a new request. openItem()
 * opens the URL of the tapped app using the items parsed by the latest show().
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import network.JsonRequester;
import ui.MoreAppsView;
import ui.MoreAppsViewBuilder;

/**
 * Implementing the view's listener sends taps on items to openItem().
 */
public class MoreAppsAds implements MoreAppsView.MoreAppsListener {
    private final WeakReference<Context> contextRef;
    private final String packageName;
    private JsonRequester requester = null;
    private MoreAppsView adView = null;
    /**
     * Rebuilt by each show() that finds a cached response. openItem() searches this list by id and
     * does nothing while it is null.
     */
    private List<ItemInfo> items = null;
    /**
     * This field and the next three keep the arguments of the last show() call, so the show can be
     * replayed from onSuccess.
     */
    private WeakReference<Activity> activityRef = null;
    private WeakReference<ViewGroup> containerRef = null;
    private boolean fullScreen = false;
    private AdStyle style = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int retryCount = 0;

    /**
     * Because this field is static, the response is shared by all instances and outlives each of
     * them.
     */
    public static String cachedResponse;
    /**
     * Moves from AD_INIT to AD_LOADING when a request starts. A show() during loading moves it to
     * AD_WAITING. A success response moves it to AD_LOADED. A bad response, or a failure with no
     * retry left, moves it to AD_LOADING_FAILED.
     */
    private LoadState loadState;

    public MoreAppsAds(Context context, String packageName) {

        contextRef = new WeakReference<>(context);
        this.packageName = packageName;
        loadState = LoadState.AD_INIT;
        if (contextRef.get() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            prefsEditor = prefs.edit();
            String url;
            // The first run picks one of two servers at random and stores its label. Later runs
            // map the stored label back to its server, and unknown labels fall back to the "cool"
            // server.
            String server = prefs.getString("Server_MoreApps", null);
            if (server == null) {
                Random random = new Random();
                if (random.nextInt(2) == 0) {
                    url = "https://alpha.example/webservices/InHouseAds/MoreApps.php";
                    prefsEditor.putString("Server_MoreApps", "free");
                } else {
                    url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                    prefsEditor.putString("Server_MoreApps", "cool");
                }
                prefsEditor.apply();
                prefsEditor.commit();
            } else {
                if (server.equalsIgnoreCase("free")) {
                    url = "https://alpha.example/webservices/InHouseAds/MoreApps.php";
                } else if (server.equalsIgnoreCase("cool")) {
                    url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                } else if (server.equalsIgnoreCase("aegis")) {
                    url = "https://gamma.example/ads/webservices/InHouseAds/MoreApps.php";
                } else {
                    url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                }
            }

            loadFromUrl(url);

        }
    }

    /**
     * Returns true when the context is gone, although onFailure checks the context itself before
     * calling this.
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
        final String requestUrl = url + "?Package_Name=" + packageName;
        if (requester == null) {
            requester = new JsonRequester();
        }
        // The state is set before the request is sent, so a show() arriving while the request is
        // pending becomes AD_WAITING instead of being lost.
        loadState = LoadState.AD_LOADING;
        if (contextRef != null && contextRef.get() != null) {

            requester.request(contextRef.get(), requestUrl, new JsonRequester.JsonCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    try {
                        if (jsonResponse != null) {
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            String resStatus = jsonObject.optString("response");
                            if (resStatus.equals("success")) {
                                // The cache must be filled before the replayed show() runs,
                                // because show() only builds the view when cachedResponse is
                                // non-null.
                                cachedResponse = jsonResponse;
                                // Show now if a show request arrived while loading
                                if (loadState == LoadState.AD_WAITING && activityRef != null && containerRef != null && activityRef.get() != null && containerRef.get() != null) {
                                    show(activityRef.get(), containerRef.get(), fullScreen, style);
                                }
                                // This is set after the replay, so the state check just above
                                // still sees AD_WAITING.
                                loadState = LoadState.AD_LOADED;
                            } else {
                                loadState = LoadState.AD_LOADING_FAILED;
                            }
                        } else
                            loadState = LoadState.AD_LOADING_FAILED;
                    } catch (JSONException e) {
                        loadState = LoadState.AD_LOADING_FAILED;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                    // Switch to another server and retry, at most twice, while the context that
                    // the preferences and the request need is still there
                    if (contextRef.get() != null && isNetworkAvailable() && retryCount < 2) {
                        String url;
                        // The preferences are fetched again through the current context before the
                        // stored label is read.
                        prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
                        String server = prefs.getString("Server_MoreApps", null);
                        // Example with "cool" stored: the first failure switches to "free" and the
                        // count becomes 1. The second failure goes to the third server as "aegis"
                        // and the count becomes 2. A third failure marks the load as failed.
                        if (retryCount == 1) {
                            url = "https://gamma.example/ads/webservices/InHouseAds/MoreApps.php";
                            prefsEditor.putString("Server_MoreApps", "aegis");
                            retryCount++;
                        } else {
                            if (server.equalsIgnoreCase("free")) {
                                url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                                prefsEditor.putString("Server_MoreApps", "cool");
                                retryCount++;
                            } else if (server.equalsIgnoreCase("cool")) {
                                url = "https://alpha.example/webservices/InHouseAds/MoreApps.php";
                                prefsEditor.putString("Server_MoreApps", "free");
                                retryCount++;
                            } else if (server.equalsIgnoreCase("aegis")) {
                                // When "aegis" is found while the count is 0, the switch to "free"
                                // is not counted.
                                url = "https://alpha.example/webservices/InHouseAds/MoreApps.php";
                                prefsEditor.putString("Server_MoreApps", "free");
                            } else {
                                // For an unknown label, the "cool" server is requested again,
                                // without storing a label or raising the count.
                                url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                            }
                        }

                        prefsEditor.apply();
                        prefsEditor.commit();
                        loadFromUrl(url);
                    } else {
                        // No retry is left, so a later show() starts a fresh load.
                        loadState = LoadState.AD_LOADING_FAILED;
                    }
                }
            });

        }

    }


    @Override
    public void openItem(int id) {
        // Nothing happens before the first show() that parsed items, or after the context is gone.
        if (contextRef != null && contextRef.get() != null && items != null) {
            ItemInfo selected = null;
            for (ItemInfo item : items) {
                if (item.getId() == id) {
                    selected = item;
                    break;
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no item has the given id, the intent is sent with a null data URI.
            intent.setData(Uri.parse(selected != null ? selected.getUrl() : null));
            contextRef.get().startActivity(intent);
        }
    }

    /**
     * The arguments are saved before any check, so a show() that has to wait can be replayed later
     * with the same activity, container and style.
     */
    public void show(Activity activity, ViewGroup container, boolean isFullScreen, AdStyle adStyle) {
        style = adStyle;
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        fullScreen = isFullScreen;
        if (cachedResponse != null) {
            // For a finishing or destroyed activity, the method returns before anything is parsed
            // or added.
            if (activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                return;
            }
            items = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(cachedResponse);
                String resStatus = jsonObject.optString("response");
                if (resStatus.equals("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A missing "data" array gives zero items, and the view is still built with an
                    // empty list.
                    int length = jsonArray != null ? jsonArray.length() : 0;
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        ItemInfo item = new ItemInfo();
                        // getInt throws for a missing "Id" or "SequenceNo". The catch stops the
                        // loop, but the items parsed before the bad entry stay in the list.
                        item.setId(jsonObj.getInt("Id"));
                        item.setLabel(jsonObj.optString("App_Name"));
                        item.setImageUrl(jsonObj.optString("App_Icon"));
                        item.setUrl(jsonObj.optString("URL"));
                        item.setSequenceNo(jsonObj.getInt("SequenceNo"));
                        item.setCreatedDate(jsonObj.optString("Created_Date"));
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contextRef != null && contextRef.get() != null) {
                if (style != null) {
                    // Every style field is passed to the builder as it is, including the -1 and
                    // null defaults of AdStyle.
                    adView = MoreAppsViewBuilder.create(contextRef.get(), this).setFullScreen(isFullScreen).setTextSize(style.textSize).setBackgroundColor(style.backgroundColor).setSpacing(style.spacing).setPadding(style.padding).setAspectRatio(style.aspectRatio).setColumns(style.columns).setTitle(style.title).setGravity(style.gravity).setRows(style.rows).setIconFont(style.iconFont).setFontName(style.fontName).build();
                } else {
                    adView = MoreAppsViewBuilder.create(contextRef.get(), this).setFullScreen(isFullScreen).build();
                }
                adView.setItems(items);
                // Each call adds a new view to the container.
                container.addView(adView.getView());
            }
        } else {
            // This only marks the request as awaited. onSuccess then calls show() with the saved
            // arguments.
            if (loadState == LoadState.AD_LOADING) {
                loadState = LoadState.AD_WAITING;
            } else if (loadState == LoadState.AD_LOADING_FAILED) {
                // A failed load is restarted from the stored label. Here any label other than
                // "free" maps to the "cool" server, and retryCount keeps its value. In AD_INIT or
                // AD_WAITING with nothing cached, the call has no effect.
                if (contextRef.get() != null) {
                    String url;
                    String server = prefs.getString("Server_MoreApps", null);
                    if (server.equalsIgnoreCase("free")) {
                        url = "https://alpha.example/webservices/InHouseAds/MoreApps.php";
                    } else if (server.equalsIgnoreCase("cool")) {
                        url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                    } else {
                        url = "https://beta.example/webservices/InHouseAds/MoreApps.php";
                    }
                    loadFromUrl(url);
                }
            }
        }
    }

    /**
     * The enum that defines the load state of the more-apps ad.
     */
    public enum LoadState {
        /**
         * No request has been made yet. This stays in place if the context was already gone at
         * construction.
         */
        AD_INIT,
        /**
         * A request is pending, and no show() has asked for the result yet.
         */
        AD_LOADING,
        /**
         * A request is pending, and a show() call is waiting to be replayed when it succeeds.
         */
        AD_WAITING,
        /**
         * A success response is cached.
         */
        AD_LOADED,
        /**
         * The last response was not a success, or every retry failed. The next show() without a
         * cache starts a new request.
         */
        AD_LOADING_FAILED
    }

    /**
     * The type that defines the custom style of the MoreAppsAds.
     */
    public static class AdStyle {
        /**
         * The text to be displayed as the title
         */
        public String title = null;

        /**
         * The number of columns in the table
         */
        public int columns = -1;

        /**
         * The number of rows in the table
         */
        public int rows = -1;

        /**
         * The fixed aspect ratio to use for each cell
         */
        public float aspectRatio = -1f;

        /**
         * The icon font to use for the close button
         */
        public String iconFont = null;

        /**
         * Passed unchanged to the view builder's setGravity.
         */
        public int gravity = -1;

        /**
         * The padding size of the open item adapter view.
         */
        public int padding = 0;
        /**
         * The spacing between cells
         */
        public int spacing = 3;
        /**
         * The background color of the item adapter view.
         */
        public int backgroundColor = Color.BLACK;

        /**
         * The font to use for displaying the title, the open button, the close button, and all the menu items
         */
        public String fontName = null;

        /**
         * The text size of the item adapter view.
         */
        public int textSize = 12;


    }


}
