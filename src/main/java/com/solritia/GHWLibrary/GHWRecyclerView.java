/*
 * A RecyclerView that installs a vertical linear layout and a DefaultAdapter when it is
 * constructed. Callers supply a DataSource for sections and rows, an ItemListener for clicks and
 * attach/detach events, and optional header and footer views. The adapter reads dataSource,
 * headerView and footerView directly from this view, so each change must be followed by a notify
 * call; the setters do this, and reloadData refreshes everything.
 */
package com.solritia.GHWLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritia.android.framework.ui.GHWIndexPath;

public class GHWRecyclerView extends RecyclerView {

    public ItemListener itemListener = null;
    public DataSource dataSource = null;
    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * setAdapter is called.
     */
    public IndexedAdapter adapter = new DefaultAdapter(this);
    View headerView = null;
    View footerView = null;

    public GHWRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdapter(adapter);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        this.init();
    }

    private void init() {
    }

    public void resetLayoutManager(Context activity) {
        setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Setting the same adapter again after the new layout manager makes the list rebind from
        // scratch.
        setAdapter(adapter);
    }

    public interface DataSource {
        int numberOfSections(IndexedAdapter indexedAdapter);

        int numberOfRows(IndexedAdapter indexedAdapter, int section);

        void bindRow(ViewHolder holder, GHWIndexPath indexPath);

        void bindSectionHeader(ViewHolder holder, int section);

        ViewHolder createRow(RecyclerView parent, GHWIndexPath indexPath);

        ViewHolder createSectionHeader(RecyclerView parent, int section);
    }

    public interface ItemListener {
        void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath);

        void onItemLongClick(View view, GHWIndexPath indexPath);

        void onViewAttached(ViewHolder viewHolder);

        void onViewDetached(ViewHolder viewHolder);
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    public View getmFooterView() {
        return footerView;
    }

    public View getmHeaderView() {
        return headerView;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        adapter.notifyDataSetChanged();
    }

    public void setmFooterView(View mFooterView) {
        this.footerView = mFooterView;
        // Reports a change at the last position, as counted after the footer has been assigned.
        this.adapter.notifyItemChanged(adapter.getItemCount() - 1);
    }

    public void setmHeaderView(View mHeadView) {
        this.headerView = mHeadView;
        this.adapter.notifyItemChanged(0);
    }

    /**
     * This class is non-static, so each instance is tied to one GHWRecyclerView and must be
     * created through it.
     */
    public abstract class IndexedAdapter extends Adapter implements OnClickListener, OnLongClickListener {
        public abstract GHWIndexPath indexPathAt(int position);
    }

    public static class SimpleViewHolder extends ViewHolder {
        public SimpleViewHolder(View view) {
            super(view);
        }
    }
}
