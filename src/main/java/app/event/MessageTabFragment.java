/*
 * Hosts the three event tabs, global, promo and msg, in a FragmentTabHost built on the child
 * fragment manager, so each tab's fragment sees this one as its parent and reads its arguments. On
 * resume it sets up the toolbar. When its arguments carry a deep link, it switches to the tab for
 * the link's target, and that tab's fragment consumes the link after its data loads.
 */
package app.event;

import com.pridera.tw.R;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

public class MessageTabFragment extends Fragment {
	private BaseActivity host;
	private FragmentTabHost tabHost;
	private final String[] tabTitles = new String[] { "全館活動", "企劃活動", "訊息公告" };

	@SuppressLint("InflateParams")
	private TabSpec createTabIndicator(String tag, int titleRes) {

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View tabIndicator = layoutInflater.inflate(R.layout.custom_tab, null);
		TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
		title.setText(titleRes);
		title.setTextSize(14);
		title.setTypeface(title.getTypeface(), Typeface.BOLD);
		return tabHost.newTabSpec(tag).setIndicator(tabIndicator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		host = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		// Without a network no view is made and tabHost stays null, so onPause and onResume check
		// it before use.
		if (!UiUtils.isNetworkAvailable(host)) {
			DialogHelper.showToast(host);
			return null;
		}
		View rootView = inflater.inflate(R.layout.activity_tabs, container, false);
		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		// The tabs are created with the child fragment manager, which makes this fragment the
		// parent whose arguments the tab lists read for the deep link.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		tabHost.getTabWidget().setDividerDrawable(null);
		// The tag strings match the data types each tab passes to loadData on resume.
		TabSpec tabSpec = createTabIndicator("global", R.string.global);
		tabHost.addTab(tabSpec, GlobalMessageFragment.class, null);
		TabSpec tabSpec2 = createTabIndicator("promo", R.string.promo);
		tabHost.addTab(tabSpec2, PromoMessageFragment.class, null);
		TabSpec tabSpec3 = createTabIndicator("msg", R.string.message);
		tabHost.addTab(tabSpec3, EventMessageFragment.class, null);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (tabHost != null) {
			tabHost.setOnTabChangedListener(null);
		}
	}

	@Override
	public void onResume() {
		host.setLeftVisibility(View.INVISIBLE);
		host.setStatusBar(R.color.banner_font_color_darkgray);
		host.showToolbar();
		host.setTitleResource(R.string.event_title);
		super.onResume();

		if (tabHost != null) {
			Bundle args = getArguments();
			if (args != null) {
				LinkTarget link = args.getParcelable("BUNDLE_DPLINK");
				// If a tab fragment has already removed the link, the current tab stays as it is.
				if (link == null)
					return;
				// Targets 0, 1 and 2 pick the global, promo and msg tabs. Any other value leaves
				// the tab unchanged.
				switch (link.target) {
				case 0: {			
					tabHost.setCurrentTabByTag("global");
					break;
				}
				case 1: {
					tabHost.setCurrentTabByTag("promo");
					break;
				}
				case 2: {
					tabHost.setCurrentTabByTag("msg");
					break;
				}
				}
			}
		}
	}
}
