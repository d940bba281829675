/*
 * A plain holder for one listed app, filled through setters. The id, label, icon URL and page URL
 * have getters. Strings left unset stay null and numbers stay 0.
 */
package app.model;

/**
 * One app of the more-apps list: the server's "Id", name (label), icon URL, and the page it opens
 * (url).
 */
public class ItemInfo {

    private int id;
    private String label;
    private String imageUrl;
    private String url;
    private int sequenceNo;
    private String createdDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
