/*
 * Base for the event tab lists. It holds the list's items and a RecyclerView adapter, built from
 * the row binder, click listener and row layout that a subclass sets in its own onCreate. setItems
 * swaps in data after a load, and the loadOnResume flag lets a subclass skip one reload on its
 * next resume.
 */
package app.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.deeplink.HomeFragment;
import app.ui.BaseActivity;
import app.ui.ItemAdapter;
import app.ui.ItemBinder;
import app.ui.ItemClickListener;
import app.ui.RecyclerViewFactory;

import java.util.ArrayList;

public class BaseListFragment extends Fragment {

	protected BaseActivity activity;

	protected ArrayList<? extends Object> items;

	protected ItemAdapter adapter;

	protected ItemBinder holderFactory;

	protected ItemClickListener clickListener;

	protected int layoutResId;

	protected HomeFragment homeFragment;

	private boolean loadOnResume = true;

	public boolean getLoadOnResume() {
		return loadOnResume;
	}

	public void setItems(ArrayList<? extends Object> items) {
		this.items = items;
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	public void setLoadOnResume(boolean loadOnResume) {
		this.loadOnResume = loadOnResume;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) this.getActivity();
		// The grandparent fragment is cast to HomeFragment, so this list must be a child of a
		// fragment that is itself a child of a HomeFragment. MessageTabFragment hosts these tabs
		// through its child fragment manager.
		homeFragment = (HomeFragment) this.getParentFragment().getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a first create, items is still null here. setItems fills the adapter later and needs
		// this adapter to exist, so it may only be called after onCreateView.
		adapter = new ItemAdapter(holderFactory, items, layoutResId);
		return RecyclerViewFactory.createRecyclerView(activity, inflater, container, adapter, clickListener);
	}

}
