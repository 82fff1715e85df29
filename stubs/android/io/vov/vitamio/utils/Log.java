/*
 * Vitamio Log: a plain stand-in written for this app. Each call formats its message with its
 * arguments (String.format) and writes it to android.util.Log under the tag "Vitamio".
 */
package io.vov.vitamio.utils;

import java.util.IllegalFormatException;

public class Log {
	private static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		android.util.Log.i(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		try {
			return String.format(msg, args);
		} catch (IllegalFormatException e) {
			return msg;
		}
	}
}
