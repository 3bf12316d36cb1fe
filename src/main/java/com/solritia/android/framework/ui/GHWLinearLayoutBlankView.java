/*
 * A blank View used as a weighted spacer in a LinearLayout; setWeight, which the four-argument
 * constructor also calls, replaces its layout params.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GHWLinearLayoutBlankView extends View {

	public GHWLinearLayoutBlankView(Context context) {
		super(context);
	}

	public GHWLinearLayoutBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GHWLinearLayoutBlankView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GHWLinearLayoutBlankView(Context context, int weightSum, int gravity) {
		super(context);
		setWeight(weightSum, gravity);
	}

	public void setWeight(int weightSum, int gravity) {

		int w = LinearLayout.LayoutParams.MATCH_PARENT;
		int h = LinearLayout.LayoutParams.MATCH_PARENT;
		// The gravity argument is compared with the LinearLayout orientation constants:
		// setWeight(1, HORIZONTAL) gives width 0, height match_parent and weight 1, and any other
		// value leaves both sides match_parent.
		if (gravity == LinearLayout.HORIZONTAL) {
			w = 0;
		}
		if (gravity == LinearLayout.VERTICAL) {
			h = 0;
		}

		this.setLayoutParams(new LinearLayout.LayoutParams(w, h, weightSum));
	}
}
