/*
 * A base data holder for a picked media item. It has no constructor that takes values, so every
 * field keeps its default of 0, null or false until a setter runs. selected carries the item's
 * selection state beside the media data. As an abstract Parcelable, it leaves writing to the
 * parcel and the creator to its subclasses.
 */
package app.media;

import android.os.Parcelable;

/**
 * The fields every picked media file shares; subclasses parcel them in this order, then their own.
 */
public abstract class MediaFile implements Parcelable {

    private long id;
    private String title;
    private String filePath;
    private long size;
    private String bucketId;
    private String bucketName;
    private long dateAdded;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
