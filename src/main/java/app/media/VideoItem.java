/*
 * A media entry that adds a path string to the inherited fields and can be passed as a Parcelable.
 * Its writer and CREATOR share one field order, and any new field has to be added at the same
 * position in both.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem extends MediaFile {

    private String path;

    public static final Parcelable.Creator<VideoItem> CREATOR
            = new Parcelable.Creator<VideoItem>() {
        // Reads fields back in the writer's order into a fresh instance; the selected flag comes
        // from one byte where nonzero means true, and the path is read last.
        public VideoItem createFromParcel(Parcel in) {

            VideoItem tmp = new VideoItem();

            tmp.setId(in.readLong());

            tmp.setTitle(in.readString());
            tmp.setFilePath(in.readString());
            tmp.setSize(in.readLong());
            tmp.setBucketId(in.readString());
            tmp.setBucketName(in.readString());

            tmp.setDateAdded(in.readLong());

            tmp.setSelected(in.readByte() != 0);

            tmp.setPath(in.readString());

            return tmp;
        }


        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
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


        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeString(getPath());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
