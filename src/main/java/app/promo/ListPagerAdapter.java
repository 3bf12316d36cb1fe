/*
 * Abstract pager adapter that holds a context, an item list and an integer view type, leaving page
 * creation to subclasses. The page count follows the list, and a null list counts as zero pages.
 * getItem reads the list directly, so the list must be set before it is called.
 */
package app.promo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class ListPagerAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<? extends Object> items;

    private int viewType;

    public ListPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public Context getContext() {
        return context;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Only stored here; within this class, getViewType is its only reader.
     */
    public void setViewType(int type) {
        viewType = type;
    }

    public void setItems(ArrayList<? extends Object> items) {
        this.items = items;
    }
}
