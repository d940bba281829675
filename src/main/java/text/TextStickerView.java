/*
 * Shows a TextInfo as an editable text layer, drawn as a background image under an auto-resizing
 * text view. loadTextInfo copies the info and pushes every field onto the two child views. Each
 * setter writes one field into the private copy and re-runs updateText or updateBackground, which
 * rebuild the look from info alone. getTextInfo refreshes the geometry from the live view and
 * returns a copy. A double tap is passed to the TextEditListener given to setListener.
 */
package text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dalsarix.invitationmaker2.utility.AutoResizeTextView;

import sticker.LayerView;

/**
 * A text layer of the editor: its TextInfo's text in its font, colour, alpha, shadow, background
 * and alignment, shrunk to fit the layer's box. The alignment ("L", "C" or "R") is kept in the
 * TextInfo's fieldFour, since TEXT_INFO has no column of its own for it.
 */
public class TextStickerView extends LayerView {

    /**
     * The layer gestures, plus the double tap that opens the text editor.
     */
    public interface TextEditListener extends LayerListener {
        void onTextUpdated(String text);

        void onTextEditStart();

        void onTextEditEnd();

        void onDoubleTap();
    }

    /**
     * Added at child index 0, with the text at 1, so the background is drawn under the text.
     */
    private final ImageView background;
    private final AutoResizeTextView textView;
    private TextInfo info = new TextInfo();
    private TextEditListener listener;

    public TextStickerView(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background, 0, contentParams());
        textView = new AutoResizeTextView(context, null);
        addView(textView, 1, contentParams());
        // Defaults use the markers the setters understand: system font, no background drawable and
        // centred text, so a fresh view's getTextInfo already holds valid values.
        info.setText("");
        info.setFontName("");
        info.setBgDrawable("0");
        info.setFieldFour("C");
    }

    public void setListener(TextEditListener listener) {
        // Kept here for the double tap, and also passed on for the layer gestures.
        this.listener = listener;
        setLayerListener(listener);
    }

    @Override
    protected void onDoubleTapped() {
        // Without a listener the double tap is ignored.
        if (listener != null)
            listener.onDoubleTap();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /**
     * Shows every field of textInfo; the view keeps its own copy. showBorder selects the layer.
     */
    public void loadTextInfo(TextInfo textInfo, boolean showBorder) {
        // Copied first, so that later changes the caller makes to textInfo don't reach this view.
        info = copy(textInfo);
        placeLayer(info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight(), info.getRotation());
        textView.setText(info.getText());
        // setTextFont and setTextGravity also write their argument back into info, which here
        // stores the same value again.
        setTextFont(info.getFontName());
        setTextGravity(info.getFieldFour());
        // updateText and updateBackground read only info, so they must run after the copy.
        updateText();
        updateBackground();
        setBorderVisibility(showBorder);
    }

    /**
     * A new TextInfo with the layer's current position, size and rotation.
     */
    public TextInfo getTextInfo() {
        // The live view values are written in first, because gestures change the view and not
        // info.
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(layerWidth());
        info.setHeight(layerHeight());
        info.setRotation(getRotation());
        return copy(info);
    }

    /**
     * "default" or "" is the system font; any other name is a font file in the assets.
     */
    public void setTextFont(String fontName) {
        // The name is stored before loading, so a font that fails to load is still saved by name.
        info.setFontName(fontName);
        Typeface typeface = Typeface.DEFAULT;
        if (fontName != null && !fontName.equals("") && !fontName.equals("default")) {
            try {
                // createFromAsset throws a RuntimeException for a missing or unreadable asset; the
                // catch keeps Typeface.DEFAULT.
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        textView.setTypeface(typeface);
    }

    public String getFontName() {
        return info.getFontName();
    }

    public void setTextGravity(String gravity) {
        info.setFieldFour(gravity);
        int horizontal = Gravity.CENTER_HORIZONTAL;
        // The value is stored unchanged even when it is not "L" or "R" and so falls back to
        // centring.
        if ("L".equals(gravity))
            horizontal = Gravity.LEFT;
        else if ("R".equals(gravity))
            horizontal = Gravity.RIGHT;
        // Vertical centring is always added, so only the horizontal part varies.
        textView.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        updateText();
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    /**
     * 0..100; the shadow fades with the text.
     */
    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        updateText();
    }

    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        updateText();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    /**
     * The shadow's radius in pixels; 0 is no shadow.
     */
    public void setTextShadowProg(int progress) {
        info.setShadowProg(progress);
        updateText();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    /**
     * A drawable "btxtN" replaces any background colour; "0" is none.
     */
    public void setBgDrawable(String name) {
        info.setBgDrawable(name);
        info.setBgColor(0);
        updateBackground();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    /**
     * A colour replaces any background drawable.
     */
    public void setBgColor(int color) {
        info.setBgColor(color);
        info.setBgDrawable("0");
        updateBackground();
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    /**
     * 0..255.
     */
    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        updateBackground();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    private void updateText() {
        // Percent to 0..255, with no clamping; 50 gives 128, and colour 0xFF112233 then becomes
        // 0x80112233, because the low 24 bits are kept and the alpha byte is replaced.
        int alpha = Math.round(info.getTextAlpha() / 100f * 255f);
        textView.setTextColor((info.getTextColor() & 0x00FFFFFF) | (alpha << 24));
        // The shadow takes the same alpha byte, which is why it fades with the text.
        int shadowColor = (info.getShadowColor() & 0x00FFFFFF) | (alpha << 24);
        // Offsets of 0, 0 make a halo centred on the glyphs.
        textView.setShadowLayer(info.getShadowProg(), 0, 0, shadowColor);
    }

    private void updateBackground() {
        String name = info.getBgDrawable();
        int id = 0;
        // getIdentifier returns 0 for an unknown name, so a missing drawable falls through to the
        // colour.
        if (name != null && !name.equals("0"))
            id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (id != 0)
            background.setImageResource(id);
        else if (info.getBgColor() != 0)
            background.setImageDrawable(new ColorDrawable(info.getBgColor() | Color.BLACK));
        else
            background.setImageDrawable(null);
        // Applied to whichever background is shown, drawable or colour.
        background.setImageAlpha(info.getBgAlpha());
    }

    /**
     * A field-by-field copy, so the view and its caller never share a TextInfo.
     */
    private static TextInfo copy(TextInfo from) {
        TextInfo to = new TextInfo();
        to.setId(from.getId());
        to.setTemplateId(from.getTemplateId());
        to.setText(from.getText());
        to.setFontName(from.getFontName());
        to.setTextColor(from.getTextColor());
        to.setTextAlpha(from.getTextAlpha());
        to.setShadowColor(from.getShadowColor());
        to.setShadowProg(from.getShadowProg());
        to.setBgDrawable(from.getBgDrawable());
        to.setBgColor(from.getBgColor());
        to.setBgAlpha(from.getBgAlpha());
        to.setPosX(from.getPosX());
        to.setPosY(from.getPosY());
        to.setWidth(from.getWidth());
        to.setHeight(from.getHeight());
        to.setRotation(from.getRotation());
        to.setType(from.getType());
        to.setOrder(from.getOrder());
        to.setXRotateProg(from.getXRotateProg());
        to.setYRotateProg(from.getYRotateProg());
        to.setZRotateProg(from.getZRotateProg());
        to.setCurveProg(from.getCurveProg());
        to.setFieldOne(from.getFieldOne());
        to.setFieldTwo(from.getFieldTwo());
        to.setFieldThree(from.getFieldThree());
        to.setFieldFour(from.getFieldFour());
        return to;
    }
}
