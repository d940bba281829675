/*
 * onCreate copies the incoming extras onto a single EditText, and onClick builds the reply from
 * the original intent, so the screen keeps no state besides the field.
 */
package com.msl.textmodule;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsarix.invitationmaker2.R;

/**
 * The text editor screen. PosterActivity starts it for request 908 with the text's values as
 * extras (X, Y, wi, he, text, fontName, tColor, tAlpha, shadowColor, shadowProg, bgDrawable,
 * bgColor, bgAlpha, rotation, plus "view"="mosaic" for a new text or "gravity" for an edit). The
 * field shows the text in its font, colour and alignment. Done returns RESULT_OK with the same
 * extras and the typed text; back returns RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textField = findViewById(R.id.text_field);
        findViewById(R.id.text_done).setOnClickListener(this);
        findViewById(R.id.text_back).setOnClickListener(this);

        Intent intent = getIntent();
        textField.setText(intent.getStringExtra("text"));
        // Puts the cursor after the last character so typing appends; a missing "text" extra
        // leaves an empty field and the cursor at 0.
        textField.setSelection(textField.length());
        // When there is no tColor extra, the field uses a fixed fallback colour.
        textField.setTextColor(intent.getIntExtra("tColor", Color.parseColor("#4149b6")));
        // Font names are asset paths; "default" or empty is the system font.
        String fontName = intent.getStringExtra("fontName");
        if (fontName != null && !fontName.equals("") && !fontName.equals("default")) {
            try {
                // A path missing from the assets makes createFromAsset throw, and the catch keeps
                // the current typeface instead of crashing the screen.
                textField.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        String gravity = intent.getStringExtra("gravity");
        // Only "L" and "R" pick a side; a missing or other value, as for a new text sent without a
        // gravity extra, centres the text.
        int horizontal = "L".equals(gravity) ? Gravity.LEFT
                : "R".equals(gravity) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        // TOP keeps the first line at the top of the field whatever the horizontal choice.
        textField.setGravity(Gravity.TOP | horizontal);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_done) {
            // Copies every incoming extra so the caller gets position, size, colours and rotation
            // back unchanged; only "text" is replaced.
            Intent result = new Intent().putExtras(getIntent());
            result.putExtra("text", textField.getText().toString());
            setResult(RESULT_OK, result);
        }
        // Both buttons reach this line, so back finishes without setting a result and the caller
        // sees RESULT_CANCELED.
        finish();
    }
}
