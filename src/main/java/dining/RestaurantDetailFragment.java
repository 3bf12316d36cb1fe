/*
 * Shows one restaurant: an auto-flipping image pager with a page indicator, its logo and text
 * fields, a business-hours line built entry by entry, a favorite toggle, call and link buttons,
 * and a list of its meals. setRestaurant must run before the view is built, because it supplies
 * the restaurant, its meals and the two listeners that onCreateView attaches. Clicking a meal row
 * asks the parent HomeFragment to show that meal under the same category. onResume starts the
 * pager's auto-flip and sets the title, and onPause stops it.
 */
package dining;

import com.pridera.tw.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

import tw.evsaria.ui.WrapContentViewPager;

import app.promo.DialogHelper;
import app.promo.ImagePagerAdapter;
import app.promo.IntentHelper;
import app.deeplink.HomeFragment;
import app.ui.BaseActivity;
import app.ui.ItemAdapter;
import app.ui.ItemClickListener;
import app.ui.RecyclerViewFactory;
import app.ui2.UiUtils;

public class RestaurantDetailFragment extends Fragment {
	private BaseActivity host;
    private ImagePagerAdapter imageAdapter;
    private ImageView favoriteIcon;
    private TextView favoriteLabel;
    private Restaurant restaurant;
    private ArrayList<FilterForm> meals;
    private MealItemListener itemListener;
    private RestaurantButtonListener clickListener;
    private WrapContentViewPager pager;
    private RestaurantPageListener pageListener;
    private LinearLayout indicator;
	private Space indicatorSpacer;
	/**
	 * Toggled by the favorite row and kept only in this field; this class neither stores it nor
	 * sends it anywhere.
	 */
	private boolean favorite = false;
	private String category = "";
	/**
	 * Last selected image page, used to place the indicator when the view is rebuilt.
	 */
	private int currentPage = 0;


	// Appends the entries one by one, starting a new line once the text wraps
	private void typeOutLines(final TextView textView, final String prefix, final String text, final String[] lines, final int startLine, final int lineCount) {
		// Each step runs in a posted Runnable, so the TextView has laid out the text from the
		// previous step and getLineCount reflects it. Entries are joined with " | ", and an entry
		// that wraps is moved to a new line after prefix. Trace for ["A","B","C"]: start with "A";
		// step 1 sets "A | B"; if that wraps, step 2 sets "A\nB" and then "A\nB | C"; the last
		// step only checks wrapping.
		textView.post(new Runnable() {
			@Override
			public void run() {
				int i = lineCount;
				String buf = text;
				// i counts the lines the text should have. More lines than that means the newest
				// entry wrapped, so the text is rebuilt as prefix (the text before that entry), a
				// newline, and the entry.
				if (textView.getLineCount() > i) {
					buf = String.format("%s\n%s", prefix, lines[startLine-1]);
					i++;
					textView.setText(buf);
				}
				// Stops once every entry has been added, so the final posted step only fixes
				// wrapping of the last entry.
				if (startLine < lines.length) {
					String next = String.format("%s | %s", buf, lines[startLine]);
					textView.setText(next);
					typeOutLines(textView, buf, next, lines, startLine + 1, i);
				}
			}
		});
	}

