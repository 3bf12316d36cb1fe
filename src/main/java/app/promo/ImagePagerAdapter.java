/*
 * Pager adapter that builds one ImageView per page and loads each page's URL through the shared
 * image loader. A placeholder mode shows a single page with only the placeholder drawable and no
 * click handling. That mode lasts until a non-empty item list arrives.
 */
package app.promo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.ui2.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * True after enablePlaceholder until setItems receives a non-empty list.
     */
    private boolean placeholder;
    /**
     * Kept apart from items so placeholder mode can report one page while no items exist.
     */
    private int count;

    private int placeholderResId = -1;
    private View.OnClickListener clickListener;

    private ArrayList<? extends ImageItem> items;

    public ImagePagerAdapter() {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView view = new ImageView(context);
        // The tag carries the page index, so a listener shared by all pages can read which page
        // was tapped.
        view.setTag(position);
        view.setAdjustViewBounds(true);
        if (placeholderResId != -1) {
            view.setImageResource(placeholderResId);
        }
        if (!placeholder) {
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
            // The size check stops a stale count from indexing past the list; such a page shows
            // only the placeholder, if one is set.
            if (items != null && items.size() > position) {
                ImageLoader loader = UiUtils.getImageLoader(context);
                loader.displayImage(items.get(position).getUrl(), view);
            }
        }
        container.addView(view, layoutParams);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void enablePlaceholder() {
        placeholder = true;
        count = 1;
    }

    /**
     * Example: after enablePlaceholder, setItems with an empty list or null keeps placeholder mode
     * with count 1. setItems with three items leaves that mode and sets count 3. Without
     * placeholder mode, null gives count 0. Neither path calls notifyDataSetChanged, so the pager
     * sees the new count only once that is called.
     */
    public void setItems(ArrayList<? extends ImageItem> items) {
        this.items = items;
        if (items == null || items.isEmpty()) {
            if (placeholder) {
                return;
            }
        }
        placeholder = false;
        count = items == null ? 0 : items.size();
    }

    public void setUrls(String[] urls) {
        ArrayList<UrlImageItem> imageList = new ArrayList<>();
        for (String url : urls) {
            UrlImageItem item = new UrlImageItem();
            item.url = url;
            imageList.add(item);
        }
        setItems(imageList);
    }

    public void setPlaceholderResId(int resId) {
        this.placeholderResId = resId;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
