package app.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a link or a text to another app: openUrl views the url outside this app, share and
 * shareText offer the text to the apps that can send it.
 */
public class IntentHelper {

    /**
     * A null or empty url opens nothing.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareText(Context context, String text) {
        share(context, text);
    }
}
