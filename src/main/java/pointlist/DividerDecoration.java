/*
 * Draws a line_divider drawable under each attached RecyclerView child, spanning the list's width
 * inside its left and right padding.
 */
package pointlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridera.tw.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Loaded once and reused for every child by resetting its bounds before each draw.
   */
  private final Drawable divider;

  public DividerDecoration(Context context) {
    divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();
    int childCount = parent.getChildCount();
    // Only attached children are visited, so items scrolled off screen get no divider.
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Example: a child with bottom 200, bottom margin 8 and a drawable 2 pixels high gets a
      // divider with top 208 and bottom 210.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

}
