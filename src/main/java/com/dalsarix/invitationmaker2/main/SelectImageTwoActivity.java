/*
 * Runs the background picker screen and hands its choice on. The tabs call onBackgroundPicked or
 * pickImage; a gallery photo is decoded into the static selectedBitmap, cropped by
 * CropActivityTwo, and the crop result is reported as profile "no". The radio group keeps ratio
 * current, and every pick goes through open, which either returns it to a caller or opens the
 * editor, then closes the picker.
 */
package com.dalsarix.invitationmaker2.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dalsarix.invitationmaker2.R;

import java.io.InputStream;

import ui.adapters.MainPagerAdapter;

/**
 * The new poster's background picker: a background, a texture, an own photo (cropped in
 * CropActivityTwo) or a colour, and the ratio PosterActivity crops it to. Started from home, it
 * opens PosterActivity on the pick; started by the editor for a result (request 4), it returns the
 * pick with the same extras.
 */
public class SelectImageTwoActivity extends AppCompatActivity {
    /**
     * Request codes of the gallery chooser and of the crop screen, told apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 1, CROP_IMAGE = 2;

    /** The photo CropActivityTwo ("image") crops; the crop comes back in its croppedBitmap. */
    public static Bitmap selectedBitmap;

    /**
     * Read at the time of a pick; 1:1 when the user has not touched the radio group.
     */
    String ratio = "1:1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        ViewPager pager = findViewById(R.id.picker_pager);
        // The tab adapter gets the platform fragment manager, not the support one.
        pager.setAdapter(new MainPagerAdapter(this, getFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.picker_tabs)).setViewPager(pager);
        ((RadioGroup) findViewById(R.id.ratio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each ratio button carries its ratio string as its view tag.
                ratio = (String) findViewById(checkedId).getTag();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A pick of the background, texture or colour tab. hex is the colour without '#', or "".
     */
    public void onBackgroundPicked(String profile, String resourceName, String hex) {
        open(new Intent().putExtra("profile", profile).putExtra("ratio", ratio)
                .putExtra("resourceName", resourceName).putExtra("hex", hex));
    }

    /** The own-image tab: a photo from the gallery, cropped before it becomes the background. */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_image_title)), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery pick or crop leaves the picker open and unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The full-size photo is decoded into the static field so CropActivityTwo can read
                // it; a failed read or decode leaves it null.
                selectedBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                selectedBitmap = null;
            }
            if (selectedBitmap == null) {
                Toast.makeText(this, R.string.pick_image_error, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(new Intent(this, CropActivityTwo.class).putExtra("value", "image"), CROP_IMAGE);
        } else if (requestCode == CROP_IMAGE) {
            // The editor reads profile "no", a new poster ratio "cropImg": both take the crop
            // from CropActivityTwo.croppedBitmap.
            open(new Intent().putExtra("profile", "no").putExtra("ratio", "cropImg"));
        }
    }

    /** Hands the pick to the editor that asked for it, or opens a new poster on it. */
    private void open(Intent pick) {
        // getCallingActivity is non-null only when this screen was started for a result, so the
        // pick goes back to the editor; otherwise a new PosterActivity opens.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, pick);
        } else {
            startActivity(pick.setClass(this, PosterActivity.class).putExtra("loadUserFrame", true));
        }
        // The picker closes after every pick, either way.
        finish();
    }
}
