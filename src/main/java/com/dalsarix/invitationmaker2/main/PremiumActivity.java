/*
 * Shows a full-screen premium purchase screen built by PremiumPresenter and reports the user's
 * choice back to the calling activity through setResult. onCreate reads the caller's
 * "rewardedDialog" extra into source, sets up the shared ad manager and places the presenter's
 * view in premiumViewContainer. The presenter's callbacks (buy, watch ads, no thanks, dismiss)
 * each finish the activity with a "value" extra naming the choice. Purchase and watch ads also add
 * a "from" extra echoing source. When source is "noDialog", purchase and back finish with a bare
 * RESULT_OK; otherwise the first back press swaps the premium view for a rewarded-ad dialog.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;
import java.util.List;

import app.premium.PremiumActionListener;
import app.premium.PremiumPresenter;
import share.ResourceDecryptor;
import app.ui.ImageUtils;

public class PremiumActivity extends AppCompatActivity implements PremiumActionListener.Callback, ResourceDecryptor {

    /**
     * Built in onCreate; its view goes into premiumViewContainer and it is destroyed in onDestroy.
     */
    private PremiumActionListener premiumView = null;
    /**
     * Application object holding the shared adManager, used for premium state, rewarded ads and
     * release.
     */
    private InvitationApplication app;
    /**
     * Caller's "rewardedDialog" extra. "noDialog" skips the reward flow and result extras, and
     * "forSticker" or "forBackground" change the reward dialog texts. Any other value is echoed
     * back as "from".
     */
    private String source;

    @Override
    public void notifyDismissed() {
        // Routes the presenter's close through the back handling, so closing can open the reward
        // dialog instead of finishing.
        onBackPressed();
    }

    @Override
    public void onBuyInAppClicked() {
        // Without a connection the tap is ignored and the activity stays open.
        if (ImageUtils.checkConnection(this)) {
            // Premium is marked active on the ad manager before the result is returned, so the
            // caller already sees the new state.
            app.adManager.setPremiumActive(true);
            if(!source.equals("noDialog")){
                Intent i = new Intent();
                i.putExtra("value","purchase");
                i.putExtra("from",source);
                setResult(RESULT_OK, i);
                finish();
            }
            else{
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    public void onWatchAdsClicked() {
        Intent i = new Intent();
        i.putExtra("value","watchAds");
        i.putExtra("from",source);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The ad manager's rewarded callback: the user watched the ad to the end.
     */
    @Override
    public void onWatermarkRewarded() {
        // Returns the same "watchAds" result as the watch-ads choice, so the caller handles both
        // the same way.
        onWatchAdsClicked();
    }

    @Override
    public void onNoThanksClicked() {
        Intent i = new Intent();
        // Unlike purchase and watch ads, no "from" extra is added here.
        i.putExtra("value","noThanks");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // For "noDialog" callers, back always finishes with a bare RESULT_OK and no extras.
        if(!source.equals("noDialog")) {
            // First back press hides the premium view and offers a rewarded ad instead
            if (findViewById(R.id.premiumViewContainer).getVisibility() == View.VISIBLE) {
                findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
                showRewardDialog(source);
            } else {
                // A hidden container means the reward dialog was already offered, so this back
                // press counts as no thanks.
                Intent i = new Intent();
                i.putExtra("value", "noThanks");
                setResult(RESULT_OK, i);
                finish();
            }
        }
        else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds a full-width dialog that offers a rewarded ad instead of a purchase. The parameter
     * shadows the field and is passed the same value.
     */
    private void showRewardDialog(String source){
        final Dialog dialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rw_watchad_dialog);
        // Not cancelable, so back and outside taps are ignored; only the two buttons close it.
        dialog.setCancelable(false);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView message = dialog.findViewById(R.id.remove_watermark_msg);
        Button watchAds = dialog.findViewById(R.id.watch_ad);
        Button noThanks = dialog.findViewById(R.id.no_thanks);
        // For other sources the dialog keeps the texts from its layout.
        if(source.equals("forSticker") || source.equals("forBackground")){
            headerText.setText(getResources().getString(R.string.remove_art));
            message.setText(getResources().getString(R.string.watchAd_msgArt));
            watchAds.setText(getResources().getString(R.string.watch_adUse));
        }
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent();
                i.putExtra("value", "noThanks");
                setResult(RESULT_OK, i);
                finish();
            }
        });
        watchAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing())
                    dialog.dismiss();
                // The activity itself is passed as the listener, so the ad's outcome comes back
                // through this activity's callbacks rather than finishing here.
                app.adManager.showRewardedAd(PremiumActivity.this,true,PremiumActivity.this);
            }
        });

        // The dim amount only takes effect together with FLAG_DIM_BEHIND, which is added after
        // show.
        layoutParams.dimAmount = .5f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();
        // The copied params, with full width and wrap-content height, are applied once the dialog
        // is showing.
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_premium);
        // Orientation is locked to portrait only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // source stays null when the intent carries no extras.
        if(getIntent().getExtras() != null)
            source = getIntent().getStringExtra("rewardedDialog");
        app = (InvitationApplication) getApplication();
        // The ad manager is set up here because rewarded ads and the premium flag are used later
        // by the reward dialog and purchase callbacks.
        app.adManager.initialize(this,true);
        // Four product ids from resources are passed to the presenter after build, separately from
        // the monthly and yearly subscription ids set on the builder.
        List<String> skuList = new ArrayList<>();
        skuList.add(getResources().getString(R.string.pre2_));
        skuList.add(getResources().getString(R.string.pre3_));
        skuList.add(getResources().getString(R.string.pre5_));
        skuList.add(getResources().getString(R.string.pre4_));
        premiumView = PremiumPresenter.builder(this, this)
                .setMonthlyProductId(getResources().getString(R.string.monthly_subs))
                .setYearlyProductId(getResources().getString(R.string.yearly_subs))
                .setTextColor(getResources().getColor(R.color.white))
                .setCloseButtonIconName("ic_close1")
                .setCloseButtonSize(25, 25)
                .setCloseButtonMargins(10,5,5,10)
                .setCloseButtonPadding(5)
                .setTitleGravity(0)
                .setHeaderTextColor(getResources().getColor(R.color.color_white))
                .setHeaderTextSize(20)
                .setHeaderFontAsset("impact.ttf")
                .setCommonFontAsset("CALIBRI.ttf")
                .setDialogTitleColor(getResources().getColor(R.color.colorBlack))
                .setMainBackgroundColor(getResources().getColor(R.color.colorback))
                .setDotImageName("dot")
                .setIndicatorColor(getResources().getColor(R.color.color_white))
                .setAccentColor(getResources().getColor(R.color.colorSecondaryBackground))
                .setOfferBannerImageName("offer_banner")
                .setPurchaseButtonTextColor(getResources().getColor(R.color.colorBlack))
                .setOfferTextColor(getResources().getColor(R.color.colorBlack))
                .setBadgeColor(getResources().getColor(R.color.colorBlack))
                .setRecommendedTextColor(getResources().getColor(R.color.color_white))
                .setRestoreTextColor(getResources().getColor(R.color.color_white))
                .setPlanLayoutBgColor(getResources().getColor(R.color.colorback))
                .setScrollBackgroundImageName("premium_bg")
                .setBgRadiusTopLeft(3)
                .setBgRadiusTopRight(5)
                .setBgRadiusBottomRight(5)
                .setBgRadiusBottomLeft(5)
                .setDotSpacing(5)
                .setFeaturesHeaderText(getResources().getString(R.string.premium_feature))
                .setFeaturesHeaderTextSize(20)
                .setFeaturesHeaderTextColor(getResources().getColor(R.color.color_white))
                .setShowNoThanksButton(true)
                .setNoThanksBorderColor(getResources().getColor(R.color.colorSecondaryBackground))
                .setNoThanksBackgroundColor(getResources().getColor(R.color.colorback))
                .setNoThanksTextColor(getResources().getColor(R.color.white))
                .build();
        premiumView.onProductsLoaded(skuList);
        // This container's visibility is what onBackPressed checks to tell a first back press from
        // a later one.
        RelativeLayout view = findViewById(R.id.premiumViewContainer);
        view.addView(premiumView.getView());

    }

    @Override
    protected void onDestroy() {
        // The presenter and the ad manager are released before super.onDestroy.
        premiumView.onDestroy();
        app.adManager.release();
        super.onDestroy();
    }

    /**
     * Neither ResourceDecryptor callback takes any action in this activity.
     */
    @Override
    public void onResourceLoaded(String s) {

    }

    @Override
    public void onResourcesReleased() {

    }
}
