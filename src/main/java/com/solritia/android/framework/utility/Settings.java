/*
 * Stores string values in a private SharedPreferences file named SETTINGS_KEY. get returns null
 * for a key that was never set.
 */
package com.solritia.android.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	public static final String SETTINGS_KEY = "GHWSETTINGS";

	public static String get(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_KEY, 0);
		return settings.getString(key, null);
	}

	public static void set(Context ctx, String key, String val) {
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_KEY, 0);
		// commit writes synchronously and blocks until the value is stored. Its success result is
		// ignored.
		settings.edit().putString(key, val).commit();
	}
}
