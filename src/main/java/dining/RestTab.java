/*
 * A tab whose view is a RecyclerView of Restaurant rows. setRestaurants stores the list and
 * category and, once createView has built the adapter, pushes the list into it. Tapping a row
 * passes that restaurant and the stored category to the HomeFragment's showRestaurantDetail.
 */
package dining;

import com.pridera.tw.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.deeplink.HomeFragment;
import app.ui.ItemAdapter;
import app.ui.ItemBinder;
import app.ui.ItemClickListener;
import app.ui.RecyclerViewFactory;
import app.ui2.UiUtils;

/**
 * Tab content listing the restaurants of one category. A click opens the restaurant under this
 * tab's category.
 */
public class RestTab extends TabContent {
    /**
     * This stays null until setRestaurants runs. The click listener indexes it, and setRestaurants
     * keeps it in step with the adapter's items.
     */
    private ArrayList<Restaurant> restaurants;
    private String category;

    private final HomeFragment parentFragment;
    private final RestaurantItemListener clickListener;
    private ItemAdapter adapter;

    RestTab(HomeFragment parentFragment) {
        // The category starts as an empty string rather than null.
        this.category = "";
        this.parentFragment = parentFragment;
        this.clickListener = new RestaurantItemListener();
    }

    @Override
    View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // The adapter takes whatever list is stored at this moment, which is null if
        // setRestaurants has not run yet.
        adapter = new ItemAdapter(new RestaurantRowBinder(), restaurants, R.layout.item_restaurant);
        View view = RecyclerViewFactory.createRecyclerView(context, inflater, parent, adapter, clickListener);
        // The view is added to the parent here as well as returned.
        parent.addView(view);
        return view;
    }

    /**
     * Before createView runs, the list is only stored and is picked up when the adapter is built.
     */
    public void setRestaurants(ArrayList<Restaurant> restaurants, String category) {
        this.restaurants = restaurants;
        this.category = category;

        if (adapter != null) {
            // setItems swaps in the same list that RestaurantItemListener reads, so click
            // positions keep matching the rows shown.
            adapter.setItems(restaurants);
            adapter.notifyDataSetChanged();
        }
    }

    private class RestaurantItemListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter position indexes the stored list, which matches the adapter's items.
            Restaurant restaurant = restaurants.get(position);
            parentFragment.showRestaurantDetail(restaurant, category);
        }
    }

    /**
     * Binds one Restaurant into a row: list image, name, category and phone.
     */
    private static class RestaurantRowBinder extends ItemBinder {
        private ImageView image;
        private TextView nameView, categoryView, phoneView;

        @Override
        public void bindItemView(View itemView) {
            image = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            categoryView = itemView.findViewById(R.id.category);
            phoneView = itemView.findViewById(R.id.phone);
        }

        @Override
        public void bindItem(Context context, Object item) {
            Restaurant restaurant = (Restaurant) item;
            nameView.setText(restaurant.name);
            categoryView.setText(restaurant.category);
            phoneView.setText(restaurant.phone);

            // The placeholder is set first, so a recycled row does not keep the previous
            // restaurant's image while loading or when the URL is null or empty.
            image.setImageResource(R.drawable.item_active);
            String url = restaurant.listImageUrl;
            if (url != null && !url.isEmpty()) {
                UiUtils.getImageLoader(context).displayImage(url, image);
            }
        }
    }
}
