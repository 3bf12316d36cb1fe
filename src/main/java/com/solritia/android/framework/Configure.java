/*
 * A singleton that loads key=value properties once from the classpath resource
 * /assets/GHWConfig.ini and answers lookups. get returns a plain value or a list built from
 * numbered keys. getList groups keys such as database.1.package into one map per number.
 */
package com.solritia.android.framework;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class Configure {
	private static final String CONFIGURE_FILE_NAME = "/assets/GHWConfig.ini";
	private static Configure instance = new Configure();

	private Properties properties = null;

	private Configure() {
		try {
			// Properties is created before load, so if reading fails with an IOException, lookups
			// run against an empty set.
			properties = new Properties();
			properties.load(this.getClass().getResourceAsStream(
					CONFIGURE_FILE_NAME));
		} catch (IOException e) {
			System.out.println("Configuration error: " + e.getMessage());
		}
	}

	public static Configure instance() {
		return instance;
	}

	public Object get(String key) {
		String mString = properties.getProperty(key);
		if (mString != null) {
			return mString;
		}

		// Falls back to numbered keys. If there is no "db" key but db.1=a and db.2=b exist, the
		// result is [a, b]. Counting stops at the first missing number, so db.1 and db.3 yield
		// [a], and no match at all gives null.
		ArrayList<String> array = new ArrayList<String>();
		int i = 1;
		while (true) {
			String index = String.format("%s.%d", key, i);
			String value = properties.getProperty(index);

			if (value == null) {
				break;
			}
			array.add(value);

			i++;
		}

		return (array.size() == 0) ? null : array;
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	public ArrayList<HashMap<String, String>> getList(String key) {
		ArrayList<HashMap<String, String>> confList = new ArrayList<HashMap<String, String>>();
		ArrayList<String> allKeys = new ArrayList<String>();

		ArrayList<Object> keysArray = new ArrayList<Object>(
				properties.keySet());
		for (Object k : keysArray) {
			// Collects keys that start with key, a dot and a digit from 1 to 9, followed by more
			// text, such as database.1.package.
			if (k.toString().matches(String.format("^%s\\.[1-9].+", key))) {
				allKeys.add(k.toString());
			}
		}

		int num = 1;
		// Builds one map per number and strips the "key.N." prefix from each key. For example,
		// database.1.package=x, database.1.name=y and database.2.package=z give [{package=x,
		// name=y}, {package=z}]. Matched keys are removed, and the loop runs until none remain, so
		// a skipped number produces an empty map.
		while (allKeys.size() != 0) {
			String matchPattern = String.format("^%s\\.%d.+", key, num);
			String replacePattern = String.format("%s.%d.", key, num);

			HashMap<String, String> config = new HashMap<String, String>();

			ArrayList<String> temp = new ArrayList<String>();
			for (String k : allKeys) {
				if (k.matches(matchPattern)) {
					config.put(k.replace(replacePattern, new String()),
							properties.getProperty(k));
					temp.add(k);
				}
			}

			for (String k2 : temp) {
				allKeys.remove(k2);
			}

			Log.e("keyValue", config.toString());
			confList.add(config);
			num += 1;
		}

		// Returns null, not an empty list, when nothing matched; Commander checks for this case.
		return (confList.size() > 0) ? confList : null;
	}

}
