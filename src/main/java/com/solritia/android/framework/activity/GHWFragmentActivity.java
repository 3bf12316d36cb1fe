/*
 * Hosts a stack of GHWFragment screens in one full-screen vertical LinearLayout that onCreate
 * creates with the id layoutId. Every add replaces the fragment in that container and records a
 * back stack entry named by the fragment's tag or class name. onCreate also resolves the four
 * animation ids from Configure names, so fragments should be added only after onCreate has run.
 * The pop methods and onBackPressed keep the first back stack entry, and back finishes the
 * activity instead of removing it.
 */
package com.solritia.android.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solritia.android.framework.Configure;
import com.solritia.android.framework.ui.GHWButton;
import com.solritia.android.framework.ui.GHWFragment;
import com.solritia.android.framework.ui.GHWFragmentBar;

public abstract class GHWFragmentActivity extends FragmentActivity {
	/**
	 * Fixed view ids. layoutId goes to the container built in onCreate, while fragmentBarId and
	 * identify are only looked up, by the fragment bar accessors and the back stack listener.
	 */
	private static final int layoutId = 54661684;
	private static final int fragmentBarId = 70391143;
	private static final int identify = 312021556;
	
	/**
	 * These stay -1 until onCreate, and getIdentifier gives 0 for a name it cannot find.
	 */
	private int enterInAnimationResId = -1;
	private int enterOutAnimationResId = -1;
	private int popInAnimationResId = -1;
	private int popOutAnimationResId = -1;
	
	/**
	 * addToBackStack only chooses whether custom animations are set. addToBackStack(name) runs on every call.
	 */
	private GHWFragmentActivity addFragment(GHWFragment fragment, Boolean addToBackStack, Boolean hidesBackButton) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		
		if (addToBackStack) {
			transaction.setCustomAnimations(enterInAnimationResId, enterOutAnimationResId, 
					popInAnimationResId, popOutAnimationResId);
		}
		
		// Example: an untagged fragment of class HomeFragment gets the name "HomeFragment", used
		// both as the container tag and as the back stack entry name.
		String name = (fragment.getTag() == null) ? fragment.getClass().getSimpleName() : fragment.getTag();
		// remove(fragment) runs only when a fragment is already found under this name and this instance
		// is added.
		if (manager.findFragmentByTag(name) != null && fragment.isAdded()) {
			transaction.remove(fragment);
		}
		
		fragment.hidesBackButton = hidesBackButton;
		
		transaction.replace(layoutId, fragment, name).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(name);
		// The transaction runs asynchronously, so the fragment is not yet in the container when
		// this returns. It also does not throw after the activity state has been saved.
		transaction.commitAllowingStateLoss();
		
