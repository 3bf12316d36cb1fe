package dining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a tab's page. MealTab and RestTab also attach the page to parent.
 */
abstract class TabContent {
    abstract View createView(Context context, LayoutInflater inflater, ViewGroup parent);
}
