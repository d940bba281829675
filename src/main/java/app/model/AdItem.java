/*
 * A plain holder filled field by field through setters. Of its fields, only the image URL and the
 * URL can be read back. Any string left unset stays null, and the id stays 0.
 */
package app.model;

/**
 * One house ad of the ad server's "data" list: its image URL ("Ad_Image") and the page it opens
 * ("URL").
 */
public class AdItem {

    private int id;
    private String imageUrl;
    private String packageName;
    private String url;
    private String requestingApp;
    private String accountName;
    private String createdDate;
    private String status;

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestingApp(String requestingApp) {
        this.requestingApp = requestingApp;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
