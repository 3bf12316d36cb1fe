/*
 * Binds a meal into a row of the restaurant detail's meal list, which shows no name or
 * description. bindItemView caches the row's views and the image loader once, and bindItem fills
 * the text and loads the list image.
 */
package dining;

import com.pridera.tw.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.ItemBinder;
import app.ui2.UiUtils;

/**
 * Binds a FilterForm into the item_meal_noimage row: price, hours, phone and list image.
 */
public class RestaurantViewHolder extends ItemBinder {
    private ImageLoader imageLoader;

    private ImageView image;
    private TextView priceView, hoursView, phoneView;

    @Override
    public void bindItemView(View itemView) {
        imageLoader = UiUtils.getImageLoader(itemView.getContext());

        image = itemView.findViewById(R.id.image);
        priceView = itemView.findViewById(R.id.price);
        hoursView = itemView.findViewById(R.id.hours);
        phoneView = itemView.findViewById(R.id.phone);
    }

    @Override
    public void bindItem(Context context, Object item) {
        FilterForm meal = (FilterForm) item;
        priceView.setText(meal.price);
        hoursView.setText(meal.hours);
        phoneView.setText(meal.phone);

        // The default drawable is set first, so a reused row for a meal without an image URL does
        // not show the previous meal's image.
        image.setImageResource(R.drawable.item_default_image);
        String url = meal.listImageUrl;
        if (url != null && !url.isEmpty()) {
            imageLoader.displayImage(meal.listImageUrl, image);
        }
    }
}
