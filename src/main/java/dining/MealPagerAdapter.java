/*
 * Pager adapter whose items are TabItem entries. Each page takes its title from the tab's title
 * and its view from the tab's TabContent. TabsFragment fills it through setItems once the tag list
 * arrives.
 */
package dining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.promo.ListPagerAdapter;

class MealPagerAdapter extends ListPagerAdapter {
    public MealPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned; the content added that view to container
        // itself.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabItem) getItem(position)).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabItem tab = ((TabItem) getItem(position));
        // Each tab's createView adds the view to container itself, so it is not added again here.
        return tab.content.createView(getContext(), LayoutInflater.from(getContext()), container);
    }
}
