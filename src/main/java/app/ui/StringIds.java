/*
 * String resource id of the default progress-dialog message.
 */
package app.ui;

import com.pridera.tw.R;

public final class StringIds {
    public static final int loadingMessageId = R.string.loading_message;
}
