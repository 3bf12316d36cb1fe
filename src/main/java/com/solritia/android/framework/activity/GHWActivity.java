/*
 * Activity base whose back press finishes it with a closing animation: dismiss reads two animation
 * names from Configure, looks them up as anim resources in the configured package and overrides
 * the pending transition.
 */
package com.solritia.android.framework.activity;

import android.app.Activity;

import com.solritia.android.framework.Configure;

public class GHWActivity extends Activity {
	protected void dismiss(Boolean animated) {
		this.finish();
		
		// A null animated throws on unboxing. The override comes right after finish() so it
		// applies to this closing transition.
		if (animated) {
			Configure configure = Configure.instance();
			String packageName = configure.getString("package.name");
			String enterInAnimationName = configure.getString("fragment.anim.enter.in");
			String enterOutAnimationName = configure.getString("fragment.anim.enter.out");
			
			int enterInAnimationResId = getResources().getIdentifier(enterInAnimationName, "anim", packageName);
			int enterOutAnimationResId = getResources().getIdentifier(enterOutAnimationName, "anim", packageName);
			
			this.overridePendingTransition(enterInAnimationResId, enterOutAnimationResId);
		}
	}
	
	@Override
	public void onBackPressed() {
		this.dismiss(true);
	}
}