	/**
	 * Requires this fragment to be a child of a HomeFragment. position indexes meals, the same
	 * list given to the meal row adapter.
	 */
	private class MealItemListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            FilterForm meal = meals.get(position);
            HomeFragment parentFragment = (HomeFragment) RestaurantDetailFragment.this.getParentFragment();
            parentFragment.showMealDetail(meal, category);
        }
    }

    /**
     * The spacer's weight is the page index, out of a weight sum equal to the image count. For
     * example, 3 images on page 1 give the spacer a weight of 1 out of 3. One image or none makes
     * the container INVISIBLE, which keeps its space.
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

    // Fragment Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a BaseActivity host, which drives the toolbar in onResume and opens
        // links and dialogs.
        host = (BaseActivity) getActivity();
	    pageListener = new RestaurantPageListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_restaurant_detail, container, false);
	    // Built once per fragment and reused when the view is rebuilt, so the URLs are set only
	    // the first time.
	    if (imageAdapter == null) {
		    imageAdapter = new ImagePagerAdapter();
		    imageAdapter.setPlaceholderResId(R.drawable.ad_default_image);
		    imageAdapter.enablePlaceholder();
		    if (restaurant.images != null && restaurant.images.length > 0) {
			    Log.e("RDF", "mRestObj.imgUrlArray:" + Arrays.toString(restaurant.images));
			    imageAdapter.setUrls(restaurant.images);
		    }
	    }
        pager = rootView.findViewById(R.id.viewpager);
	    pager.setAutoFlipPeriodTime(3);
        pager.setAdapter(imageAdapter);
	    pager = rootView.findViewById(R.id.viewpager);
	    pager.setAutoFlipPeriodTime(3);
	    pager.setAdapter(imageAdapter);
        pager.setOnPageChangeListener(pageListener);
	    indicatorSpacer = rootView.findViewById(R.id.spacer);
	    indicator = rootView.findViewById(R.id.indicator_container);
	    setupIndicator(indicator, restaurant.images, currentPage);
        // The logo loads only when a URL is given.
        if (restaurant.logo != null) {
	        ImageLoader loader = UiUtils.getImageLoader(getContext());
            ImageView imageView = rootView.findViewById(R.id.logo);
            loader.displayImage(restaurant.logo, imageView);
        }
	    TextView nameView = rootView.findViewById(R.id.name);
        nameView.setText(restaurant.name);
	    TextView categoryView = rootView.findViewById(R.id.category);
	    categoryView.setText(restaurant.category);
	    TextView addressView = rootView.findViewById(R.id.address);
	    addressView.setText(restaurant.location);
	    TextView phoneView = rootView.findViewById(R.id.phone_number);
	    phoneView.setText(restaurant.phone);
	    TextView offPeriodView = rootView.findViewById(R.id.off_period);
	    offPeriodView.setText(restaurant.offPeriod);
	    TextView priceView = rootView.findViewById(R.id.average_price);
	    priceView.setText(restaurant.averagePrice);
	    TextView hoursView = rootView.findViewById(R.id.business_hours);
        // With no service entries, a fixed string is shown. Otherwise the first entry is shown at
        // once, and typeOutLines adds the rest starting at index 1, expecting one line.
        if (restaurant.services == null || restaurant.services.length <= 0)  {
	        hoursView.setText(R.string.btn_text_nohours);

        } else {
			String first = restaurant.services[0];
			hoursView.setText(first);
			typeOutLines(hoursView, first, first, restaurant.services, 1, 1);
        }
	    favoriteLabel = rootView.findViewById(R.id.favorite_label);
	    // The label holds the restaurant's note; the favorite toggle shows or hides it.
	    favoriteLabel.setText(restaurant.note);
	    RelativeLayout favoriteLayout = rootView.findViewById(R.id.favorite);
        favoriteLayout.setOnClickListener(clickListener);
	    ImageButton callBtn = rootView.findViewById(R.id.call_btn);
	    callBtn.setOnClickListener(clickListener);
        // Without a phone, the call button is hidden; INVISIBLE keeps its space in the layout.
        if (restaurant.phone == null) {
	        callBtn.setVisibility(View.INVISIBLE);
        } else {
	        callBtn.setVisibility(View.VISIBLE);
        }
	    favoriteIcon = rootView.findViewById(R.id.favorite_btn);
	    TextView linkBtn = rootView.findViewById(R.id.right_btn);
        linkBtn.setOnClickListener(clickListener);
        LinearLayout mealContainer = rootView.findViewById(R.id.meal_container);
        // The meal list is added only when the restaurant has meals, using RestaurantViewHolder
        // with the no-image row layout.
        if (meals != null && meals.size() != 0) {
            ItemAdapter adapter = new ItemAdapter(new RestaurantViewHolder(), meals, R.layout.item_meal_noimage);
	        View view = RecyclerViewFactory.createRecyclerView(getContext(), inflater, container, adapter, itemListener);
            mealContainer.addView(view);
        }
        return rootView;
    }

    @Override
    public void onResume() {
	    host.setLeftVisibility(View.VISIBLE);
	    host.setStatusBar(R.color.app_primary_dark);
	    host.setTitleText(category);

	    // Flipping runs only between onResume and onPause.
	    if (pager != null) {
		    pager.startAutoFlip();
	    }

        super.onResume();
    }

    @Override
    public void onPause() {
	    if (pager != null) {
		    pager.stopAutoFlip();
	    }
        super.onPause();
    }

    /**
     * Must be called before onCreateView: the listeners made here are the ones onCreateView
     * attaches, and meals is the list the meal rows index.
     */
    public void setRestaurant(Restaurant restaurant, String category) {
        this.restaurant = restaurant;
        this.category = category;
	    meals = restaurant.meals;
	    itemListener = new MealItemListener();
	    clickListener = new RestaurantButtonListener();
    }

	private class RestaurantPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// The page is saved so that a rebuilt view restores the indicator, and the spacer
			// weight then moves it.
			currentPage = position;
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) indicatorSpacer.getLayoutParams();
			layoutParams.weight = position;
			indicatorSpacer.setLayoutParams(layoutParams);
		}
	}

	private class RestaurantButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
	            case R.id.call_btn:
		            // The dialer opens only from the dialog's click listener. ACTION_DIAL fills in
		            // the number from tel: plus the phone and leaves placing the call to the user.
		            DialogHelper.showRateDialog(host, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
				            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + restaurant.phone));
				            startActivity(intent);
			            }
		            });
		            break;

	            case R.id.right_btn:
                    IntentHelper.openUrl(host, restaurant.linkUrl);
                    break;

                case R.id.favorite:
                    // Each tap flips the flag. The icon switches between the selected and normal
                    // drawables, and the note label is shown, or removed with GONE, which frees
                    // its space.
                    favorite = !favorite;
                    if (favorite) {
	                    favoriteIcon.setImageResource(R.drawable.fav_selected);
	                    favoriteLabel.setVisibility(View.VISIBLE);
                    } else {
	                    favoriteIcon.setImageResource(R.drawable.fav_normal);
	                    favoriteLabel.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
