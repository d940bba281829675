/*
 * Holds one text layer's stored values as plain mutable fields with getters and setters, and has
 * no logic of its own. TextStickerView copies it field by field when loading and when reading the
 * layer back. It draws the text from the font, colour, alpha and shadow fields, and the background
 * from bgDrawable, bgColor and bgAlpha. The position, size and rotation fields place the layer and
 * are refreshed from the view on each read.
 */
package text;

/**
 * One row of TEXT_INFO: a text layer of a template. FieldTwo holds the layer's "w,h".
 */
public class TextInfo {

    private int id;
    private int templateId;
    /**
     * Shown as is; TextStickerView starts it as "" rather than null.
     */
    private String text;
    /**
     * An asset file name; "", null and "default" all select the system font.
     */
    private String fontName;
    private int textColor;
    /**
     * Percent; mapped to 0..255 and also used as the shadow's alpha, so 50 gives 128 for both.
     */
    private int textAlpha;
    /**
     * Only the RGB bits are used; the alpha byte is always replaced by the one taken from
     * textAlpha.
     */
    private int shadowColor;
    /**
     * Shadow blur radius in pixels, drawn with no offset.
     */
    private int shadowProg;
    /**
     * Name of a drawable resource, or "0" for none; setting a background colour resets it to "0".
     */
    private String bgDrawable;
    /**
     * 0 means no colour; any other value is drawn fully opaque, so its own alpha byte is ignored.
     */
    private int bgColor;
    /**
     * Already 0..255, passed straight to the background image's alpha with no percent mapping,
     * unlike textAlpha.
     */
    private int bgAlpha;
    /**
     * Filled from the view's getX when the layer is read back; posY follows getY the same way.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * Filled from the view's getRotation, so it is in degrees.
     */
    private float rotation;
    private String type;
    private int order;
    private int xRotateProg;
    private int yRotateProg;
    private int zRotateProg;
    private int curveProg;
    private int fieldOne;
    private String fieldTwo;
    private String fieldThree;
    /**
     * "L" or "R" aligns the text to that side; any other value, null included, centres it.
     */
    private String fieldFour;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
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

    public int getCurveProg() {
        return curveProg;
    }

    public void setCurveProg(int curveProg) {
        this.curveProg = curveProg;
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
}
