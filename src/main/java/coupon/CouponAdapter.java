/*
 * Builds pager pages for three kinds of items, chosen by the adapter's view type: 1 inflates
 * ecash_item for an EcashRecordItem, while 2 and 3 inflate coupon_item for a Banner or a
 * CouponData. Each page's clip_button carries the item id as its tag. When the button is
 * clickable, it forwards clicks to the single ItemClickListener, which reads that tag. For type 3,
 * each clickable button and its redeem deadline are appended in step to two lists, which the
 * fragment's timer reads through the getters to relabel them once a second.
 */
package coupon;

import com.pridera.tw.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.promo.ListPagerAdapter;
import app.ui2.UiUtils;
import app.util.DialogUtil;

public class CouponAdapter extends ListPagerAdapter {
    /**
     * Receives the tapped button itself; callers read the item id from its tag.
     */
    public interface ItemClickListener {
        void onClick(View view);
    }

    /**
     * Returns the field itself, so removals made by a caller shrink the adapter's list too.
     */
    public List<String> getActiveDeadlines() {
        return activeDeadlines;
    }

    /**
     * Stays null until setClickListener is called. Every button listener checks for null, so taps
     * before then do nothing.
     */
    private ItemClickListener clickListener = null;

    private final List<TextView> buttons = new ArrayList<>();

    private final List<String> ids = new ArrayList<>();

    /**
     * Filled only for type 3 pages, with one entry per clickable button, kept in the same order as
     * activeDeadlines.
     */
    private final List<TextView> activeButtons = new ArrayList<>();
    /**
     * Deadline strings that the fragment divides by 1000 as milliseconds; entry i belongs to
     * activeButtons entry i.
     */
    private final List<String> activeDeadlines = new ArrayList<>();

    public CouponAdapter(Context context) {
        super(context);
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = getContext();
        View view;
        // Type 1 shows ecash records. Any other type inflates coupon_item, and a type other than 2
        // or 3 leaves that layout unfilled.
        if(getViewType() == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.ecash_item, container, false);
            EcashRecordItem item = (EcashRecordItem) getItem(position);
            // Only an empty image url skips the image here; types 2 and 3 test for null instead.
            if(!item.imageUrl.isEmpty()) {
                ImageView imageView = view.findViewById(R.id.banner_image);
                UiUtils.getImageLoader(context).displayImage(item.imageUrl, imageView);
            }
            ((TextView) view.findViewById(R.id.valid_days)).setText(String.format("%s-%s", item.startDate, item.endDate));
            ((TextView) view.findViewById(R.id.title_txt)).setText(item.ployName);
            ((TextView) view.findViewById(R.id.price_txt)).setText(String.valueOf(item.exAmt));
            ((TextView) view.findViewById(R.id.desc_txt)).setText(item.ployDesc);
            TextView btn = view.findViewById(R.id.clip_button);
            // This ployNo tag is what the fragment passes to requestExchange in page mode 1.
            btn.setTag(item.ployNo);
            // Only records with addAmt set get a live button. The others keep the button's space
            // in the layout but hide it, since it is INVISIBLE rather than GONE.
            if(item.addAmt) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.coupon_item, container, false);
            if (getViewType() == 2) {
                Banner banner = (Banner) getItem(position);
                if(banner.bgImg != null) {
                    ImageView imageView = view.findViewById(R.id.banner_image);
                    UiUtils.getImageLoader(context).displayImage(banner.bgImg, imageView);
                }
                // startDate and endDate are millisecond strings; dividing by 1000 gives the
                // seconds formatTime takes, e.g. 1700000000000 becomes 1700000000. An empty date
                // is shown empty and leaves that end of the window open; a non-numeric value
                // throws NumberFormatException.
                Long start = banner.startDate.isEmpty() ? null : Long.parseLong(banner.startDate)/1000;
                Long end = banner.endDate.isEmpty() ? null : Long.parseLong(banner.endDate)/1000;
                ((TextView) view.findViewById(R.id.valid_days)).setText(String.format("%s-%s",
                        start == null ? "" : DialogUtil.formatTime(start, "yyyy/MM/dd HH:mm"),
                        end == null ? "" : DialogUtil.formatTime(end, "yyyy/MM/dd HH:mm")));
                ((TextView) view.findViewById(R.id.title_txt)).setText(banner.name);
                ((TextView) view.findViewById(R.id.price_txt)).setText(banner.useContent);
                ((TextView) view.findViewById(R.id.desc_txt)).setText(banner.rule);
                TextView btn = view.findViewById(R.id.clip_button);
                // The numeric id becomes a decimal string tag; for example, id 42 gives "42",
                // which the fragment sends as COUPON_ID.
                btn.setTag(String.format("%d", banner.id));
                // An open start counts as 0 and an open end as Long.MAX_VALUE, so a missing date
                // never fails the window checks below.
                long beginTime = start == null ? 0 : start;
                long endTime = end == null ? Long.MAX_VALUE : end;
                // Outside the window the button gets a label and no listener. Inside it,
                // collectValid 1 or 2 gives a fixed label and any other value makes the button
                // clickable. For example, start 100, end 200, now 150 and collectValid 0 give a
                // live button.
                if (DialogUtil.currentSeconds() < beginTime) {
                    btn.setText("活動尚未開始");
                } else if (DialogUtil.currentSeconds() > endTime) {
                    btn.setText("已過活動時間");
                } else {
                    int pickup = banner.collectValid;
                    if (pickup == 1) {
                        btn.setText("已領取");
                    } else if (pickup == 2) {
                        btn.setText("COUPON已領取一空");
                    } else {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(clickListener != null) {
                                    clickListener.onClick(v);
                                }
                            }
                        });
                    }
                }
            } else if(getViewType() == 3) {
                CouponData couponData = (CouponData) getItem(position);
                if(couponData.bgImage != null) {
                    ImageView imageView = view.findViewById(R.id.banner_image);
                    UiUtils.getImageLoader(context).displayImage(couponData.bgImage, imageView);
                }
                TextView dateText = view.findViewById(R.id.valid_days);
                ((TextView) view.findViewById(R.id.title_txt)).setText(couponData.name);
                ((TextView) view.findViewById(R.id.price_txt)).setText(couponData.useContent);
                ((TextView) view.findViewById(R.id.desc_txt)).setText(couponData.rule);
                TextView btn = view.findViewById(R.id.clip_button);
                btn.setTag(String.format("%d", couponData.id));
                // A coupon with redeemCount 1 gets a fixed label and no listener; every other one
                // is registered for the fragment's countdown timer.
                if(couponData.redeemCount == 1) {
                    btn.setText("已兌換");
                } else {
                    activeButtons.add(btn);
                    activeDeadlines.add(couponData.redeemDeadline);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener != null) {
                                clickListener.onClick(v);
                            }
                        }
                    });
                }
            }
        }

        // The page is added to the container here and returned as the pager's key object for this
        // position.
        container.addView(view);
        return view;
    }

    /**
     * The field itself is returned, index-aligned with getActiveDeadlines.
     */
    public List<TextView> getActiveButtons() {
        return activeButtons;
    }


}
