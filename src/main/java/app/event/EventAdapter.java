/*
 * Builds one pager page per event item: instantiateItem inflates the detail layout, fills in
 * image, date, title, detail, link and description, and wires the action button by
 * item.actionType. Linkify finds web links in linkText, and their spans are swapped for UrlSpan.
 * UrlSpan clicks go to host, the content router fetched from the HomeActivity context on each
 * instantiateItem. The register button instead reports its URL through the listener set by
 * setListener, so register taps do nothing until a listener is set.
 */
package app.event;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.deeplink.HomeFragment;
import app.promo.IntentHelper;
import app.promo.ListPagerAdapter;
import app.ui2.UiUtils;
import app.util.DialogUtil;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventAdapter extends ListPagerAdapter {
    /**
     * Overwritten on every instantiateItem from the activity; UrlSpan reads it at click time, so
     * links on every page use the latest value.
     */
    protected HomeFragment host;

    // Callback for the register button
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
    private OnLinkClickListener listener = null;

    /**
     * Points at the link view of the most recently instantiated page, since each instantiateItem
     * reassigns it.
     */
    TextView linkView;

    public EventAdapter(Context context) {
        super(context);
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item2_page_event_detail_item, container, false);
        container.addView(view);
        // The cast requires the adapter's context to be a HomeActivity; any other context throws
        // ClassCastException here.
        host = ((HomeActivity)context).getContentRouter();

        final EventDetailItem item = (EventDetailItem) getItem(position);

        // Load event image
        if (item.imageUrl != null) {
            // With a null imageUrl the image view keeps whatever the layout gives it.
            ImageView eventImage = view.findViewById(R.id.event_image);
            ImageLoader imageLoader = UiUtils.getImageLoader(context);
            imageLoader.displayImage(item.imageUrl, eventImage);
        }

        // Set event date range
        TextView dateRangeView = view.findViewById(R.id.event_date);
        DialogUtil.formatDate(item.startTime / 1000L, "MM/dd");
        DialogUtil.formatDate(item.endTime / 1000L, "MM/dd");
        dateRangeView.setText(item.dateText);

        // Set event title
        TextView titleView = view.findViewById(R.id.event_title);
        titleView.setText(item.title);

        // Set event detail
        TextView detailView = view.findViewById(R.id.event_detail);
        detailView.setText(item.detail);

        // Route detected links through the host instead of the default URL handler
        SpannableString spannableString = new SpannableString(item.linkText);
        // Linkify marks only web URLs and adds a URLSpan for each match, e.g. a linkText
        // containing one address yields one span.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urls = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            // The replacement covers the same range and sends the URL to host.showWebPage
            // instead of opening it directly.
            UrlSpan replacementSpan = new UrlSpan(urlSpan.getURL());
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end join the span; the old span
            // is removed afterwards so a tap reaches only the replacement.
            spannableString.setSpan(replacementSpan, spannableString.getSpanStart(urlSpan),
                    spannableString.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.removeSpan(urlSpan);
        }
        linkView = view.findViewById(R.id.link);
        linkView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView descriptionView = (TextView) view.findViewById(R.id.describe);
        descriptionView.setText(item.description);

        // Handle action button
        TextView registerButton = view.findViewById(R.id.register_button);
        // Action types other than 0 and 1 leave the button with its layout text and no click
        // handler.
        switch (item.actionType) {
            case 0:
                registerButton.setText("分享");
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.share(context, item.shareContent);
                    }
                });
                break;
            case 1:
                registerButton.setText("報名");
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener turns the tap into a no-op rather than a crash.
                        if (listener != null) {
                            listener.onLinkClick(item.registerUrl);
                        }
                    }
                });
                break;

        }

        return view;
    }

    public void setListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    private class UrlSpan extends ClickableSpan {
        /**
         * Stored per span so each link keeps its own URL until it is clicked.
         */
        private final String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            host.showWebPage(url);
        }
    }
}
