/*
 * Eyedropper screen. It samples the pixel under the finger on each down and move event into
 * selectedColor and paints the preview swatch with it. Done sends selectedColor back through the
 * callback. Back, or the back arrow, sends 0 instead. In every case the way and visiblePosition
 * received in the intent go back with it.
 */
package com.dalsarix.invitationmaker2.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarix.invitationmaker2.R;

import app.ui.ItemActionListener;

/**
 * Eyedropper screen. It samples colours from PosterActivity.pickBitmap by touch and reports
 * the choice to PosterActivity.instance as (color, way, visiblePosition).
 */
public class PickColorImageActivity extends Activity {
	/**
	 * Starts from the intent's "color" extra (0 when absent) and then follows the last successful
	 * sample.
	 */
	int selectedColor = -1;
	int visiblePosition = 0;
	float touchX, touchY;
	/**
	 * Taken from the intent and returned unchanged with every callback, like visiblePosition.
	 */
	String way;
	ItemActionListener colorCallback;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports 0 as the colour, together with the received way and position.
		colorCallback.onItemAction(0,way, visiblePosition);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_color);

		// This screen needs PosterActivity to have set both statics before it starts.
		colorCallback = PosterActivity.instance;
		way = getIntent().getStringExtra("way");
		visiblePosition = getIntent().getIntExtra("visiPosition",0);
		selectedColor = getIntent().getIntExtra("color", 0);
		ImageView img_base = findViewById(R.id.img_base);
		TextView txt_head = findViewById(R.id.txt_head);
		img_base.setImageBitmap(PosterActivity.pickBitmap);
		ImageView btn_done = findViewById(R.id.img_done);
		ImageView btn_back = findViewById(R.id.img_back);

		final ImageView putColorImage = findViewById(R.id.img_putcolor);
		putColorImage.setBackgroundColor(selectedColor);

		img_base.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					// Touch coordinates are used directly as bitmap pixel coordinates, so the
					// sample matches the spot under the finger only when the image is shown at
					// bitmap scale. A point outside the bitmap throws, is logged, and leaves the
					// previous colour in place.
					try {
						selectedColor = PosterActivity.pickBitmap.getPixel(
								(int) touchX, (int) touchY);
						putColorImage.setBackgroundColor(selectedColor);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					touchX = event.getX();
					touchY = event.getY();
					
					try {
						selectedColor = PosterActivity.pickBitmap.getPixel(
								(int) touchX, (int) touchY);
						putColorImage.setBackgroundColor(selectedColor);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}

				// Returning true keeps the move events coming after the down event.
				return true;
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the last sampled colour, or the starting colour if nothing was touched.
				colorCallback.onItemAction(selectedColor, way, visiblePosition);
				finish();

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

	}

}
