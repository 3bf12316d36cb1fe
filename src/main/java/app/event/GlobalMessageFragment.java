/*
 * Shows the global events tab. loadData asks for the event list with data type global, the handler
 * routes the reply to handleData or handleError, and handleData keeps only events of type 1 and
 * shows them. A pending deep link with target 0 opens the linked event once the data arrives.
 * Tapping a row opens the event pages at that row. Both paths pass 0 as the last argument and both
 * skip the next reload.
 */
package app.event;

import com.pridera.tw.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import app.api.EventDetailListRequest;
import app.api.EventListRequest;
import app.callback2.ApiCallback;
import app.callback2.Listener.Payload;
import app.network.MetroApiRequest;
import network.CallbackHandler;
import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.ItemClickListener;
import app.ui2.UiUtils;

public class GlobalMessageFragment extends BaseListFragment {

	private class GlobalItemClickListener implements ItemClickListener {

		@Override
		public void onItemClick(View view, int position) {
			homeFragment.showEventPages(items, position, 0);
			setLoadOnResume(false);
		}
	}

	/**
	 * The handler runs on the looper of the thread that created the fragment. Its cases match the
	 * codes given to CallbackHandler in loadData, and any other what value only hides the progress
	 * dialog.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2131296798:
				@SuppressWarnings("unchecked")
				ArrayList<EventDetailItem> messages = (ArrayList<EventDetailItem>) msg.obj;
				handleData(messages);
				break;
			case 2131296795:
				Payload error = (Payload) msg.obj;
				handleError(error);
				break;
			default:
				activity.hideProgressDialog();
			}

		}
	};

	private void handleError(Payload error) {
		activity.hideProgressDialog();
		// Code 310603 is dropped after the progress dialog is hidden. Other errors go to
		// showFormattedMessageAndFinish.
		if (error.code.equals(String.valueOf(310603))) {
			return;
		}

		UiUtils.showFormattedMessageAndFinish(activity, false, error.message, error.code);
	}

	private void handleData(final ArrayList<EventDetailItem> messages) {
		try {
			if (messages != null && !messages.isEmpty()) {
				// this tab only lists events of type 1
				ArrayList<EventDetailItem> filterResult = new ArrayList<EventDetailItem>();
				for (EventDetailItem message : messages) {
					if (1 == message.type) {
						filterResult.add(message);
					}
				}
				// The items are set before the deep link check, so the list is filled even when
				// the linked event is opened. A reply with no type 1 events shows an empty list.
				setItems(filterResult);
				Bundle args = getParentFragment().getArguments();
				if (args != null) {
					LinkTarget link = args.getParcelable("BUNDLE_DPLINK");
					if (link != null && link.target == 0) {
						// Removing the link from the parent's arguments makes it act only once.
						args.remove("BUNDLE_DPLINK");
						if (link.targetId != null) {
							// Clearing the flag stops the coming resume from reloading the list
							// after the event pages close.
							setLoadOnResume(false);
							homeFragment.showEventById(filterResult, link.targetId, 0);
						}
					}
				}
			}
			// This line is also reached for null or empty replies, so the progress dialog is
			// hidden on every path that throws no exception.
			activity.hideProgressDialog();
		} catch (Exception e) {
			Log.e("Robin", "Get data error reason = " + e);
			activity.hideProgressDialog();
		}
	}

	public void loadData(String dataType) {
		if (!UiUtils.isNetworkAvailable(activity)) {
			DialogHelper.showToast(activity);
			return;
		}
		activity.showProgress();
		CallbackHandler callbackHandler = new CallbackHandler(messageHandler, 2131296798, 2131296795);
		ApiCallback eventListRequest = new EventListRequest(activity, callbackHandler);
		EventDetailListRequest eventDetailListRequest = new EventDetailListRequest(activity, callbackHandler);
		ApiCallback request;
		// onResume passes the literal global, which does not match promo, so the detail list
		// request is used.
		if ("promo" == dataType) {
			request = eventListRequest;
		} else {
			request = eventDetailListRequest;
		}
		MetroApiRequest.getEventList(activity, request, dataType).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		holderFactory = new EventViewHolder();
		clickListener = new GlobalItemClickListener();
		layoutResId = R.layout.event_pager_item;
		activity.setTitleResource(R.string.global);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getLoadOnResume()) {
			loadData("global");
		}
		setLoadOnResume(true);
	}
}
