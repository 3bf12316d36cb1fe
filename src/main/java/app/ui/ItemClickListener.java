package app.ui;

import android.view.View;

/**
 * Called by ItemAdapter when a row is tapped, with its position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
