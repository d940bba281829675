/*
 * A media entry that adds a timestamp and a name to the fields it inherits, and is passed between
 * components as a Parcelable. writeToParcel and CREATOR must keep the same field order, because a
 * Parcel is read back by position.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentItem extends MediaFile {

    private long timestamp;
    private String name;

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * Rebuilds an item through the no-arg constructor and setters, reading in exactly the order
     * writeToParcel writes, with timestamp and name last.
     */
    public static final Parcelable.Creator<RecentItem> CREATOR
            = new Parcelable.Creator<RecentItem>() {
        public RecentItem createFromParcel(Parcel in) {

            RecentItem tmp = new RecentItem();

            tmp.setId(in.readLong());

            tmp.setTitle(in.readString());
            tmp.setFilePath(in.readString());
            tmp.setSize(in.readLong());
            tmp.setBucketId(in.readString());
            tmp.setBucketName(in.readString());

            tmp.setDateAdded(in.readLong());

            tmp.setSelected(in.readByte() != 0);

            tmp.setTimestamp(in.readLong());
            tmp.setName(in.readString());

            return tmp;
        }


        public RecentItem[] newArray(int size) {
            return new RecentItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
        dest.writeString(getTitle());
        dest.writeString(getFilePath());
        dest.writeLong(getSize());

        dest.writeString(getBucketId());
        dest.writeString(getBucketName());
        dest.writeLong(getDateAdded());


        // The selected flag is packed into one byte, 1 or 0, which CREATOR turns back into a
        // boolean by testing for nonzero.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeLong(getTimestamp());
        dest.writeString(getName());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }
}
