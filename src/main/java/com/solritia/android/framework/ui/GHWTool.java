/*
 * Static helpers for the scaling layouts. They convert dp values and dimension strings such as
 * "360dp" to pixels, find a usable ancestor size, and compute the per-axis ratio of the screen to
 * a design size.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GHWTool {

	/**
	 * Matches a number followed by a run of unit letters, with optional surrounding spaces, e.g. "
	 * 360dp ".
	 */
	private static final Pattern DimensionPattern =
	        Pattern.compile("^\\s*(\\d+(\\.\\d+)*)\\s*([a-zA-Z]+)\\s*$");

	/**
	 * The values equal TypedValue's COMPLEX_UNIT_PX through COMPLEX_UNIT_MM, so they pass straight
	 * to applyDimension.
	 */
	private static final Map<String, Integer> DimensionConstantLookup = Collections
	        .unmodifiableMap(new HashMap<String, Integer>() {

				private static final long serialVersionUID = 1L;

				{
	            put("px", 0);
	            put("dip", 1);
	            put("dp", 1);
	            put("sp", 2);
	            put("pt", 3);
	            put("in", 4);
	            put("mm", 5);
	        }

	    });

	public static int dp2px(Context context, int dp) {

		// Truncates the result, e.g. at density 1.5, 10dp gives 15 and 3dp gives 4.
		float px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());

		return (int) px;
	}

	public static int findParentViewHeight(View view) {

		ViewGroup viewGroup = (ViewGroup) view.getParent();

		if (viewGroup != null) {

			int pHeight = viewGroup.getHeight();

			// A height above the MeasureSpec.EXACTLY constant sends the search one level higher; a
			// view with no parent returns its own height.
			if (pHeight > View.MeasureSpec.EXACTLY) {

				return findParentViewHeight(viewGroup);

			} else {
				return pHeight;
			}

		} else {

			return view.getHeight();
		}

	}

	public static int findParentViewWidth(View view) {

		ViewGroup viewGroup = (ViewGroup) view.getParent();

		if (viewGroup != null) {

			int pWidth = viewGroup.getWidth();

			if (pWidth > View.MeasureSpec.EXACTLY) {

				return findParentViewWidth(viewGroup);

			} else {
				return pWidth;
			}

		} else {

			return view.getWidth();
		}

	}

	public static GHWSize getDisplayScreenSize(Context context) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return GHWSize.instance(metrics.widthPixels, metrics.heightPixels);
	}

	public static GHWScale getScaleRate(Context context, GHWSize size) {

		GHWSize currentSize = getDisplayScreenSize(context);

		float w = 1;
		float h = 1;

		if(size.width > 0) {
			// e.g. a 1080-pixel screen over a 360-pixel design gives 3.0; a design size of 0 or
			// less leaves the ratio at 1.
			w = (float) currentSize.width / (float) size.width;
		}

		if(size.height > 0) {
			h = (float) currentSize.height / (float) size.height;
		}

		return GHWScale.instance(w, h);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int px2dp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by density and rounds up, e.g. 3 at density 1.5 gives 5.
		return (int) Math.ceil((double) pxValue * scale);
	}

	private static GHWDimension stringToDimension(String valueString) {

		Matcher matcher = DimensionPattern.matcher(valueString);
		
		GHWDimension value = null;

		if (matcher.matches()) {

			Float newValue = Float.valueOf(matcher.group(1));
			// The unit is lowercased, so "DP" also matches; a failed match or an unknown unit
			// throws NumberFormatException.
			Integer dimenUnit = DimensionConstantLookup.get(matcher.group(3)
			        .toLowerCase());

			if (dimenUnit == null) {
				throw new NumberFormatException();
			}

			value = new GHWDimension(newValue, dimenUnit);

		} else {
			throw new NumberFormatException();
		}

		return value;
	}
	
	public static int stringToPixel(String valueString, DisplayMetrics metrics) {
		
		GHWDimension dimen = stringToDimension(valueString);
		
		float res = TypedValue.applyDimension(dimen.unit, dimen.value, metrics);
		// Rounds to the nearest pixel; a nonzero value that rounds to 0 still returns 1, e.g.
		// 0.2px gives 0.7, then 0, then 1.
		int pixels = (int) (res + 0.5f);
		
		if (pixels != 0) {
			return pixels;
		}
		
		if (dimen.value == 0) {
			return 0;
		}
		
		if (dimen.value > 0) {
			return 1;
		}
		
		return -1;
	}

}
