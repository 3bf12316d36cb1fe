/*
 * Meal list page for one tab: a RecyclerView of FilterForm rows bound by MealViewHolder. A row
 * click logs the meal's price and opens the meal's detail in the parent HomeFragment. TabsFragment
 * calls setMeals when a list arrives, and the list and category are kept so that a view built
 * later uses them.
 */
package dining;

import com.pridera.tw.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.deeplink.HomeFragment;
import app.analytics.Analytics;
import app.ui.ItemAdapter;
import app.ui.ItemClickListener;
import app.ui.RecyclerViewFactory;

public class MealTab extends TabContent {
    private ArrayList<FilterForm> meals;
    private String category;

    private final HomeFragment parentFragment;
    private final MealItemListener clickListener;
    private ItemAdapter adapter;

    MealTab(HomeFragment parentFragment) {
        this.category = "";
        this.parentFragment = parentFragment;
        this.clickListener = new MealItemListener();
    }

    @Override
    View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // A new adapter is made on each createView over the current meals list, so data set
        // earlier through setMeals shows in the new view.
        adapter = new ItemAdapter(new MealViewHolder(), meals, R.layout.item_meal);
        View view = RecyclerViewFactory.createRecyclerView(context, inflater, parent, adapter, clickListener);
        parent.addView(view);
        return view;
    }

    public void setMeals(ArrayList<FilterForm> meals, String category) {
        this.meals = meals;
        this.category = category;

        // Before createView runs there is no adapter, so only the fields are updated.
        if (adapter != null) {
            adapter.setItems(meals);
            adapter.notifyDataSetChanged();
        }
    }

    private class MealItemListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the same list the adapter shows, because setMeals hands that list
            // to both.
            FilterForm meal = meals.get(position);
            Analytics.getInstance()
	            .logClick(meal.price);
            parentFragment.showMealDetail(meal, category);
        }
    }
}
