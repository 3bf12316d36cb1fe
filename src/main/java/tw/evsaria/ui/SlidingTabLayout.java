/*
 * A horizontal scroller holding a single TabStrip. setViewPager registers an internal listener on
 * the pager and builds one tab view per adapter page. Pager scroll and selection events go through
 * InternalViewPagerListener, which moves the strip's indicator, scrolls the row and marks the
 * selected tab, then forwards each event to the optional outside listener. Tabs are built only in
 * setViewPager, so setCustomTabView takes effect only when called before it, and later adapter
 * changes show only after setViewPager is called again.
 */
package tw.evsaria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager, one per page, titled by the adapter's page titles. A tap on a
 * tab selects its page, and the selected tab is marked selected and kept in view. Page changes are
 * passed on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The colours are asked for by position on every draw. With no colorizer, the indicator is
     * dark grey and the dividers light grey.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Zero means no custom layout, so default TextView tabs are built.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One listener instance is kept so that setViewPager can remove it from the previous pager.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();

    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the scroller's width when the tabs are narrower than
        // the row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the scroller's single direct child, as HorizontalScrollView allows only
        // one.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Shows or hides the thin border along the bottom of the tab row.
     */
    public void setUnderlineVisibility(boolean visible) {
        tabStrip.underlineVisible = visible;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Each tab is inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so repeated calls do not pile up duplicate tabs.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // The listener is detached from the old pager, so that pager's events stop moving this
            // row.
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            // A null pager leaves the row empty with no listener attached.
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This converts 12dp to pixels; for example, density 2.0 gives 24px of padding on each
        // side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter, no tabs are built.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                // The layout is inflated with the strip as parent for its layout params but not
                // attached, since addView attaches it below.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // When the id lookup finds nothing, the tab view itself is used as the title if it is
            // a TextView.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            // A final copy of i is captured, so each tab's click selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // The initial page fires no pager event, so the indicator and selection are set here for
        // the current page with no offset.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the tab at position is selected; an out-of-range position leaves every tab
            // unselected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // An index with no matching tab is ignored.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // This puts the tab's left edge plus offset at the row's left edge; for a tab at 300 with
        // offset 40, scrollX becomes 340, clamped by HorizontalScrollView to the scrollable range.
        scrollTo(selectedChild.getLeft() + positionOffset, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last scroll state is stored so onPageSelected can tell a settled selection from one
         * made mid-scroll.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is checked against the tab count, since the pager can report a page the
            // strip has no tab for.
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // The pixel offset is the fraction times the current tab's width; for example, 0.5
                // of a 200px tab scrolls 100px past its left edge.
                scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (pageChangeListener != null) {
                // The event is forwarded after this class's own handling, whether or not the
                // position had a tab.
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator; only an idle
            // selection needs a direct jump here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected mark changes whatever the scroll state.
            markSelected(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tab views. It draws the bottom border, the indicator under the selected tab and
     * the dividers between tabs, in the colorizer's colours.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * One Paint is reused for every rectangle, with its colour set before each draw.
         */
        private final Paint paint = new Paint();
        private final float density;
        private TabColorizer colorizer;
        private boolean underlineVisible = true;
        /**
         * selectedPosition and selectionOffset are the page and the fraction (0 to 1) toward the
         * next page at which the indicator is drawn.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so this is needed for the indicator, border
            // and dividers to appear.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // Heights are 3dp for the indicator and 1dp for the border and divider width; at
            // density 2 that is 6px and 2px.
            final int indicatorHeight = (int) (3 * density);
            final int borderHeight = (int) (1 * density);

            // A selectedPosition beyond the current children draws no indicator.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                // Between pages, the indicator's edges are interpolated toward the next tab; for
                // example, left 0, next left 200 and offset 0.25 give left 50.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }
                paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.DKGRAY);
                canvas.drawRect(left, height - indicatorHeight, right, height, paint);
            }

            // The border is drawn after the indicator, so it covers the indicator's bottom edge.
            if (underlineVisible) {
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(0, height - borderHeight, getWidth(), height, paint);
            }

            // Dividers are half the strip's height and centred; for example, height 96 gives
            // dividers 48 tall starting at 24.
            final int dividerHeight = height / 2;
            final int dividerTop = (height - dividerHeight) / 2;
            // There are childCount - 1 dividers, each at a tab's right edge and borderHeight wide.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer != null ? colorizer.getDividerColor(i) : Color.LTGRAY);
                canvas.drawRect(child.getRight(), dividerTop, child.getRight() + borderHeight, dividerTop + dividerHeight, paint);
            }
        }
    }
}
