/*
 * Pairs a section with a row, and can be rebuilt from a Parcel through CREATOR.
 */
package com.solritia.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class GHWIndexPath {
    public int section = 0;
    public int row = 0;

    public GHWIndexPath(int theSection, int theRow) {
        this.section = theSection;
        this.row = theRow;
    }

    public GHWIndexPath(Parcel in){
        super();
        // Reads two ints in order, section first and then row.
        section = in.readInt();
        row = in.readInt();
    }

    public static GHWIndexPath instance(int section, int row) {
        return new GHWIndexPath(section,row);
    }

    /**
     * Builds each instance through the Parcel constructor, and makes arrays of the requested size.
     */
    public static final Parcelable.Creator<GHWIndexPath> CREATOR = new Parcelable.Creator<GHWIndexPath>() {

        @Override
        public GHWIndexPath[] newArray(int size) {
            return new GHWIndexPath[size];
        }

        @Override
        public GHWIndexPath createFromParcel(Parcel source){
            return new GHWIndexPath(source);
        }
    };

}
