/*
 * Logs a message at error level under one fixed tag.
 */
package network;

import android.util.Log;

public class AppUtils
{
	public static void logError(String msg)
	{
		Log.e("AcmeLog", msg);
	}
}
