/*
 * Reads the screen width and converts dp to pixels from the current display metrics; the singleton
 * keeps no state, and getInstance does not use its context.
 */
package com.belvolia.jrkt.tool;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to pixel conversion.
 */
public class MCResolution {
	private static MCResolution instance;

	public static synchronized MCResolution getInstance(Context context) {
		if (instance == null) {
			instance = new MCResolution();
		}
		return instance;
	}

	/** 屏幕宽度(像素) */
	public int getDevWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** dp转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5
		// rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	private MCResolution() {
	}
}
