/*
 * Validates mobile numbers with one precompiled pattern; null is rejected rather than throwing.
 */
package com.belvolia.jrkt.tool;

import java.util.regex.Pattern;

public class PatternUtil {
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 检查手机号码：以1开头的11位数字
	 */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	private PatternUtil() {
	}
}
