/*
 * Ids of the child-fragment container and the list's recycler view.
 */
package app.ui;

import com.pridera.tw.R;

public final class ViewIds {
    public static final int toolbarId = R.id.main_toolbar;
    public static final int recyclerViewId = R.id.recycler_view;
}
