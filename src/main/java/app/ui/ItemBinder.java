/*
 * Binds a row: bindItemView receives the row view, then bindItem fills it from one item.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public abstract class ItemBinder {
    public abstract void bindItemView(View itemView);
    public abstract void bindItem(Context itemContext, Object itemObject);
}
