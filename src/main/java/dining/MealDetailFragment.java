/*
 * Shows one meal: a pager of its images that flips on its own, a page indicator, its logo, name,
 * price, hours, a summary line, location and details, and a button that opens its link. The caller
 * must pass the meal and category through setMeal before the view is built, because onCreateView
 * reads meal without a null check. MealPageListener records the selected page in currentPage and
 * moves the indicator spacer, and setupIndicator applies that page again when the view is rebuilt.
 * onResume starts the pager's auto-flip and sets the host's title to category, and onPause stops
 * the flip.
 */
package dining;

import com.pridera.tw.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import tw.evsaria.ui.WrapContentViewPager;

import app.promo.ImagePagerAdapter;
import app.promo.IntentHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

public class MealDetailFragment extends Fragment {
    private BaseActivity host;
    private ImagePagerAdapter adapter;
    private WrapContentViewPager viewPager;
    private MealPageListener pageListener;
    private FilterForm meal;
    private LinearLayout indicatorContainer;
    private Space indicatorSpacer;
    private String category = "";
    /**
     * Index of the last selected image page. It lives in the fragment rather than the view, so a
     * rebuilt view places the indicator spacer at this page.
     */
    private int currentPage = 0;

    /**
     * Positions the indicator by layout weight: the container's weight sum is the image count and
     * the spacer's weight is the page index. For example, 5 images on page 2 give the spacer 2 of
     * 5 weight units. With one image or none, the container is made INVISIBLE, which hides it but
     * keeps its space.
     */
    private void setupIndicator(LinearLayout container, String[] array, int position) {
        if (array == null || array.length <= 1) {
            container.setVisibility(View.INVISIBLE);
        
        } else {
            container.setWeightSum(array.length);
            container.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) indicatorSpacer.getLayoutParams();
            layoutParams.weight = position;
            indicatorSpacer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must be called before the view is created, since onCreateView reads meal directly. category
     * becomes the toolbar title in onResume.
     */
    public void setMeal(FilterForm meal, String category) {
        this.meal = meal;
	    this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The cast requires the fragment to sit in a BaseActivity, which sets up the toolbar in
	    // onResume and opens the link.
	    host = (BaseActivity) getActivity();
        pageListener = new MealPageListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_meal_detail_, container, false);
	    // The adapter is built once per fragment and reused when the view is rebuilt, so the URLs
	    // are set only the first time. With no images, no URLs are set and only the placeholder
	    // setup applies.
	    if (adapter == null) {
	        adapter = new ImagePagerAdapter();
		    adapter.setPlaceholderResId(R.drawable.ad_default_image);
		    adapter.enablePlaceholder();
            if (meal.images != null && meal.images.length > 0) {
                Log.e("MDF", "mMealObj.imgUrlArray:" + Arrays.toString(meal.images));
                adapter.setUrls(meal.images);
            }
	    }
        viewPager = rootView.findViewById(R.id.viewpager);
	    viewPager.setAutoFlipPeriodTime(3);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageListener);
	    indicatorSpacer = rootView.findViewById(R.id.spacer);
	    indicatorContainer = rootView.findViewById(R.id.indicator_container);
	    setupIndicator(indicatorContainer, meal.images, currentPage);
        // The logo is loaded only when a URL is given; otherwise the view keeps what the layout
        // sets.
        if (meal.logo != null) {
	        ImageLoader loader = UiUtils.getImageLoader(getContext());
            ImageView logoView = rootView.findViewById(R.id.logo);
            loader.displayImage(meal.logo, logoView);
        }
	    TextView nameView = rootView.findViewById(R.id.name);
        nameView.setText(meal.name);
        TextView priceView = rootView.findViewById(R.id.price);
        priceView.setText(meal.price);
        TextView hoursView = rootView.findViewById(R.id.hours);
        hoursView.setText(meal.hours);
	    // Builds "restaurant name | description", plus " | phone" when phone is non-empty. Example:
	    // "Deli", "Set" and "123" give "Deli | Set | 123", and an empty phone gives "Deli |
	    // Set".
	    StringBuilder builder = new StringBuilder();
	    builder.append(meal.restaurantName);
	    builder.append(" | ");
	    builder.append(meal.description);
	    if (meal.phone != null && !meal.phone.isEmpty()) {
			builder.append(" | ");
			builder.append(meal.phone);
		}
	    TextView summaryView = rootView.findViewById(R.id.summary);
	    summaryView.setText(builder);
	    TextView locationView = rootView.findViewById(R.id.location);
	    locationView.setText(meal.restaurantLocation);
	    TextView detailView = rootView.findViewById(R.id.detail);
	    detailView.setText(meal.info);
        // Only this button gets MealButtonListener, and its switch acts on right_btn alone.
        TextView linkBtn = rootView.findViewById(R.id.right_btn);
        linkBtn.setOnClickListener(new MealButtonListener());
        return rootView;
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(View.VISIBLE);
        host.setStatusBar(R.color.app_primary_dark);
        host.setTitleText(category);
	    // Flipping runs only between onResume and onPause, so a paused fragment's pager stops
	    // changing pages.
	    if (viewPager != null) {
		    viewPager.startAutoFlip();
	    }
        super.onResume();
    }

    @Override
    public void onPause() {
	    if (viewPager != null) {
		    viewPager.stopAutoFlip();
	    }
        super.onPause();
    }

    private class MealPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page is saved so that a rebuilt view can restore the indicator, and the spacer
            // weight moves the indicator the same way setupIndicator does.
            currentPage = position;
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) indicatorSpacer.getLayoutParams();
            layoutParams.weight = position;
            indicatorSpacer.setLayoutParams(layoutParams);
        }
    }

    private class MealButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_btn:
                    // linkUrl is passed on unchecked.
                    IntentHelper.openUrl(host, meal.linkUrl);
                    break;
            }
        }
    }
}
