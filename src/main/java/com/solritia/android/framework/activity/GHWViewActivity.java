/*
 * Plain helper, not an Activity, that inflates a layout resource into a container for a given
 * Activity and offers lifecycle hooks to subclasses. setLayoutResourceId must come before
 * attachToView. The first attachToView inflates the layout, appends it as the container's last
 * child and calls viewDidLoad, and any later call does nothing.
 */
package com.solritia.android.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class GHWViewActivity {
	private int layoutResId = 0;
	private ViewGroup view = null;
	private Activity activity = null;
	
	public Object datas = null;
	
	protected void viewDidLoad(ViewGroup viewGroup) {
		
	}
	
	protected void viewWillAppear(ViewGroup viewGroup) {
		
	}
	
	protected void viewDidAppear(ViewGroup viewGroup) {
		
	}
	
	public Context getContext() {
		return this.activity;
	}
	
	public Activity getActivity() {
		return this.activity;
	}
	
	public GHWViewActivity(Activity act) {
		activity = act;
	}
	
	public void attachToView(ViewGroup container) {
		if (view == null) {
			// With attachToRoot false the inflated view itself is returned, using the container's
			// layout params, and addView then attaches it.
			view = (ViewGroup)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(layoutResId, container, false);
			container.addView(view, container.getChildCount());
			viewDidLoad(view);
		}
	}
	
	public GHWViewActivity setLayoutResourceId(int layoutResID) {
		layoutResId = layoutResID;
		
		return this;
	}
	
	public ViewGroup getView() {
		return this.view;
	}
}
