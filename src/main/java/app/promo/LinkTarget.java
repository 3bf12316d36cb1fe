/*
 * Parcelable holder for a parsed link's group, target and id. It writes and reads the three fields
 * in a fixed order. On write a null targetId is replaced with a sentinel string, and on read that
 * sentinel maps back to null, so a parcel round trip keeps a missing id.
 */
package app.promo;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkTarget implements Parcelable {

    public int group;
    public int target;
    public String targetId;

    public LinkTarget() {
    }

    private String nullIfPlaceholder(String text) {
        if (text.equals("emptyemptyempty")) {
            return null;
        }
        return text;
    }

    private String toPlaceholder(String text) {
        if (text == null) {
            return "emptyemptyempty";
        }
        return text;
    }

    /**
     * Must read in the same order writeToParcel writes: group, target, then targetId.
     */
    public void readFromParcel(Parcel in) {
        group = in.readInt();
        target = in.readInt();
        targetId = nullIfPlaceholder(in.readString());
    }

    @Override
    public String toString() {
        // Example: group 2, target -1, id "7" prints group:2, target:-1, targetId:"7".
        return String.format("group:%d, target:%d, targetId:\"%s\"", group, target, targetId);
    }

    private LinkTarget(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(group);
        out.writeInt(target);
        out.writeString(toPlaceholder(targetId));
    }

    public static final Creator<LinkTarget> CREATOR = new Creator<LinkTarget>() {

        public LinkTarget createFromParcel(Parcel in) {
            return new LinkTarget(in);
        }

        public LinkTarget[] newArray(int size) {
            return new LinkTarget[size];
        }
    };
}
