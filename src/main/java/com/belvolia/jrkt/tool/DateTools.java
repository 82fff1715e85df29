package com.belvolia.jrkt.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTools {
	private static final Pattern CSHARP_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

	/**
	 * Turns a server date "/Date(ms)/" into "yyyy-MM-dd HH:mm". A value of another form comes back
	 * as it is.
	 */
	public static String cSharpToJavaDateTime(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = CSHARP_DATE.matcher(value);
		if (!m.find()) {
			return value;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(Long.parseLong(m.group(1))));
	}

	/**
	 * Shows a duration given in seconds as "mm:ss", or "h:mm:ss" from one hour on: "125" gives
	 * "02:05". A value that is not a number comes back as it is, and null as "".
	 */
	public static String getMediaDisplayTime(String duration) {
		if (duration == null) {
			return "";
		}
		long seconds;
		try {
			seconds = (long) Double.parseDouble(duration.trim());
		} catch (NumberFormatException e) {
			return duration;
		}
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	private DateTools() {
	}
}
