/*
 * Shows a saved image or video, lets the user share it and runs a three-step feedback prompt.
 * onCreate wires the views and calls loadContent, which reads the file location from the intent
 * extras. It then either starts a looping video with a mute toggle or shows the image in a
 * zoomable view. Sharing goes through the application's ad manager, and the system chooser opens
 * only from onAdDismissed, with a content URI from FileProvider. The last feedback tap stores a
 * "feedBack" flag in the default preferences, and from then on the more-apps area replaces the
 * feedback block.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dalsarix.invitationmaker2.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

import ads.MoreAppsAds;
import share.AdDismissListener;

public class ShareImageActivity extends Activity implements View.OnClickListener, AdDismissListener {
    /**
     * Parsed from the "uri" extra in loadContent. Both the image view and shareImage use only its
     * path part, so a bare file path and a file: URI lead to the same file.
     */
    private Uri imageUri = null;
    private VideoView videoView;
    private SubsamplingScaleImageView imageView;
    private InvitationApplication app;
    /**
     * fromEditor only decides whether the save dialog opens. forImages chooses image or video for
     * the views, the texts, the dialog wording and the share MIME type.
     */
    private boolean fromEditor, forImages;
    private String uriString;
    private View[] ratingIcons = new View[3];
    /**
     * useLayouts holds the three follow-up panels, and showUseLayout keeps at most one of them
     * visible. Like the other two arrays, it is filled in onCreate in bad, good, excellent order.
     */
    private RelativeLayout[] useLayouts = new RelativeLayout[3];
    /**
     * These are the rating labels that highlightRating recolors.
     */
    private TextView[] ratingTexts = new TextView[3];
    private MediaController mediaController;
    private Button muteButton;
    private SharedPreferences prefs;
    private LinearLayout feedbackLayout;
    private LinearLayout instructionsLayout;

    /**
     * Set only in the video's onPrepared callback. The mute listeners use it, and they are
     * attached to the button in that same callback.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The mute and unmute listeners swap each other in as the button's listener. Each tap sets
     * both channels to 0 or 1 and flips the icon to match.
     */
    View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaPlayer.setVolume(0f, 0f);
            muteButton.setBackgroundResource(R.drawable.mute);
            muteButton.setOnClickListener(unmuteListener);
        }
    };

    View.OnClickListener unmuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaPlayer.setVolume(1f, 1f);
            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(muteListener);
        }
    };

    /**
     * Builds a mailto URL from the address in resources, an empty cc, and a URL-encoded subject
     * and body; the subject is the app name followed by a fixed suffix. It uses request code 2299,
     * the same as the store page, so onActivityResult treats both alike. If no app handles
     * ACTION_SENDTO, a toast appears instead and no result comes back.
     */
    private void sendFeedbackEmail() {
        String url = "mailto:" + getResources().getString(R.string.email_id) + "?cc=" + "" + "&subject="
                + Uri.encode(getResources().getString(R.string.app_name) + " V1.9" + " " + "11") + "&body="
                + Uri.encode(getResources().getString(R.string.email_msg));

        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse(url));
        try {
            startActivityForResult(Email, 2299);
        } catch (ActivityNotFoundException i) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }

    }

    private void shareImage() {

        Intent share = new Intent(Intent.ACTION_SEND);

        // The file comes from the path part of imageUri. FileProvider maps it to a content URI
        // under the authority "<package>.provider". That authority must match a provider this app
        // declares, and the file must lie in one of its configured paths, or getUriForFile throws.
        File imageFileToShare = new File(imageUri.getPath());

        // The MIME type follows forImages. The text is the share message plus a Play Store link
        // built from this package's name.
        share.setType(forImages ? "image/*" : "video/*");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String shareText = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name)
                + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
        share.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=" + getPackageName());

        Uri contentUri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                imageFileToShare);

        // Read and write access to the content URI is granted to every package with an activity
        // matching the share intent, because the chooser's pick is not known ahead of time. Extras
        // play no part in intent resolution, so querying before EXTRA_STREAM is added matches the
        // same activities.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, contentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, getString(R.string.share_via).toString()));


    }

    /**
     * Opens a titleless, cancelable dialog saying the image or video was saved, with the saved
     * location on a second line; the OK button only dismisses it.
     */
    private void showSaveDialog(String uriString) {
        final Dialog dialog = new Dialog(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.save_success_dialog);
        TextView savetext = dialog.findViewById(R.id.heater);
        savetext.setText(getString(forImages ? R.string.image_saved : R.string.video_saved));
        TextView saved = dialog.findViewById(R.id.txt_free);
        saved.setText((forImages ? getString(R.string.saved).toString() : getString(R.string.saved_video).toString()) + "\n" + uriString);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads fromEditor, forImages and uri from the extras. With no extras, or no uri, it shows a
     * toast and finishes; otherwise it wires up either the video view or the image view.
     */
    public void loadContent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromEditor = extras.getBoolean("fromEditor");
            forImages = extras.getBoolean("forImages");
            extras.getString("way");
            // For videos, the toolbar and help titles switch to their video texts before the uri
            // is checked.
            if (!forImages) {
                ((TextView) findViewById(R.id.txt_toolbar)).setText(getResources().getString(R.string.share_video));
                ((TextView) findViewById(R.id.txt_helpTitle)).setText(getResources().getString(R.string.txt_helpFeed_video));
            }

            uriString = extras.getString("uri");
            if (fromEditor) showSaveDialog(uriString);
            // A missing or empty "uri" ends the activity here, so the view setup and navigation
            // listeners below never run.
            if (TextUtils.isEmpty(uriString))
            {
                Toast.makeText(this, getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            else
            {
                imageUri = Uri.parse(uriString);
            }


        }
        else {
            Toast.makeText(this, getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imageView = findViewById(R.id.image);
        videoView = findViewById(R.id.video_view);
        muteButton = findViewById(R.id.mute);


        if (!forImages) {

            videoView.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // This reads the same "uri" extra again straight from the intent, so it holds the same
            // string as uriString.
            Uri video = Uri.parse(getIntent().getStringExtra("uri"));
            videoView.setVideoURI(video);

            // Stores the player for the mute listeners, loops the video, starts it at full volume
            // and gives the button the unmute icon with the mute listener. The button has no
            // listener until preparation completes.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ShareImageActivity.this.mediaPlayer = mediaPlayer;
                    mediaPlayer.setLooping(true);
                    videoView.start();

                    mediaPlayer.setVolume(1f, 1f);
                    muteButton.setBackgroundResource(R.drawable.unmute);
                    muteButton.setOnClickListener(muteListener);
                }
            });

            // The MediaController is anchored to the video view and supplies play, pause and seek
            // controls.
            mediaController = new MediaController(ShareImageActivity.this);
            mediaController.setAnchorView(videoView);

            videoView.setMediaController(mediaController);

        } else {
            // The handler catches only Error types, such as OutOfMemoryError. It shows an error
            // toast and finishes the activity.
            try {
                imageView.setImage(ImageSource.uri(Uri.fromFile(new File(imageUri.getPath()))));
            } catch (Error e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error).toString(), Toast.LENGTH_SHORT).show();
                finish();
            }

        }

        // Back, home, share and more are wired only after content loaded, because loadContent
        // returns early on missing input.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 2299 comes back from either the feedback email or the store page. resultCode is
        // ignored, so returning by any route hides the feedback block and shows the more-apps
        // area.
        if (requestCode == 2299) {

            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdsrel).setVisibility(View.VISIBLE);

        }


    }

    /**
     * Shows the panel whose view id equals id and hides the others. An id matching no panel hides
     * all three.
     */
    public void showUseLayout(int id) {
        for (int i = 0; i < useLayouts.length; i++) {

            if (useLayouts[i].getId() == id) {
                useLayouts[i].setVisibility(View.VISIBLE);
            } else {
                useLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the label with the matching id green1 and every other label white.
     */
    public void highlightRating(int id) {
        for (int i = 0; i < ratingTexts.length; i++) {

            if (ratingTexts[i].getId() == id) {
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * Callback from the listener passed to showAd for the share button. The chooser
     * opens only here.
     */
    @Override
    public void onAdDismissed() {
        shareImage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_home:
                Intent intent = new Intent(ShareImageActivity.this.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_share:
                // The activity is passed both as context and as the AdDismissListener, so sharing
                // continues in onAdDismissed once the ad closes.
                app.adManager.showAd(this, this);
                break;
            case R.id.btn_more:
                // Opens the developer's Play Store listing, using the dev_name resource as the id
                // parameter.
                String url = "https://play.google.com/store/apps/developer?id="
                        + getResources().getString(R.string.dev_name);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                startActivity(intent1);
                break;
            // Each rating reacts the same way to its visible view and its _Hide view. It hides the
            // instructions, gives the chosen icon its _2 drawable and the other two their plain
            // drawables, highlights the matching label and opens the matching panel.
            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:

                instructionsLayout.setVisibility(View.GONE);
                ratingIcons[0].setBackgroundResource(R.drawable.bad);
                ratingIcons[1].setBackgroundResource(R.drawable.good);
                ratingIcons[2].setBackgroundResource(R.drawable.excellent_2);
                highlightRating(R.id.txt_e);
                showUseLayout(R.id.lay_UseExcellent);


                break;
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:

                instructionsLayout.setVisibility(View.GONE);
                ratingIcons[0].setBackgroundResource(R.drawable.bad_2);
                ratingIcons[1].setBackgroundResource(R.drawable.good);
                ratingIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightRating(R.id.txt_b);
                showUseLayout(R.id.lay_UseBad);


                break;
            case R.id.lay_good:
            case R.id.lay_good_Hide:

                instructionsLayout.setVisibility(View.GONE);
                ratingIcons[0].setBackgroundResource(R.drawable.bad);
                ratingIcons[1].setBackgroundResource(R.drawable.good_2);
                ratingIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightRating(R.id.txt_g);
                showUseLayout(R.id.lay_UseGood);

                break;

            case R.id.lay_TabExcelent:

                // Feedback is marked done with a synchronous commit before leaving. The store page
                // then opens with request code 2299, so onActivityResult swaps in the more-apps
                // area on return.
                editor = prefs.edit();
                editor.putBoolean("feedBack", true);
                editor.commit();


                String uri = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent goToExcellentMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                        .parse(uri));
                startActivityForResult(goToExcellentMarket, 2299);


                break;


            case R.id.lay_TabGood:

                // The good and bad panels do the same thing: they mark feedback done and open the
                // feedback email.
                editor = prefs.edit();
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendFeedbackEmail();


                break;


            case R.id.lay_TabBad:
                editor = prefs.edit();
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendFeedbackEmail();


                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // These are the default shared preferences, not the "MY_PREFS_NAME" file that
        // TemplatesActivity uses.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        app = (InvitationApplication) getApplication();
        // loadContent may call finish. onCreate still goes on to wire the rating views, since
        // finish does not stop the rest of this method.
        loadContent();
        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);
        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);


        // Index 0 is bad, 1 is good and 2 is excellent. The rating cases in onClick depend on this
        // order for ratingIcons.
        ratingIcons[0] = findViewById(R.id.img_b);
        ratingIcons[1] = findViewById(R.id.img_g);
        ratingIcons[2] = findViewById(R.id.img_e);
        ratingTexts[0] = findViewById(R.id.txt_b);
        ratingTexts[1] = findViewById(R.id.txt_g);
        ratingTexts[2] = findViewById(R.id.txt_e);
        useLayouts[0] = findViewById(R.id.lay_UseBad);
        useLayouts[1] = findViewById(R.id.lay_UseGood);
        useLayouts[2] = findViewById(R.id.lay_UseExcellent);
        // The panels' own ids have no case in onClick, so a tap on a panel's background reaches
        // default and does nothing.
        useLayouts[0].setOnClickListener(this);
        useLayouts[1].setOnClickListener(this);
        useLayouts[2].setOnClickListener(this);
        feedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);

        MoreAppsAds.AdStyle adStyle = new MoreAppsAds.AdStyle();
        adStyle.iconFont = "impact.ttf";
        adStyle.fontName = "CALIBRI.ttf";
        adStyle.backgroundColor = getResources().getColor(R.color.white);

        // The more-apps area is filled unless premium; the check below only decides its visibility.
        app.adManager.showMoreApps(this, findViewById(R.id.moreAppAdsrel), adStyle);



        // "feedBack" becomes true after any of the three final taps. From then on every visit
        // shows the more-apps area instead of the feedback block.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdsrel).setVisibility(View.VISIBLE);
        }
        else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAdsrel).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested into bannerAdContainer on every resume, not once per creation.
        app.adManager.showBanner(findViewById(R.id.bannerAdContainer));
    }
}
