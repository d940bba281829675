/*
 * Runs the home screen. onCreate sets up billing with one one-time product and two subscriptions,
 * passes the purchase flag to the shared ad manager before initializing it, shows either a native
 * ad or a looping animation, and wires the menu tiles. Start-up then waits for the camera
 * permission and, below API 33, both storage permissions. Once they are granted, an animated
 * loading label covers the menu while an AsyncTask chain runs: DatabaseImportTask (only when the
 * database file exists on external storage), then BirthdayDataTask, whose completion calls
 * showMainContent. Back opens an exit dialog.
 */
package com.dalsarix.invitationmaker2.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.quareto.android_module_billing.BillingImpl;
import com.dalsarix.invitationmaker2.R;

import app.media.AppUtils;
import app.database.TemplateDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Frame animation shown in place of the native ad; onCreate and onResume both reassign it.
     */
    AnimationDrawable animation;
    /**
     * Set after a refused request so that the permission dialog also shows the button to the app's
     * settings screen.
     */
    private boolean permissionDenied = false;
    LinearLayout viewContainer;
    TextView loadingText;
    private Runnable loadingRunnable;
    private InvitationApplication app;
    /**
     * Created with the activity on the main thread, so the loading runnable's posts run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Loading-dots phase from 0 to 3, advanced by the loading runnable.
     */
    int dotCount = 0;
    /**
     * Elapsed-realtime stamp of the last accepted tile tap; it starts at 0.
     */
    private long lastClickTime = 0;

    /**
     * End of the loading chain: it reveals the menu, hides the label and removes the pending tick,
     * which is what stops the self-reposting runnable.
     */
    private void showMainContent() {
        viewContainer.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        handler.removeCallbacks(loadingRunnable);
    }

    /**
     * Each tick sets the label for the current phase, moves to the next phase and reposts itself
     * 400 ms later. Phase 0 shows the bare string, 1 adds ".", 2 adds ".." and 3 adds "..." and
     * wraps to 0, so one full cycle takes 1.6 s.
     */
    private void startLoadingAnimation() {
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (dotCount == 0) {
                    dotCount = 1;
                    loadingText.setText(getResources().getString(R.string.loading));
                } else if (dotCount == 1) {
                    dotCount = 2;
                    loadingText.setText(getResources().getString(R.string.loading) + ".");
                } else if (dotCount == 2) {
                    dotCount = 3;
                    loadingText.setText(getResources().getString(R.string.loading) + "..");
                } else if (dotCount == 3) {
                    dotCount = 0;
                    loadingText.setText(getResources().getString(R.string.loading) + "...");
                }
                handler.postDelayed(this, 400);
            }
        };
        handler.postDelayed(loadingRunnable, 400);
    }

    /**
     * With no active network the info is null, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Taps within 1.5 s of the last accepted one are rejected without moving the stamp: after a
     * tap accepted at 10.0 s, a tap at 11.0 s is dropped and one at 11.6 s passes.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * The dialog can be cancelled. A native ad loads into it only for users without a purchase,
     * and any failure there is logged so the dialog still opens.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        try {
            if ((!AppUtils.isPurchased(this))) {
                FrameLayout adsContainer = dialog
                        .findViewById(R.id.frameLayout);
                app.adManager.loadNativeAd(adsContainer, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The yes button only closes the dialog, leaving the user on the home screen.
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The no button closes the dialog, finishes this activity and ends the process.
                dialog.dismiss();
                finish();
                System.exit(0);

            }
        });
        dialog.show();

    }

    /**
     * The dialog can't be cancelled, so the user must press OK, or after a refusal the settings
     * button, to go on. OK asks for the camera and both storage permissions with request code 100,
     * which onRequestPermissionsResult answers.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission).toString());
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.camera_access_reason)).setText("("+getResources().getString(R.string.camera_access_reason)+")");
        ((TextView) dialog.findViewById(R.id.storage_access_reason)).setText("("+getResources().getString(R.string.storage_access_reason)+")");

        Button okButton = dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                dialog.dismiss();
            }
        });

        // Settings opens this app's system details page with request code 101, which
        // onActivityResult handles.
        if (permissionDenied) {
            Button settingsButton = dialog.findViewById(R.id.settings);
            settingsButton.setVisibility(View.VISIBLE);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 101);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the settings screen, the dialog is shown again while a required permission is
        // still missing; once all are granted, loading starts as after a granted request.
        if (requestCode == 101) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog();
                } else {
                    // Empty arrays are enough, because onRequestPermissionsResult ignores them and
                    // checks each permission again itself.
                    onRequestPermissionsResult(100, new String[0], new int[0]);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; leaving goes through the exit dialog.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first three tiles go through isClickAllowed, so a double tap can't open the same
            // screen twice.
            case R.id.lay_poster:
            if (!isClickAllowed()) {
                return;
            }
                Intent selectImage = new Intent(MainActivity.this, SelectImageTwoActivity.class);
                startActivity(selectImage);
                break;
            case R.id.lay_template:
                if (!isClickAllowed()) {
                    return;
                }
                Intent intent = new Intent(this, TemplatesActivity.class);
                startActivity(intent);

                break;

            case R.id.lay_photos:
                if (!isClickAllowed()) {
                    return;
                }
                Intent gallery = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(gallery);

                break;
            case R.id.lay_more:
                // Unlike the three tiles above, this tile has no tap debounce.
                Intent moreOptions = new Intent(MainActivity.this, PremiumActivity.class);
                moreOptions.putExtra("rewardedDialog", "noDialog");
                startActivity(moreOptions);
                break;


            case R.id.privacypolicy:
                // The policy address comes from a string resource and opens in whichever app
                // handles ACTION_VIEW for it.
                String privacyPolicy = getResources().getString(R.string.privacy_policy);
                Intent policy = new Intent(Intent.ACTION_VIEW);
                policy.setData(Uri.parse(privacyPolicy));
                startActivity(policy);

                break;


            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Product ids come from string resources: one in-app item plus the monthly and yearly
        // subscriptions, handed to the billing builder below.
        List<String> inAppProductIds = new ArrayList<>();
        inAppProductIds.add(getResources().getString(R.string.removeAdOneTime));

        List<String> subscriptionProductIds = new ArrayList<>();
        subscriptionProductIds.add(getResources().getString(R.string.monthly_subs));
        subscriptionProductIds.add(getResources().getString(R.string.yearly_subs));


        // In App Billing
        BillingImpl.newBuilder(this)
                .setInAppSkus(inAppProductIds)
                .setSubsSkus(subscriptionProductIds)
                .build()
                .initialize();

        // The purchase flag is handed to adManager before adManager.initialize. Keep this order.
        boolean isPurchased = AppUtils.isPurchased(this);
        app = (InvitationApplication) getApplication();
        app.adManager.setPremiumActive(isPurchased);
        app.adManager.initialize(this, true);

        // Offline or purchased users get the looping animation in place of the native ad; everyone
        // else gets the ad loaded into frameLayout.
        if ((!isNetworkAvailable()) || isPurchased) {
            ImageView img_Animation = findViewById(R.id.img_drawable);
            img_Animation.setImageResource(R.drawable.anim);
            animation = (AnimationDrawable) img_Animation.getDrawable();
            animation.start();

        } else {
            FrameLayout adsContainer = findViewById(R.id.frameLayout);
            app.adManager.loadNativeAd(adsContainer, false);

        }
        RelativeLayout home = findViewById(R.id.lay_Parent);


        findViewById(R.id.lay_poster).setOnClickListener(this);
        findViewById(R.id.lay_template).setOnClickListener(this);
        findViewById(R.id.lay_photos).setOnClickListener(this);
        findViewById(R.id.lay_more).setOnClickListener(this);


        Typeface face = Typeface.createFromAsset(getAssets(),
                "StardustAdventure.ttf");
        Typeface faceNormal = AppUtils.getTabTypeface(this);

        ((TextView) findViewById(R.id.txtApp)).setTypeface(face);
        ((TextView) findViewById(R.id.txt1)).setTypeface(faceNormal);
        ((TextView) findViewById(R.id.txt2)).setTypeface(faceNormal);

        // txt1 gets its typeface again, and each of the two labels is built as two resource
        // strings joined by a newline.
        TextView txt3 = findViewById(R.id.txt3);
        TextView txt1 = findViewById(R.id.txt1);
        txt1.setTypeface(faceNormal);
        txt3.setTypeface(faceNormal);
        txt1.setText(getResources().getString(R.string.txt_invitation)+ "\n"
                + getResources().getString(R.string._invitation));
        txt3.setText(getResources().getString(R.string.yourPhoto1)+"\n"
                + getResources().getString(R.string.yourPhoto2));


        ((TextView) findViewById(R.id.txt4)).setTypeface(faceNormal);
        // The fourth tile's label follows the purchase state read above.
        if (isPurchased) {
            ((TextView) findViewById(R.id.txt4)).setText(R.string.manage_premium);
        } else {
            ((TextView) findViewById(R.id.txt4)).setText(R.string.gopremium);
        }

        // Both views must be assigned before the permission branch, because the loading path and
        // showMainContent use them.
        viewContainer = findViewById(R.id.layView);
        loadingText = findViewById(R.id.txt_load);

        // The camera, and below API 33 both storage permissions, are required (from API 33 on the
        // system grants no storage permission to an app that targets it). On API 23+, any missing
        // one defers loading to onRequestPermissionsResult. Below 23 loading starts at once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            showPermissionDialog();
        } else {
            viewContainer.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            startLoadingAnimation();


            // The import runs only when this file is present at the external storage root; in
            // either case BirthdayDataTask finishes the chain.
            File db = new File("//sdcard/" + "INVITATIONMAKER_DB.db");
            if (db.exists()) {
                new DatabaseImportTask().execute();
            } else {
                new BirthdayDataTask().execute();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 100 is handled, and the grant results are not read; each permission is
        // checked again instead, so a call with empty arrays behaves the same.
        if (requestCode == 100) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    && ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
                // Records the refusal so that the dialog, shown again, adds the settings button.
                permissionDenied = true;
                showPermissionDialog();

            } else {
                // Same start-up path as the granted branch of onCreate.
                startLoadingAnimation();
                viewContainer.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);

                File db = new File("//sdcard/" + "INVITATIONMAKER_DB.db");
                if (db.exists()) {
                    new DatabaseImportTask().execute();
                } else {
                    new BirthdayDataTask().execute();
                }

            }
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a purchase made on another screen hides the ad container
		// and switches to the animation when the user returns.
		boolean p = AppUtils
				.isPurchased(this);
		if (p) {
			FrameLayout adsContainer = findViewById(R.id.frameLayout);
			adsContainer.setVisibility(View.GONE);
			ImageView img_Animation = findViewById(R.id.img_drawable);
			img_Animation.setImageResource(R.drawable.anim);
			animation = (AnimationDrawable) img_Animation.getDrawable();
			animation.start();
		}

	}

    /**
     * Runs the Birthday template query off the main thread. Its result is thrown away; only
     * completion matters, because onPostExecute reveals the menu.
     */
    private class BirthdayDataTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);
            templateDatabase.getTemplatesByType("Birthday");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showMainContent();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    private class DatabaseImportTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Opens the file as a database, passes its path and handle to importTempDatabase, then
            // closes the handle and the template database before returning the import result.
            SQLiteDatabase db = openOrCreateDatabase("//sdcard/" + "INVITATIONMAKER_DB.db", SQLiteDatabase.OPEN_READWRITE, null);
            TemplateDatabase templateDatabase = TemplateDatabase.getInstance(getApplicationContext());
            boolean isImported = templateDatabase.importTempDatabase("//sdcard/" + "INVITATIONMAKER_DB.db", db);
            db.close();
            templateDatabase.close();
            return isImported;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The import result is not checked: BirthdayDataTask runs after success or failure
            // alike, so the menu still appears.
            new BirthdayDataTask().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
