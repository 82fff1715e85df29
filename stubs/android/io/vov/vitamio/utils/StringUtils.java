/*
 * Vitamio StringUtils: a plain stand-in written for this app (the time text of the player).
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {
	/** A time in ms as "mm:ss", or "hh:mm:ss" from one hour on: 65900 gives "01:05". */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
