package network;

import com.pridera.tw.R;

/**
 * String resources shared by the request callbacks.
 */
public class NetworkStrings
{
    // Preset message of every error payload until a parser sets its own.
    public static int unknownErrorMessage = R.string.unknown_error;
}
