/*
 * Writes messages to the Android log under a tag built from the caller's class, method and line.
 * Messages are filtered by levels read from Configure under "log.default.level" and
 * "log.write.level". Every public overload passes level 0 except write(String, int), and level 0
 * means the configured default level.
 */
package com.solritia.android.framework.utility;

import android.util.Log;

import com.solritia.android.framework.Configure;

public class GHWLog {

	private static final int DefaultLogLevel = Log.DEBUG;

	public static void write(String content, int level) {
		// Swaps the argument order to reach the private write(int, String, Object...).
		GHWLog.write(level,content);
	}

	public static void write(String fmt, Object... args) {
		GHWLog.write(0, fmt, args);
	}

	public static void write(String content) {
		GHWLog.write(0, content);
	}
	
	private static void write(int level, String content, Object... args) {
		String format = content;
		if (args != null && args.length > 0) {
			format = String.format(format, args);
		}

		String tag;
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		// Index 4 skips the stack-trace frames, this method and the single public overload each
		// caller goes through, leaving the caller's own frame.
		int parentIndex = 4;

		if (stack.length > 2) {
			String className = stack[parentIndex].getClassName();
			// Keeps only the simple class name, so "a.b.Foo" becomes "Foo".
			className = className.substring(className.lastIndexOf(".") > 0 ? className.lastIndexOf(".") + 1 : 0,
					className.length());

			tag = String.format("%s :: %s :: %s line", className, stack[parentIndex].getMethodName(),
					stack[parentIndex].getLineNumber());
		} else {
			tag = "GHWLog :: write :: -1 line";
		}

		if (level == 0) {
			level = stringToLevel(Configure.instance().getString("log.default.level"));
		}

		int LoggerLevel = stringToLevel(Configure.instance().getString("log.write.level"));

		// For example, an INFO message (4) is dropped when log.write.level is WARN (5).
		if (level < LoggerLevel) {
			return;
		}

		switch (level) {
			case Log.VERBOSE:
				Log.v(tag, format);
				break;
	
			case Log.DEBUG:
				Log.d(tag, format);
				break;
	
			case Log.INFO:
				Log.i(tag, format);
				break;
	
			case Log.WARN:
				Log.w(tag, format);
				break;
	
			case Log.ERROR:
				Log.e(tag, format);
				break;
	
			default:
				Log.d(tag, format);
				break;
		}
	}
	
	

	/**
	 * Any unrecognised name falls back to DEBUG.
	 */
	private static int stringToLevel(String str) {
		if (str.equals("VERBOSE")) {
			return Log.VERBOSE;
		} else if (str.equals("DEBUG")) {
			return Log.DEBUG;
		} else if (str.equals("INFO")) {
			return Log.INFO;
		} else if (str.equals("WARN")) {
			return Log.WARN;
		} else if (str.equals("ERROR")) {
			return Log.ERROR;
		} else {
			return Log.DEBUG;
		}
	}
}