		return this;
	}
	
	protected void onCreate(Bundle savedInstanceState) { 	
		super.onCreate(savedInstanceState);

		Configure configure = Configure.instance();
		String packageName = configure.getString("package.name");
		String enterInAnimationName = configure.getString("fragment.anim.enter.in");
		String enterOutAnimationName = configure.getString("fragment.anim.enter.out");
		String popInAnimationName = configure.getString("fragment.anim.pop.in");
		String popOutAnimationName = configure.getString("fragment.anim.pop.out");
		
		enterInAnimationResId = getResources().getIdentifier(enterInAnimationName, "anim", packageName);
		enterOutAnimationResId = getResources().getIdentifier(enterOutAnimationName, "anim", packageName);
		popInAnimationResId = getResources().getIdentifier(popInAnimationName, "anim", packageName);
		popOutAnimationResId = getResources().getIdentifier(popOutAnimationName, "anim", packageName);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setId(layoutId);
		
		this.setContentView(layout);
		
		// listener is a field initialiser, so it is already set when onCreate registers it.
		getSupportFragmentManager().addOnBackStackChangedListener(listener);
	}
	
	private FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
		public void onBackStackChanged() {
			Fragment fragment = getSupportFragmentManager().findFragmentById(identify);
			boolean visible = (fragment instanceof GHWFragment);
		}
	};
	
	public GHWFragmentBar getFragmentBar() {
		return (GHWFragmentBar)findViewById(fragmentBarId);
	}
	
	/**
	 * Both root methods add with no custom animations and the back button hidden. The root still
	 * becomes the first back stack entry that popFragment and onBackPressed keep, and only this
	 * method returns this for chaining.
	 */
	public GHWFragmentActivity initWithRootFragment(GHWFragment fragment) {		
		return addFragment(fragment, false, true);
	}
	
	public void setRootFragment(GHWFragment fragment) {
		this.addFragment(fragment, false, true);
	}
	
	public void pushFragment(GHWFragment fragment, Boolean addToBackStack) {
		this.addFragment(fragment, addToBackStack, false);
	}
	
	public void popFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// Does nothing when getBackStackEntryCount() is 1 or less, so the root entry stays.
		if (manager.getBackStackEntryCount() > 1) {
			manager.popBackStack();
		}
	}
	
	/**
	 * startActivity runs first so the override applies to the transition it starts. Inside a
	 * parent activity the override is made on the parent.
	 */
	public void presentModalActivity(Class<?> activityClass, Bundle bundle, boolean animated) {
		Intent intent = new Intent();
		intent.setClass(this, activityClass);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		this.startActivity(intent);
		
		if (animated) {
			Activity activity = getParent() != null ? getParent() : this;
			activity.overridePendingTransition(enterInAnimationResId, enterOutAnimationResId);
		}
	}
	
	public void popFragmentToRoot() {
		FragmentManager manager = this.getSupportFragmentManager();
		// The bound calls getBackStackEntryCount() again on every pass while index grows.
		for (int index = 0; index < manager.getBackStackEntryCount() - 1; index++) {
			// popBackStack is asynchronous, so the count does not drop while looping. Example: 4
			// entries give index 0, 1 and 2, which is three pops, leaving the root.
			manager.popBackStack();
		}
	}
	
	/**
	 * counts is read once. Example: counts 5, index 2 gives two popBackStack() calls, at pos 0 and 1, then a
	 * break. An index of 0 or counts or more gives counts-1 calls.
	 */
	public void popFragmentToIndex(int index) {
		FragmentManager manager = this.getSupportFragmentManager();
		int counts = manager.getBackStackEntryCount();
		for (int pos = 0; pos < counts - 1; pos++) {
			// index counts from the bottom of the stack, and the loop stops once the entry about
			// to be popped is at position index.
			if (index == (counts - 1 - pos)) {
				break;
			}
			manager.popBackStack();
		}
	}
	
	/**
	 * Runs detach then attach on the fragment found in layoutId, inside one transaction.
	 */
	public void reloadCurrentFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		// The fragment instance is kept, but its view hierarchy is destroyed and created again.
		Fragment fragment = manager.findFragmentById(layoutId);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.detach(fragment);
		transaction.attach(fragment);
		transaction.commitAllowingStateLoss();
	}
	
	public void setFragmentTitle(String title) {
		// If no view has fragmentBarId, getFragmentBar returns null and these bar calls throw.
		this.getFragmentBar().getTitleTextView().setText(title);
	}
	
	public GHWButton getFragmentLeftButton() {
		return this.getFragmentBar().getLeftButton();
	}
	
	public GHWButton getFragmentRightButton() {
		return this.getFragmentBar().getRightButton();
	}
	
	public void setFragmentBarBackground(int resId) {
		this.findViewById(fragmentBarId).setBackgroundResource(resId);
	}
	
	@Override
	public void onBackPressed() {	
		// With getBackStackEntryCount() at 1 or less the activity finishes instead of calling super.
		if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
			// super pops the top back stack entry.
			super.onBackPressed();
		} else {
			this.finish();
		}
	}
}
