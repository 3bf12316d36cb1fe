/*
 * Supplies the carousel pages: each position gets one inflated item view showing titles[i] above
 * subtitles[i]. Views are built on first request and cached in pageViews, so later requests for
 * that position reuse the same instance, which is what lets indexOfView map a view back to its
 * position.
 */
package app.metro;

import com.pridera.tw.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MetroPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final Context context;
    private final List<String> titles;
    private final List<String> subtitles;
    private final View[] pageViews;

    public MetroPagerAdapter(Context context, List<String> idlist, List<String> titlelist) {
        this.context = context;
        titles = idlist;
        subtitles = titlelist;
        // The cache size is fixed by idlist at construction; positions must stay below it.
        pageViews = new View[idlist.size()];
    }

    @Override
    public int getCount() {
        return (null == titles ? 0 : titles.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (titles.get(position));
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return (v == obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent; the container supplies layout parameters when addView runs.
        if(pageViews[position] == null) {
            int layoutID = R.layout.item_metro;
            View page = LayoutInflater.from(context).inflate(layoutID, null);

            TextView maintext = (TextView) page.findViewById(R.id.pager_main_text);
            TextView detailtext = (TextView) page.findViewById(R.id.pager_detail_text);

            maintext.setText(titles.get(position));
            detailtext.setText(subtitles.get(position));

            pageViews[position] = page;
        }

        container.addView(pageViews[position]);
        return(pageViews[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached but stays in pageViews, so a later instantiateItem re-adds the same
        // instance with its text already set.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Maps the object's text to its index in titles, giving POSITION_NONE when the text is not
        // found.
        int position = POSITION_NONE;
        String text = ((TextView) object).getText().toString();
        int index = titles.indexOf(text);
        if (index >= 0)
            position = index;
        return position;
    }

    @Override
    public void onClick(View item) {
        if (item instanceof TextView) {

        }
    }

    public int indexOfView(View view) {
        // Returns -1 for a view never created by instantiateItem.
        for (int i = 0; i < pageViews.length; ++i) {
            if (null != pageViews[i] && pageViews[i].equals(view))
                return i;
        }

        return -1;
    }
}
