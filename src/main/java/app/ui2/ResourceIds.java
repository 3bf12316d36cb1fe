package app.ui2;

import com.pridera.tw.R;

/**
 * String resource ids for the dialog buttons and the error message format.
 */
public final class ResourceIds {
    public static final int cancelButtonText = R.string.button_cancel;
    public static final int okButtonText = R.string.button_ok;
    public static final int errorMessageFormat = R.string.error_message_format;
}
