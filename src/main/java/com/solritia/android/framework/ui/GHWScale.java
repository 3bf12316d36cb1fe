package com.solritia.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ratio of screen size to design size on each axis, where 1 means no scaling. The Parcel
 * constructor reads width, then height, as floats.
 */
public class GHWScale {
	
    public static final Parcelable.Creator<GHWScale> CREATOR = new Parcelable.Creator<GHWScale> () {
        
		@Override
		public GHWScale createFromParcel(Parcel in) {
            return new GHWScale(in);
        }

        @Override
        public GHWScale[] newArray(int size) {
            return new GHWScale[size];
        }

    };
    
	public float width;
	public float height;
	
	public GHWScale(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	public static GHWScale instance(float width, float height) {
		return new GHWScale(width, height);
	}
	
	public GHWScale(Parcel in) {
		this.width = in.readFloat();
		this.height = in.readFloat();
	}

}
