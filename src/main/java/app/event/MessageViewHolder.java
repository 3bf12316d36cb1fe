/*
 * Binds one MessageItem into a list row. bindItemView looks up the icon, title and content views,
 * and bindItem then fills them, so bindItemView must run first for each row.
 */
package app.event;

import com.pridera.tw.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ItemBinder;

public class MessageViewHolder extends ItemBinder {

	private TextView titleView;
	private TextView contentView;
	private ImageView imageView;

	@Override
	public void bindItem(Context context, Object item) {
		final MessageItem message = (MessageItem) item;
		// Read messages get the opened mark and unread ones the plain mark, so a row reflects the
		// flag set by a click or by the pager.
		if (message.read) {
			imageView.setImageResource(R.drawable.icon_mark_opened);
		} else {
			imageView.setImageResource(R.drawable.icon_mark);
		}
		titleView.setText(message.title);
		contentView.setText(message.description);
	}

	@Override
	public void bindItemView(View view) {
		imageView = (ImageView) view.findViewById(R.id.icon);
		titleView = (TextView) view.findViewById(R.id.title);
		contentView = (TextView) view.findViewById(R.id.content);
	}
}
