/*
 * Lets the user crop a bitmap that it reads from another activity's static field, chosen by the
 * "value" extra ("image" or "sticker"). The bitmap is shown in a CropImageView, and the footer
 * buttons switch between free cropping and fixed aspect-ratio presets. On done, the crop is stored
 * in the static croppedBitmap. The image path then returns RESULT_OK. The sticker path first
 * scales the crop using the screen width and the height measured after layout, then notifies the
 * poster screen through its listener. That height is only set once the posted layout runnable has
 * run, and the sticker branch depends on it.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;
import com.edmodo.cropper.CropImageView;

import app.ui.PosterUpdateListener;
import app.ui.ImageUtils;

public class CropActivityTwo extends Activity {
    CropImageView cropImageView;
    RelativeLayout parentLayout;
    Button doneButton, customRatioButton, squareButton, ratio1Button, ratio2Button, ratio3Button,
            ratio4Button, ratio5Button, ratio6Button, ratio7Button, ratio8Button, ratio9Button,
            ratio10Button, ratio11Button, ratio12Button, ratio13Button, ratio14Button, ratio15Button;
    RelativeLayout footerLayout;
    /**
     * Used only by the sticker branch of done, as the bounds passed to the scaling call.
     */
    float screenWidth, availableHeight;
    Bitmap sourceBitmap;
    String sourceType;
    PosterUpdateListener posterCallback;
    /**
     * Public and static, so it can be read after this activity finishes; each done click
     * overwrites it, and closing through back leaves the previous value in place.
     */
    public static Bitmap croppedBitmap;
    Animation slideUpAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        parentLayout = findViewById(R.id.lay_Parent);
        // Read once at creation from PosterActivity's static instance; only the sticker path of
        // done uses it.
        posterCallback = PosterActivity.instance;
        RelativeLayout header = findViewById(R.id.header);
        RelativeLayout rel = findViewById(R.id.rel);
        footerLayout = findViewById(R.id.footer);
        // The footer is hidden, then made visible just before the slide-up animation starts, so it
        // appears through the animation.
        footerLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.cropimage);
        doneButton = findViewById(R.id.done);
        customRatioButton = findViewById(R.id.cutom);
        squareButton = findViewById(R.id.square);
        ratio1Button = findViewById(R.id.ratio1);
        ratio2Button = findViewById(R.id.ratio2);
        ratio3Button = findViewById(R.id.ratio3);
        ratio4Button = findViewById(R.id.ratio4);
        ratio5Button = findViewById(R.id.ratio5);
        ratio6Button = findViewById(R.id.ratio6);
        ratio7Button = findViewById(R.id.ratio7);
        ratio8Button = findViewById(R.id.ratio8);
        ratio9Button = findViewById(R.id.ratio9);
        ratio10Button = findViewById(R.id.ratio10);
        ratio11Button = findViewById(R.id.ratio11);
        ratio12Button = findViewById(R.id.ratio12);
        ratio13Button = findViewById(R.id.ratio13);
        ratio14Button = findViewById(R.id.ratio14);
        ratio15Button = findViewById(R.id.ratio15);
        TextView headerText = findViewById(R.id.headertext);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(slideUpAnimation);
        // The extra decides both where the bitmap comes from and which branch done takes later:
        // "image" reads SelectImageTwoActivity.selectedBitmap, and "sticker" reads
        // PosterActivity.cropBitmap.
        if (getIntent().getExtras().getString("value").equals("image")) {
            sourceType = "image";
            sourceBitmap = SelectImageTwoActivity.selectedBitmap;
        } else if (getIntent().getExtras().getString("value").equals("sticker")) {
            sourceType = "sticker";
            sourceBitmap = PosterActivity.cropBitmap;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in pixels of the default display, taken from its metrics rather than from this
        // layout.
        screenWidth = displayMetrics.widthPixels;
        // height left for the image once header and footer are laid out
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so getHeight is measured. Example: a parent height of 1920
                // with header 150.5 and footer 200.2 gives 1920 - (int)350.7 = 1920 - 350 = 1570.
                // The cast truncates only the sum of the two dimensions.
                availableHeight = parentLayout.getHeight() - (int) (getResources().getDimension(R.dimen.headerHeight) + getResources().getDimension(R.dimen.footerHeight));
            }
        });

        // Shows whichever source bitmap the extra selected above.
        cropImageView.setImageBitmap(sourceBitmap);
        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result and without the poster callback.
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCroppedImage returns the area inside the current crop window; it replaces
                // sourceBitmap, so the original is no longer held here.
                sourceBitmap = cropImageView.getCroppedImage();
                // The image path hands the crop back as an activity result. The sticker path calls
                // posterCallback.onCropped directly and sets no result.
                if (sourceType.equals("image")) {
                    croppedBitmap = sourceBitmap;
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Passes the screen width and the measured available height as the two bounds
                    // for the cropped sticker before it is stored.
                    sourceBitmap = ImageUtils.scaleBitmapToFit(sourceBitmap, screenWidth, availableHeight);
                    croppedBitmap = sourceBitmap;
                    posterCallback.onCropped();
                    finish();
                }
            }
        });
        customRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the fixed ratio off, so the crop edges move independently until a preset
                // button turns it on again.
                cropImageView.setFixedAspectRatio(false);
            }
        });
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every preset below repeats the same two steps: fixed ratio on, then
                // setAspectRatio with its own number pair. Square passes (1, 1).
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 1);
            }
        });
        ratio1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // The first argument is the width part and the second the height part, so 1, 2
                // gives a window twice as tall as it is wide (ratio 0.5).
                cropImageView.setAspectRatio(1, 2);
            }
        });
        ratio2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // The mirror of the preset above: 2, 1 gives a window twice as wide as it is tall.
                cropImageView.setAspectRatio(2, 1);
            }
        });
        ratio3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(2, 3);
            }
        });
        ratio4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // Of the paired presets such as 2:3 and 3:2, the one with the larger first number
                // is the landscape version.
                cropImageView.setAspectRatio(3, 2);
            }
        });
        ratio5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(3, 4);
            }
        });
        ratio6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(3, 5);
            }
        });
        ratio7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 3);
            }
        });
        ratio8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 5);
            }
        });
        ratio9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // 4, 7 gives a ratio of about 0.571, a tall portrait crop.
                cropImageView.setAspectRatio(4, 7);
            }
        });
        ratio10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 3);
            }
        });
        ratio11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 4);
            }
        });
        ratio12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 6);
            }
        });
        ratio13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 7);
            }
        });
        ratio14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // 9, 16 gives 0.5625, a portrait window 16 units tall for every 9 wide.
                cropImageView.setAspectRatio(9, 16);
            }
        });
        ratio15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                // 16, 9 gives about 1.778, the landscape counterpart of the preset above.
                cropImageView.setAspectRatio(16, 9);
            }
        });
    }
}
