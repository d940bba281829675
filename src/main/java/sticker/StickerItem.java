/*
 * Holds one sticker layer's stored values as plain mutable fields with getters and setters, and
 * has no logic of its own. StickerView copies it field by field on the way in and out. It places
 * the layer from the position, size and rotation, and takes its picture from the bitmap, stkrPath,
 * fieldFour or resId, trying them in that order. The colour type, colour, hue and opacity decide
 * the filter drawn over that picture.
 */
package sticker;

import android.graphics.Bitmap;

/**
 * One row of COMPONENT_INFO: a sticker layer of a template. FieldTwo holds the layer's "w,h".
 */
public class StickerItem {

    private int id;
    private int templateId;
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * Filled from the view's getRotation when the layer is read back, so it is in degrees.
     */
    private float rotation;
    private float yRotation;
    /**
     * Name handed to JniUtils.decryptResourceJNI, whose bytes are decoded as the picture; used
     * only when bitmap, stkrPath and fieldFour are all empty.
     */
    private String resId;
    private String type;
    private int order;
    /**
     * For a "white" sticker this colour replaces every pixel's RGB; 0 means no recolouring.
     */
    private int stcColor;
    /**
     * Percent; StickerView maps it to 0..255, so 50 becomes round(127.5) = 128.
     */
    private int stcOpacity;
    private int xRotateProg;
    private int yRotateProg;
    private int zRotateProg;
    private int stcScale;
    /**
     * Starts as "" rather than null; StickerView treats null and "" alike, so either means no
     * file.
     */
    private String stkrPath = "";
    /**
     * Only the value "white" is tested: it switches the filter from hue tinting to plain
     * recolouring.
     */
    private String colorType;
    /**
     * Tint index for stickers that are not "white"; 0 and 100 are special values, and 1..5 leave
     * the picture untouched.
     */
    private int stcHue;
    private int fieldOne;
    private String fieldTwo;
    private String fieldThree;
    /**
     * Colour code of a plain-colour sticker, with or without a leading "#"; any non-empty value
     * also makes the picture stretch to fill the layer.
     */
    private String fieldFour;
    /**
     * StickerView's copy leaves this out, so snapshots from getComponentInfo never carry it; the
     * photo lives on through the file path saved for it.
     */
    private Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getYRotation() {
        return yRotation;
    }

    public void setYRotation(float yRotation) {
        this.yRotation = yRotation;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getStcColor() {
        return stcColor;
    }

    public void setStcColor(int stcColor) {
        this.stcColor = stcColor;
    }

    public int getStcOpacity() {
        return stcOpacity;
    }

    public void setStcOpacity(int stcOpacity) {
        this.stcOpacity = stcOpacity;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public void setXRotateProg(int xRotateProg) {
        this.xRotateProg = xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public void setYRotateProg(int yRotateProg) {
        this.yRotateProg = yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }

    public void setZRotateProg(int zRotateProg) {
        this.zRotateProg = zRotateProg;
    }

    public int getStcScale() {
        return stcScale;
    }

    public void setStcScale(int stcScale) {
        this.stcScale = stcScale;
    }

    public String getStkrPath() {
        return stkrPath;
    }

    public void setStkrPath(String stkrPath) {
        this.stkrPath = stkrPath;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getStcHue() {
        return stcHue;
    }

    public void setStcHue(int stcHue) {
        this.stcHue = stcHue;
    }

    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    public String getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree;
    }

    public String getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour;
    }

    /**
     * A cropped photo handed to a new StickerView; it has no column.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
