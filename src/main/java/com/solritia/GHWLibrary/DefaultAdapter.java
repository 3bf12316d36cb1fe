/*
 * Flattens a sectioned data source into RecyclerView positions in this order: an optional header
 * view, then for each section a section-header item followed by its rows, then an optional footer
 * view. getItemCount counts these items, and indexPathAt maps a flat index (with the header slot
 * removed) back to a section and a row. onCreateViewHolder and onBindViewHolder use that mapping
 * to call the data source's create and bind methods. Each position gets its own view type, so
 * every holder is created for one position only. Clicks and long clicks read the flat index stored
 * in the view's tag.
 */
package com.solritia.GHWLibrary;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solritia.android.framework.ui.GHWIndexPath;

class DefaultAdapter extends GHWRecyclerView.IndexedAdapter {
    /**
     * Reads dataSource, headerView and footerView from this view on every call, so counts always
     * follow what the view currently holds.
     */
    final GHWRecyclerView recyclerView;
    private int itemCount = 0;

    DefaultAdapter(GHWRecyclerView recyclerView) {
        // IndexedAdapter is an inner class of GHWRecyclerView, so it needs the enclosing instance
        // passed this way.
        recyclerView.super();
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        if (recyclerView.dataSource == null)
            return 0;
        int count = 0;
        // The header and the footer add one item each, so count becomes 0, 1 or 2.
        if ((recyclerView.headerView != null && recyclerView.footerView == null) || (recyclerView.headerView == null & recyclerView.footerView != null)) {
            count = 1;
        } else if (recyclerView.headerView != null && recyclerView.footerView != null) {
            count = 2;
        }
        // With no sections the data is one flat list: only section 0's rows are counted, and no
        // section-header items are added.
        if (recyclerView.dataSource.numberOfSections(this) == 0) {
            count += recyclerView.dataSource.numberOfRows(this, 0);
            itemCount = count;
            return count;
        }
        int i = 0;
        int resultCount = 0;
        // Each section adds its rows plus one for its header item. For example, with a header, a
        // footer and sections of 3 and 0 rows, the total is 2 + 4 + 1 = 7.
        while (i < recyclerView.dataSource.numberOfSections(this)) {
            resultCount += recyclerView.dataSource.numberOfRows(this, i);
            resultCount += 1;
            i++;
        }
        itemCount = count + resultCount;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if ((position == 0) && (recyclerView.headerView != null)) {
            return 0;
        }
        if ((recyclerView.footerView != null) && (position == getItemCount() - 1)) {
            return 1;
        }
        // Offset by 2 so item types never clash with the header (0) and footer (1) types
        return position + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ((position == 0) && (recyclerView.headerView != null)) {
            return;
        }
        if ((recyclerView.footerView != null) && (position == getItemCount() - 1)) {
            return;
        }
        // Removes the header slot so that i is the index indexPathAt expects; the same index is
        // stored as the tag for click lookup.
        int i = recyclerView.headerView != null ? position - 1 : position;
        GHWIndexPath indexPath = indexPathAt(i);
        if (indexPath.row < 0) {
            recyclerView.dataSource.bindSectionHeader(holder, indexPath.section);
        } else {
            recyclerView.dataSource.bindRow(holder, indexPath);
        }

        holder.itemView.setTag(i);

        // Keeps this holder out of RecyclerView's recycled pool.
        holder.setIsRecyclable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((recyclerView.headerView != null) && (viewType == 0)) {
            return new GHWRecyclerView.SimpleViewHolder(recyclerView.headerView);
        }
        if ((recyclerView.footerView != null) && (viewType == 1)) {
            return new GHWRecyclerView.SimpleViewHolder(recyclerView.footerView);
        }
        int i = 0;
        if (recyclerView.headerView != null) {
            // Reverses getItemViewType. With a header, position 1 has type 3 and maps to index 0;
            // without a header, position 0 has type 2 and maps to index 0.
            i = viewType - 3;
        } else
            i = viewType - 2;
        GHWIndexPath indexPath = indexPathAt(i);
        RecyclerView.ViewHolder viewHolder;
        if (indexPath.row < 0) {
            // The cast assumes this adapter is attached to a GHWRecyclerView.
            viewHolder = recyclerView.dataSource.createSectionHeader((GHWRecyclerView) parent, indexPath.section);
        } else {
            viewHolder = recyclerView.dataSource.createRow((GHWRecyclerView) parent, indexPath);
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);
        // The adapter itself handles clicks and finds the item from the tag set in
        // onBindViewHolder.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        Log.d("SAMDEBUG", "recycerview click");
        if (recyclerView.itemListener != null) {
            GHWIndexPath indexPath = recyclerView.adapter.indexPathAt((Integer) view.getTag());
            recyclerView.itemListener.didSelectRowAtIndexPath(view, indexPath);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d("SAMDEBUG", "recycerview long click");
        if (recyclerView.itemListener != null) {
            recyclerView.itemListener.onItemLongClick(view, recyclerView.adapter.indexPathAt((Integer) view.getTag()));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (recyclerView.itemListener != null) {
            recyclerView.itemListener.onViewAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (recyclerView.itemListener != null) {
            recyclerView.itemListener.onViewDetached(holder);
        }
    }

    // Maps a flat position to section and row; a row of -1 stands for the section header
    @Override
    public GHWIndexPath indexPathAt(int _position) {
        // Walks the sections, subtracting each section header and its rows. With rows [2, 3]: 0
        // gives (0, -1), 2 gives (0, 1), 3 drops by 3 to 0 and gives (1, -1), and 4 gives (1, 0).
        // A position past the last row returns null.
        int sections = recyclerView.dataSource.numberOfSections(this);
        int position = _position;
        if (sections == 0) {
            return GHWIndexPath.instance(0, position);
        }
        for (int i = 0; i < sections; i++) {
            int rows = recyclerView.dataSource.numberOfRows(this, i);
            if (position == 0) {
                return GHWIndexPath.instance(i, -1);
            }
            // Empty sections, and positions beyond this section's rows, move on to the next
            // section.
            if (!((position != 0) && (rows != 0) && (position < rows + 1))) {
                position -= 1;
                position -= rows;
                continue;
            }
            position = position - 1;
            return GHWIndexPath.instance(i, position);
        }
        return null;
    }
}
