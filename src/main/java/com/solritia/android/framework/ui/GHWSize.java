/*
 * Plain holder of an integer width and height, used here for screen and design sizes in pixels;
 * the Parcel constructor reads width, then height, as ints.
 */
package com.solritia.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class GHWSize {
	
    public static final Parcelable.Creator<GHWSize> CREATOR = new Parcelable.Creator<GHWSize> () {
        
		@Override
		public GHWSize createFromParcel(Parcel in) {
            return new GHWSize(in);
        }

        @Override
        public GHWSize[] newArray(int size) {
            return new GHWSize[size];
        }

    };

	public int width;
	public int height;
	
	public GHWSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public static GHWSize instance(int width, int height) {
		return new GHWSize(width, height);
	}
	
	public GHWSize(Parcel in) {
		this.width = in.readInt();
		this.height = in.readInt();
	}

}
