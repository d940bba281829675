/*
 * Turns a StickerItem into a draggable image layer and back again. setComponentInfo copies the
 * item, places the layer from its stored geometry, picks one picture source, and then applies the
 * colour filter and opacity. The colour, hue and opacity setters change the private copy and
 * re-run updateFilter. getComponentInfo writes the layer's live position, size and rotation into
 * the copy and hands out another copy. Since the view only ever holds and returns copies, callers
 * must call getComponentInfo again to see edits.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.widget.ImageView;

import com.dalsarix.invitationmaker2.main.JniUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.media.AppUtils;

/**
 * A sticker layer of the editor. It shows its StickerItem's cropped photo (written to a file under
 * "category1" so that a saved template finds it again by path), its file, its resource art read
 * through the app's resource path, or a plain colour. A "white" sticker is recoloured with its
 * colour; any other is tinted by its hue index, as the renderer draws it. The item's fieldFour holds
 * the colour code of a plain-colour sticker.
 */
public class StickerView extends LayerView {

    public interface StickerViewListener extends LayerListener {
    }

    private final ImageView imageView;
    /**
     * A blank item, so that the getters work before setComponentInfo; each call of
     * setComponentInfo replaces it with a fresh copy and never shares it.
     */
    private StickerItem item = new StickerItem();
    private float screenWidth;
    private float screenHeight;

    public StickerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 puts the image first in child order, so it is drawn below any later children.
        addView(imageView, 0, contentParams());
    }

    public void setStickerListener(StickerViewListener listener) {
        setLayerListener(listener);
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public void setScreenSize(float width, float height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Shows the item; the view keeps its own copy.
     */
    public void setComponentInfo(StickerItem stickerItem) {
        item = copy(stickerItem);
        placeLayer(item.getPosX(), item.getPosY(), item.getWidth(), item.getHeight(), item.getRotation());
        // Read from the argument, not from item, because copy leaves the bitmap out.
        Bitmap bitmap = stickerItem.getBitmap();
        // Null columns become "" so the checks below can use equals. The sources are tried in the
        // order bitmap, file path, colour code, resource name, and only the first non-empty one is
        // used.
        String path = item.getStkrPath() == null ? "" : item.getStkrPath();
        String colorCode = item.getFieldFour() == null ? "" : item.getFieldFour();
        String resName = item.getResId() == null ? "" : item.getResId();
        if (bitmap != null) {
            // The file name carries the current time in milliseconds, so each cropped photo gets
            // its own file.
            File file = new File(AppUtils.getCategoryDir(getContext(), "category1"),
                    "sticker_" + System.currentTimeMillis() + ".png");
            // Only a successful save changes the path. On failure, item keeps the path copied from
            // the argument, while the photo is still shown.
            if (AppUtils.saveStickerBitmap(getContext(), bitmap, file.getAbsolutePath()))
                item.setStkrPath(file.getAbsolutePath());
        } else if (!path.equals("")) {
            // After an IOException, bitmap stays null and the image is cleared below; a file that
            // BitmapFactory cannot decode also yields null.
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!colorCode.equals("")) {
            // A single pixel of the colour, which FIT_XY below stretches over the whole layer; a
            // code without "#" gets one, so "FF0000" is read as "#FF0000".
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(colorCode.startsWith("#") ? colorCode : "#" + colorCode));
        } else if (!resName.equals("")) {
            try {
                // Catching Throwable also covers a null array, whose length read would throw;
                // either way the image is left empty.
                byte[] data = JniUtils.decryptResourceJNI(getContext(), resName);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Chosen by whether fieldFour is non-empty, whichever source won above; picture stickers
        // keep their aspect ratio under FIT_CENTER.
        imageView.setScaleType(colorCode.equals("") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        // Runs last, so the new item's colour type, colour, hue and opacity replace whatever the
        // previous item left on the image.
        updateFilter();
    }

    /**
     * A copy of the item with the layer's current position, size and rotation.
     */
    public StickerItem getComponentInfo() {
        // Drags, resizes and rotations move the view, not item, so the live values are copied in
        // before a snapshot is handed out.
        item.setPosX(getX());
        item.setPosY(getY());
        item.setWidth(layerWidth());
        item.setHeight(layerHeight());
        item.setRotation(getRotation());
        return copy(item);
    }

    public String getColorType() {
        return item.getColorType();
    }

    public void setColor(int color) {
        item.setStcColor(color);
        updateFilter();
    }

    public int getColor() {
        return item.getStcColor();
    }

    /**
     * Opacity in percent.
     */
    public void setAlphaProg(int progress) {
        item.setStcOpacity(progress);
        updateFilter();
    }

    public int getAlphaProg() {
        return item.getStcOpacity();
    }

    public void setHueProg(int progress) {
        item.setStcHue(progress);
        updateFilter();
    }

    public int getHueProg() {
        return item.getStcHue();
    }

    /**
     * The renderer's rule: "white" stickers take their colour (0 leaves them as they are); others
     * go white at hue 0, black at 100, stay as they are at 1..5, and are hue-shifted otherwise.
     */
    private void updateFilter() {
        ColorFilter filter = null;
        int hue = item.getStcHue();
        if ("white".equals(item.getColorType())) {
            // LightingColorFilter(0, c) multiplies each channel by zero and adds c, so every pixel
            // takes c's colour while its own alpha keeps the shape.
            if (item.getStcColor() != 0)
                filter = new LightingColorFilter(0, item.getStcColor());
        } else if (hue == 0) {
            filter = new LightingColorFilter(0, Color.WHITE);
        } else if (hue == 100) {
            filter = new LightingColorFilter(0, Color.BLACK);
        } else if (hue < 1 || hue > 5) {
            filter = ColorFilterFactory.createColorFilter(hue);
        }
        imageView.setColorFilter(filter);
        // Percent to 0..255: 100 gives 255, 50 gives 128, and 0 hides the image.
        imageView.setImageAlpha(Math.round(item.getStcOpacity() / 100f * 255f));
    }

    /**
     * Copies every column field but the bitmap, so the view and its callers never share an item.
     */
    private static StickerItem copy(StickerItem from) {
        StickerItem to = new StickerItem();
        to.setId(from.getId());
        to.setTemplateId(from.getTemplateId());
        to.setPosX(from.getPosX());
        to.setPosY(from.getPosY());
        to.setWidth(from.getWidth());
        to.setHeight(from.getHeight());
        to.setRotation(from.getRotation());
        to.setYRotation(from.getYRotation());
        to.setResId(from.getResId());
        to.setType(from.getType());
        to.setOrder(from.getOrder());
        to.setStcColor(from.getStcColor());
        to.setStcOpacity(from.getStcOpacity());
        to.setXRotateProg(from.getXRotateProg());
        to.setYRotateProg(from.getYRotateProg());
        to.setZRotateProg(from.getZRotateProg());
        to.setStcScale(from.getStcScale());
        to.setStkrPath(from.getStkrPath());
        to.setColorType(from.getColorType());
        to.setStcHue(from.getStcHue());
        to.setFieldOne(from.getFieldOne());
        to.setFieldTwo(from.getFieldTwo());
        to.setFieldThree(from.getFieldThree());
        to.setFieldFour(from.getFieldFour());
        return to;
    }
}
