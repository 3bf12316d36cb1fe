/*
 * Shows the message tab. loadData requests the notice list, the handler routes the reply to
 * handleData or handleError, and handleData saves the messages to the local event store on a
 * background thread and shows what the store returns, so each row carries its stored read flag. A
 * pending deep link with target 2 opens the pager at the linked message. Tapping a row marks it
 * read and opens the pager without a reload on return.
 */
package app.event;

import com.pridera.tw.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import app.api.NoticeListRequest;
import app.callback2.ApiCallback;
import app.callback2.Listener.Payload;
import app.network.MetroApiRequest;
import app.network.EventDbHelper;
import network.CallbackHandler;
import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.ItemClickListener;
import app.ui2.UiUtils;

public class EventMessageFragment extends BaseListFragment {

	private class EventItemClickListener implements ItemClickListener {

		@Override
		public void onItemClick(View view, int position) {			
			// The row is marked read in memory first, so the list shows it as opened, and then the
			// flag is written to the store. Rows that are already read skip the write.
			final MessageItem item = (MessageItem) items.get(position);
			if (!item.read) {
				item.read = true;
				final EventDbHelper store = new EventDbHelper(activity);
				store.markEventAsRead(item.messageId);
			}
			homeFragment.showMessagePages(items, position);
			// Returning from the pager then skips one reload in onResume, so the list and its read
			// marks stay as they are.
			setLoadOnResume(false);
		}
	}

	/**
	 * The handler is created with the fragment, so it runs on the looper of the thread that built
	 * it. Its two cases match the success and error codes given to CallbackHandler in loadData,
	 * and any other what value only hides the progress dialog.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2131296797:
				@SuppressWarnings("unchecked")
				final ArrayList<MessageItem> messages = (ArrayList<MessageItem>) msg.obj;
				handleData(messages);
				break;
			case 2131296796:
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
		// An error with code 310603 only hides the progress dialog and shows nothing. Every other
		// error goes to showFormattedMessageAndFinish.
		if (error.code.equals(String.valueOf(310603))) {
			return;
		}
		UiUtils.showFormattedMessageAndFinish(activity, false, error.message, error.code);
	}

	private void handleData(final ArrayList<MessageItem> messages) {
		try {
			if (messages != null && !messages.isEmpty()) {
				Bundle args = getParentFragment().getArguments();
				if (args != null) {
					LinkTarget link = args.getParcelable("BUNDLE_DPLINK");
					if (link != null && link.target == 2) {
						// The link is removed from the parent's arguments so it opens the pager
						// once, not on every reload.
						args.remove("BUNDLE_DPLINK");
						if (link.targetId != null) {
							// When no id matches, the pager opens at the first message. With ids
							// a, b and c, a target of b opens the pager at 1, and a target of z
							// opens it at 0.
							int selectedPos = 0;
							for (int i = 0; i < messages.size(); i++) {
								MessageItem message = messages.get(i);
								if (message.messageId.equals(link.targetId)) {
									selectedPos = i;
									break;
								}
							}
							homeFragment.showMessagePages(messages, selectedPos);
						}
					}
				}
				// store the messages and show them with their read status from the database
				new Thread() {
					@Override
					public void run() {
						// The save and the read-back run off the UI thread. The results are handed
						// back through runOnUiThread because setItems touches the adapter. The
						// catch below covers only the work done on the calling thread.
						EventDbHelper eventDbHelper = new EventDbHelper(activity);
						eventDbHelper.setTarget("EventMessage", EventDbHelper.EVENT_COLUMNS);
						eventDbHelper.open();
						eventDbHelper.saveEventMessages(messages);

						final ArrayList<MessageItem> dbResult = eventDbHelper.getEventMessages();
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setItems(dbResult);
								activity.hideProgressDialog();	
							}
							
						});
					}
				}.start();
			} else {
				// A null or empty reply leaves the current items on screen and only hides the
				// progress dialog.
				activity.hideProgressDialog();
			}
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
		// The two codes passed here are the what values the handler switches on.
		CallbackHandler callbackHandler = new CallbackHandler(messageHandler, 2131296797, 2131296796);
		ApiCallback request = new NoticeListRequest(activity, callbackHandler);
		MetroApiRequest.getEventList(activity, request, dataType).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		holderFactory = new MessageViewHolder();
		clickListener = new EventItemClickListener();
		layoutResId = R.layout.event_message_pager_item;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume unless a row click cleared the flag. The flag is set
		// again afterwards, so only one resume is skipped.
		if (getLoadOnResume()) {
			loadData("msg");
		}
		setLoadOnResume(true);
	}
}
