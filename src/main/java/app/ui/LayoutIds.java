/*
 * Layout resource ids for the list screen and the navigation fragment's container.
 */
package app.ui;

import com.pridera.tw.R;

public final class LayoutIds {
    public static final int recyclerLayoutId = R.layout.layout_recycler;
    public static final int fragmentLayoutId = R.layout.layout_recycler_fragment;
}
