/*
 * Binds an event row: bindItemView finds the views and the image loader once. bindItem needs those
 * lookups done first and then fills the views from an EventDetailItem.
 */
package app.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridera.tw.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.ItemBinder;
import app.ui2.UiUtils;
import app.util.DialogUtil;

public class EventViewHolder extends ItemBinder {
    private ImageView imageView;
    private TextView titleView, dateView, detailView;
    private ImageLoader imageLoader;

    @Override
    public void bindItemView(View root) {
        imageView = root.findViewById(R.id.event_image);
        titleView = root.findViewById(R.id.event_title);
        dateView = root.findViewById(R.id.event_date);
        detailView = root.findViewById(R.id.event_detail);

        imageLoader = UiUtils.getImageLoader(root.getContext());
    }

    @Override
    public void bindItem(Context context, Object item) {
        // The cast throws if the item is not an EventDetailItem.
        EventDetailItem row = (EventDetailItem) item;
        titleView.setText(row.title);
        DialogUtil.formatDate(row.startTime / 1000L, "MM/dd");
        DialogUtil.formatDate(row.endTime / 1000L, "MM/dd");
        dateView.setText(row.dateText);
        detailView.setText(row.detail);
        // Resetting to the placeholder first keeps a reused row from showing the previous item's
        // image when the new thumbnailUrl is null or empty.
        imageView.setImageResource(R.drawable.news_placeholder);
        if (row.thumbnailUrl != null && !row.thumbnailUrl.isEmpty()) {
            imageLoader.displayImage(row.thumbnailUrl, imageView);
        }
    }
}
