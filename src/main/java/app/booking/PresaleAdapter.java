/*
 * Builds one pager page per presale booking from the HashMap items held by ListPagerAdapter,
 * filling text fields from fixed keys and setting up a detail button and a redeem button on each
 * page. The redeem button's text, background and click handler depend on how the DEADLINE value
 * compares with DialogUtil.currentTime() and on whether REDEEM is zero. Both buttons store their
 * page position as a view tag, and their clicks are forwarded to the ActionListener with that
 * position. The buttons are also kept in maps keyed by position, so callers can reach them later
 * through getActionView and getRedeemView.
 */
package app.booking;

import com.pridera.tw.R;
import app.promo.ListPagerAdapter;
import app.ui2.UiUtils;
import app.util.DialogUtil;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class PresaleAdapter extends ListPagerAdapter {
    /**
     * Set in the constructor and used only to load the redeem button's background drawables.
     */
    private Context ownerContext = null;
    private PresaleAdapter.ActionListener listener = null;
    /**
     * The detail button of each page, keyed by position; re-instantiating a position replaces its
     * entry.
     */
    private final HashMap<Integer, View> actionViews = new HashMap<>();
    /**
     * Filled only after every step of the try block succeeds, so a parse failure on DEADLINE or
     * REDEEM leaves an entry in actionViews but none here.
     */
    private final HashMap<Integer, View> redeemViews = new HashMap<>();

    public View getActionView(Integer position) {
        return actionViews.get(position);
    }

    public void setListener(PresaleAdapter.ActionListener listener) {
        this.listener = listener;
    }

    public View getRedeemView(Integer position) {
        return redeemViews.get(position);
    }

    /**
     * onCancelClick comes from the detail button and onRedeemClick from the redeem button, each
     * with the position taken from the clicked view's tag.
     */
    public interface ActionListener {
        void onCancelClick(int position, View view);

        void onRedeemClick(int position, View view);
    }

    public PresaleAdapter(Context context) {
        super(context);
        this.ownerContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = this.getContext();
        // Inflated with attachToRoot false and then added by hand, so the page is in the container
        // before any field is filled.
        View view = LayoutInflater.from(context).inflate(R.layout.view_presale_booking, container, false);
        container.addView(view);
        HashMap item = (HashMap)this.getItem(position);

        // A missing key other than BG_IMG, or an unparsable number, aborts the rest of the item.
        // The page stays added to the container, partly filled.
        try {
            if (item.get("BG_IMG") != null) {
                ImageView imageView = (ImageView)view.findViewById(R.id.img);
                UiUtils.getImageLoader(context).displayImage(item.get("BG_IMG").toString(), imageView);
            }

            String dateFormat = "yyyy/MM/dd HH:mm";
            // Millisecond values are divided by 1000 before formatting; for example, 90000 becomes
            // 90.
            long startDate = Long.parseLong(item.get("PRESALE_STARTDATE").toString()) / 1000L;
            long endDate = Long.parseLong(item.get("PRESALE_ENDDATE").toString()) / 1000L;
            ((TextView)view.findViewById(R.id.price)).setVisibility(View.INVISIBLE);
            TextView timeView = (TextView)view.findViewById(R.id.time);
            // The range is written as "start-end" even though the view is hidden on the next line.
            timeView.setText(String.format("%s-%s", new Object[]{DialogUtil.formatDate(startDate, dateFormat), DialogUtil.formatDate(endDate, dateFormat)}));
            timeView.setVisibility(View.INVISIBLE);
            ((TextView)view.findViewById(R.id.title)).setText(item.get("BOOKING_NAME").toString());
            ((TextView)view.findViewById(R.id.location)).setText(item.get("NOTE").toString());
            ((TextView)view.findViewById(R.id.addr)).setText(item.get("ATTENTION").toString() + "\n\n顏色: " + item.get("COLOR") + "\n款式尺寸: " + item.get("SIZE") + "\n數量:" + item.get("NUMBER"));
            TextView detailView = (TextView)view.findViewById(R.id.btnDetail);
            // The position is read back from the tag on click, so the click handler does not
            // depend on the loop variable.
            detailView.setTag(Integer.valueOf(position));
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer pos = (Integer)view.getTag();
                    // The listener is read when the click happens, so setListener can be called
                    // after pages exist.
                    if(PresaleAdapter.this.listener != null) {
                        PresaleAdapter.this.listener.onCancelClick(pos.intValue(), view);
                    }

                }
            });
            this.actionViews.put(Integer.valueOf(position), detailView);
            TextView redeemView = (TextView)view.findViewById(R.id.btnRedeem);
            long now = DialogUtil.currentTime();
            long deadline = Long.parseLong(item.get("DEADLINE").toString()) / 1000L;
            int redeem = Integer.parseInt(item.get("REDEEM").toString());
            // Starts with the general background and no click handler; only the first branch below
            // swaps in the other drawable and a handler.
            redeemView.setBackground(ContextCompat.getDrawable(this.ownerContext, R.drawable.sth_btn_bg_general));
            redeemView.setOnClickListener(null);
            redeemView.setTag(Integer.valueOf(position));
            // There are three cases. If the deadline is later than now and REDEEM is 0, the button
            // shows the formatted deadline and is clickable. If the deadline is later and REDEEM
            // is not 0, a fixed text is shown. Otherwise a different fixed text is shown. With
            // deadline equal to now, the comparison is false, so the last branch runs whatever
            // REDEEM is.
            if(deadline > now && redeem == 0) {
                redeemView.setText(String.format("請於%s前取貨結帳", new Object[]{DialogUtil.formatDate(deadline, dateFormat)}));
                redeemView.setBackground(ContextCompat.getDrawable(this.ownerContext, R.drawable.ord_btn_bg_general));
                redeemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer pos = (Integer)view.getTag();
                        if(PresaleAdapter.this.listener != null) {
                            PresaleAdapter.this.listener.onRedeemClick(pos.intValue(), view);
                        }

                    }
                });
            } else if(deadline > now && redeem != 0) {
                redeemView.setText("已完成取貨結帳");
                // Removing the detail button's handler means onCancelClick is reported only for
                // pages in the pending state.
                detailView.setOnClickListener(null);
            } else {
                redeemView.setText("已逾結帳取貨時間");
                detailView.setOnClickListener(null);
            }

            this.redeemViews.put(Integer.valueOf(position), redeemView);
        } catch (Exception e) {
            // The error is only logged, and the partly filled page is still returned.
            Log.e("KAIDEV", "set adapter object exception = " + e);
        }

        return view;
    }
}
