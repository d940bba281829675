package app.model;

/**
 * One app of the more-apps list: the server's "Id" (position), name (label), icon URL, and the
 * page it opens (tag).
 */
public class ItemInfo {

    private int position;
    private String label;
    private String imageUrl;
    private String tag;
    private int sequenceNo;
    private String createdDate;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
