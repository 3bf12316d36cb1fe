/*
 * Row binder for the point list. bindItemView caches four TextViews from a row view, and bindItem
 * fills them from a PointItem. bindItemView must run first, or the fields are still null.
 */
package pointlist;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pridera.tw.R;
import app.ui.ItemBinder;

public class PointItemHolder extends ItemBinder {

  private TextView titleV;
  private TextView subtitleV;
  private TextView bodyV;
  private TextView footerV;

  public PointItemHolder() {}

  @Override
  public void bindItemView(View view) {
    titleV = (TextView) view.findViewById(R.id.point_trans);
    subtitleV = (TextView) view.findViewById(R.id.point_brand);
    bodyV = (TextView) view.findViewById(R.id.point_status);
    footerV = (TextView) view.findViewById(R.id.point_serial);
  }

  @Override
  public void bindItem(Context context, Object data) {
    // Any data that is not a PointItem throws ClassCastException.
    PointItem item = (PointItem) data;
    titleV.setText(item.title);
    subtitleV.setText(item.subtitle);
    // The body is parsed as HTML in legacy mode; the other three fields are set as plain text.
    bodyV.setText(Html.fromHtml(item.body, Html.FROM_HTML_MODE_LEGACY));
    footerV.setText(item.footer);
  }
}
