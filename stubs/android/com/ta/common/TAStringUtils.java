/*
 * ThinkAndroid TAStringUtils: a small working replacement written for this app.
 */
package com.ta.common;

public class TAStringUtils {
	/** The last path segment of a URL, without query or fragment: ".../medias/a.mp4?x=1" gives "a.mp4". */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0)
			path = path.substring(0, end);
		end = path.indexOf('#');
		if (end >= 0)
			path = path.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
