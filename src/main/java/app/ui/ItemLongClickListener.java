/*
 * Receives a long-pressed row view and its adapter position from ItemAdapter.
 */
package app.ui;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(View view, int position);
}
