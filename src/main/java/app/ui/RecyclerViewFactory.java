/*
 * Builds a vertical list screen: it inflates the shared recycler layout, sets a
 * LinearLayoutManager and the given adapter, then gives the adapter its RecyclerView and
 * listeners. createRecyclerView makes the same call with no long-click listener.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewFactory {
    public static View createRecyclerView(Context context,
                                          LayoutInflater inflater,
                                          ViewGroup container,
                                          ItemAdapter adapter,
                                          ItemClickListener listener) {

        return createRecyclerViewWithLongClick(context, inflater, container, adapter, listener, null);
    }

    public static View createRecyclerViewWithLongClick(Context context,
                                                       LayoutInflater inflater,
                                                       ViewGroup container,
                                                       ItemAdapter adapter,
                                                       ItemClickListener listener,
                                                       ItemLongClickListener longClickListener) {
        View rootView = inflater.inflate(LayoutIds.recyclerLayoutId, container, false);

        RecyclerView recyclerView = rootView.findViewById(ViewIds.recyclerViewId);
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // ItemAdapter needs this reference to turn a tapped row into a position; its click
        // handlers depend on it.
        adapter.setRecyclerView(recyclerView);
        adapter.setItemClickListener(listener);
        // A null long-click listener still leaves long presses consumed by the adapter.
        adapter.setItemLongClickListener(longClickListener);

        return rootView;
    }
}
