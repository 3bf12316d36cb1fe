/*
 * RecyclerView adapter that inflates one row layout for every item and hands binding to an
 * ItemBinder. All rows share one click handler and one long-click handler. These handlers find the
 * row's adapter position through the RecyclerView given by setRecyclerView, so that must be set
 * before any tap. setItems only swaps the list reference.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    private RecyclerView recyclerView;
    private ItemBinder viewBinder;

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<? extends Object> items;
    private int layoutResId;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    /**
     * One handler instance serves all rows; the position is looked up on each tap instead of being
     * stored in the view.
     */
    private View.OnClickListener clickHandler = new ItemClickHandler();
    private View.OnLongClickListener longClickHandler = new ItemLongClickHandler();

    public ItemAdapter(ItemBinder viewBinder, ArrayList<? extends Object> items, int layoutResId) {
        this.items = items;
        this.viewBinder = viewBinder;
        this.layoutResId = layoutResId;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    // Specify the row layout file and click for each row
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        view.setOnClickListener(clickHandler);
        view.setOnLongClickListener(longClickHandler);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        // bindItemView receives the view here and again on every bind, so it may run several times
        // on one view.
        this.viewBinder.bindItemView(view);
        return viewHolder;
    }

    public void setItems(ArrayList<? extends Object> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        this.viewBinder.bindItemView(holder.itemView);
        // bindItem gets no view, so bindItemView is called first to point the shared binder at
        // this holder's view; without that call it would write into whichever view was set last.
        this.viewBinder.bindItem(holder.itemView.getContext(), items.get(position));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Yields RecyclerView.NO_POSITION (-1) when the view has no adapter position, and the
            // listener receives that value unchanged.
            int position = recyclerView.getChildAdapterPosition(v);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    private class ItemLongClickHandler implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(view, position);
            }
            // Always consumes the long press, even with no listener, so no ordinary click follows
            // it.
            return true;
        }
    }
}
