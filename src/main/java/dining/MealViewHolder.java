/*
 * Binds a FilterForm into a meal list row. bindItemView looks up the row's views once and gets the
 * image loader. bindItem then fills name, restaurant name, price, description, hours and phone,
 * and loads the list image. MealTab uses it with the item_meal layout.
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

public class MealViewHolder extends ItemBinder {
    private ImageLoader imageLoader;

    private ImageView image;
    private TextView nameView, categoryView, priceView, descriptionView, hoursView, phoneView;

    @Override
    public void bindItemView(View itemView) {
        imageLoader = UiUtils.getImageLoader(itemView.getContext());

        image = itemView.findViewById(R.id.image);
        nameView = itemView.findViewById(R.id.name);
        categoryView = itemView.findViewById(R.id.category);
        priceView = itemView.findViewById(R.id.price);
        descriptionView = itemView.findViewById(R.id.description);
        hoursView = itemView.findViewById(R.id.hours);
        phoneView = itemView.findViewById(R.id.phone);
    }

    @Override
    public void bindItem(Context context, Object item) {
        FilterForm meal = (FilterForm) item;
        nameView.setText(meal.name);
        categoryView.setText(meal.restaurantName);
        priceView.setText(meal.price);
        descriptionView.setText(meal.description);
        hoursView.setText(meal.hours);
        phoneView.setText(meal.phone);

        // The fixed drawable is set first, so a reused row whose meal has no image URL does not
        // keep the previous meal's picture.
        image.setImageResource(R.drawable.item_active);
        String url = meal.listImageUrl;
        if (url != null && !url.isEmpty()) {
            imageLoader.displayImage(meal.listImageUrl, image);
        }
    }
}
