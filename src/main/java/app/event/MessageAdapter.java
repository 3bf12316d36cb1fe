/*
 * Pager adapter for the message pages. Each page inflates event_message_item, adds it to the
 * pager's container and fills its title and content from the MessageItem at that position. The
 * view itself is returned as the page key.
 */
package app.event;

import com.pridera.tw.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.promo.ListPagerAdapter;

public class MessageAdapter extends ListPagerAdapter {

	public MessageAdapter(Context context) {
		super(context);
	}
	
	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.event_message_item, parent, false);
		parent.addView(view);
		MessageItem item = (MessageItem) getItem(position);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView contentView = (TextView) view.findViewById(R.id.content);
		titleView.setText(item.title);
		contentView.setText(item.description);
		return view;
	}
	
}
