/*
 * Caches the icon, time and title views of one list row in bindItemView, then fills them from a
 * NotificationItem in bindItem. bindItemView must run first, or the fields are still null. The
 * icon shows the read or unread drawable according to isRead.
 */
package app.notification;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ItemBinder;

import com.pridera.tw.R;

public class NotificationViewHolder extends ItemBinder {
    private ImageView statusIcon;
    private TextView timeView;
    private TextView titleView;


    @Override
    public void bindItemView(View view) {
        statusIcon = (ImageView) view.findViewById(R.id.notification_status_icon);
        timeView = (TextView) view.findViewById(R.id.notification_time);
        titleView = (TextView) view.findViewById(R.id.notification_title);
    }

    @Override
    public void bindItem(Context context, Object data) {
        NotificationItem item = (NotificationItem)data;
        // Both branches set an image, so a recycled row never keeps the previous item's icon.
        if (item.isRead){
            statusIcon.setImageResource(R.drawable.notifications_button_read);
        }else{
            statusIcon.setImageResource(R.drawable.notifications_button_unread);
        }

        timeView.setText(item.time);
        titleView.setText(item.title);
    }
}
