/*
 * Pages through messages one at a time and keeps their read flags current. Each page shown,
 * whether on resume or after a swipe, is marked read in memory and in the event store. The store
 * is opened in onResume and closed in onPause, so writes happen only while the fragment is
 * resumed.
 */
package app.event;

import com.pridera.tw.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.network.EventDbHelper;
import app.util.AppLogger;
import app.promo.PagerFragment;

public class MessagePagerFragment extends PagerFragment {

	private EventDbHelper readStatusStore;
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int pos) {
			previewDescription(pos);
			markRead(pos);
		}
	}

	private void markRead(int pos) {
		// Outside the resumed window the store is null, so the selection is only logged and the
		// message keeps its unread flag.
		if (readStatusStore != null) {
			MessageItem message = (MessageItem) items.get(pos);
			if (!message.read) {
				message.read = true;
				readStatusStore.markEventAsRead(message.messageId);
			}
		} else {
			AppLogger.log("Can't save the read status of EventMessageObject");
		}
	}

	private void previewDescription(int pos) {
		MessageItem message = (MessageItem) items.get(pos);
		int previewCount = 10;
		String description = message.description;
		if (description.length() > previewCount) {
			description.substring(0, previewCount);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageAdapter adapter = new MessageAdapter(getPageHost());
		adapter.setItems(items);
		this.adapter = adapter;
		layoutId = R.layout.promo_pager;
		backgroundRes = R.drawable.news_bg;
		host.setTitleResource(R.string.message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The listener is registered after super builds the pager. Each swipe to a new page marks
		// that message read.
		viewPager.addOnPageChangeListener(new PageChangeListener());

		if (items != null) {
			previewDescription(currentPage);
		}

		return view;
	}

	@Override
	public void onPause() {
		if (readStatusStore != null) {
			readStatusStore.close();
			readStatusStore = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		getPageHost().setLeftVisibility(View.VISIBLE);
		getPageHost().setStatusBar(R.color.banner_font_color_darkgray);
		// The store is opened before markRead runs, so the page shown on resume is recorded rather
		// than only logged.
		readStatusStore = new EventDbHelper(host.getApplicationContext());
		readStatusStore.open();
		markRead(currentPage);
		super.onResume();
	}
}
