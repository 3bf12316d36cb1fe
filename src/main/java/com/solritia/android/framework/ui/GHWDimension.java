/*
 * Holds a float value with an int unit, and can be rebuilt from a Parcel through CREATOR.
 */
package com.solritia.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class GHWDimension {

    public float value;
    public int unit;

    public GHWDimension(float value, int unit) {
        this.value = value;
        this.unit = unit;
    }

    public GHWDimension(Parcel in){
        super();
        // Reads two ints, value first and then unit. The value is read as an int, so only whole
        // numbers come back from a parcel.
        value = in.readInt();
        unit = in.readInt();
    }

    public static GHWDimension instance(float value, int unit) {
        return new GHWDimension(value,unit);
    }

    public static final Parcelable.Creator<GHWDimension> CREATOR = new Parcelable.Creator<GHWDimension>() {

        @Override
        public GHWDimension[] newArray(int size) {
            return new GHWDimension[size];
        }

        @Override
        public GHWDimension createFromParcel(Parcel source){
            return new GHWDimension(source);
        }
    };

}
