/*
 * Builds each page of the notification pager from a NotificationItem, showing its time, title and
 * content. Web URLs found in the content become clickable spans that hand the URL to the host
 * router's showWebPage instead of using the default URLSpan behaviour. The host is looked up from
 * the Context on each page, so that Context must be a HomeActivity.
 */
package app.notification;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.deeplink.HomeFragment;
import app.promo.ListPagerAdapter;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

public class NotificationPagerAdapter  extends ListPagerAdapter {
    protected HomeFragment host;

    Context context;

    public NotificationPagerAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_notification_page, parent, false);

        // The inflated view is added to the container and also returned as the page's key object.
        parent.addView(view);

        // Looked up on each page creation, and the cast fails unless the adapter was built with a
        // HomeActivity.
        host = ((HomeActivity)context).getContentRouter();

        NotificationItem item = (NotificationItem)getItem(position);

        TextView timeView = (TextView) view.findViewById(R.id.notification_time);
        timeView.setText(item.time);

        TextView titleView = (TextView) view.findViewById(R.id.notification_title);
        titleView.setText(item.title);

        // Replace the default URL spans so that links are opened by the host
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(item.content);
        Linkify.addLinks(spannableBuilder, Linkify.WEB_URLS);
        URLSpan[] spans = spannableBuilder.getSpans(0, spannableBuilder.length(), URLSpan.class);
        for(URLSpan span : spans) {
            // The start and end are read while the original span is still attached. Removing it
            // first would make getSpanStart and getSpanEnd return -1.
            spannableBuilder.setSpan(new LinkSpan(span.getURL()),
                    spannableBuilder.getSpanStart(span),
                    spannableBuilder.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.removeSpan(span);
        }

        TextView contentView = (TextView) view.findViewById(R.id.notification_content);
        contentView.setText(spannableBuilder);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.onClick,
        // and the links would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    private class LinkSpan extends ClickableSpan {
        private final String url;
        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            host.showWebPage(url);
        }
    }
}
