/*
 * A plain holder for one template. Each getter and setter stores or returns its field unchanged,
 * with no checks, conversions or defaults beyond Java's: 0 for the ints and null for the Strings.
 */
package app.database;

/**
 * One row of TEMPLATES: a poster's canvas, background and overlay. TYPE is "USER" for the user's own templates.
 */
public class Template {

    /**
     * Stays 0 until a setter is called on this object.
     */
    private int id;
    private String thumbUri;
    private String frameName;
    /**
     * Stored as text; any parsing into numbers is left to the code that reads it.
     */
    private String ratio;
    private String profileType;
    /**
     * Also text, returned exactly as it was set.
     */
    private String seekValue;
    private String type;
    private String tempPath;
    private String tempColor;
    private String overlayName;
    /**
     * No range is enforced on opacity or blur here; any int is kept.
     */
    private int overlayOpacity;
    private int overlayBlur;
    /**
     * Stored as given; this class sorts nothing by it.
     */
    private int displaySeq;
    /**
     * Width and height are set independently, and nothing checks that they match ratio.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept as a String, not a boolean, so callers compare its text.
     */
    private String freePaid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getSeekValue() {
        return seekValue;
    }

    public void setSeekValue(String seekValue) {
        this.seekValue = seekValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempColor() {
        return tempColor;
    }

    public void setTempColor(String tempColor) {
        this.tempColor = tempColor;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public void setOverlayName(String overlayName) {
        this.overlayName = overlayName;
    }

    public int getOverlayOpacity() {
        return overlayOpacity;
    }

    public void setOverlayOpacity(int overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
    }

    public int getOverlayBlur() {
        return overlayBlur;
    }

    public void setOverlayBlur(int overlayBlur) {
        this.overlayBlur = overlayBlur;
    }

    public int getDisplaySeq() {
        return displaySeq;
    }

    public void setDisplaySeq(int displaySeq) {
        this.displaySeq = displaySeq;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getFreePaid() {
        return freePaid;
    }

    public void setFreePaid(String freePaid) {
        this.freePaid = freePaid;
    }
}
