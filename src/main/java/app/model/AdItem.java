package app.model;

/**
 * One house ad of the ad server's "data" list. The title holds the ad's image URL ("Ad_Image") and
 * the description the page it opens ("URL").
 */
public class AdItem {

    private int id;
    private String title;
    private String packageName;
    private String description;
    private String requestingApp;
    private String accountName;
    private String createdDate;
    private String status;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
