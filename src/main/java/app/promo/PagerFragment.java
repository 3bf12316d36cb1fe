/*
 * Fragment base for a pager with left and right arrow buttons. It works like BasePagerFragment but
 * has no page-change listener, banner impressions or scroll-pending flag. Subclasses set layoutId
 * and adapter before the view is created. onCreateView binds them, restores currentPage and wires
 * both arrows to one listener that steps a page at a time within the size of items.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import com.pridera.tw.R;

import java.util.ArrayList;

public abstract class PagerFragment extends Fragment {

    public BaseActivity host;

    protected ViewPager viewPager;
    protected PagerAdapter adapter;

    protected int backgroundRes = -1;
    /**
     * Changed only through setCurrentPage; swipes and arrow taps don't write it back, so a
     * recreated view opens at the last value set, not the last page shown.
     */
    protected int currentPage = 0;

    public ArrayList<? extends Object> items;
    protected int pageMode = 1;

    protected int layoutId;
    private PageArrowListener clickListener;

    protected BaseActivity getPageHost() {
        return host;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void setItems(ArrayList<? extends Object> itemList) {
        items = itemList;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The hosting activity must be a BaseActivity, because onResume calls it without a null
        // check.
        host = (BaseActivity)getActivity();
        clickListener = new PageArrowListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(layoutId, container, false);

        viewPager = (ViewPager)root.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);

        ImageButton arrow = (ImageButton)root.findViewById(R.id.left);
        arrow.setOnClickListener(clickListener);

        arrow = (ImageButton)root.findViewById(R.id.right);
        arrow.setOnClickListener(clickListener);

        // -1 keeps the layout's own background; any other value needs a layout_root view group in
        // the layout.
        if (backgroundRes != -1) {
            ViewGroup parent = (ViewGroup)root.findViewById(R.id.layout_root);
            parent.setBackgroundResource(backgroundRes);
        }

        return root;
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(0);
        host.setStatusBar(R.color.logo_red);
        super.onResume();
    }

    class PageArrowListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids other than left and right leave index at 0, which jumps to the first page.
            int index = 0;
            switch (v.getId()) {
                case R.id.left:
                    index = viewPager.getCurrentItem() - 1;
                    break;

                case R.id.right:
                    index = viewPager.getCurrentItem() + 1;
                    break;
            }
            // items must be set before a tap. With 4 items, a right tap on page 3 gives 4 and is
            // ignored, so there is no wrap-around.
            if (index >= 0 && index < items.size()) {
                viewPager.setCurrentItem(index, true);
            }
        }
    }
}
