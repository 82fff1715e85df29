/*
 * Builds new Universal Image Loader options for list pictures on each call; RGB_565 takes two
 * bytes per pixel, and EXIF orientation is applied.
 */
package com.belvolia.jrkt.tool;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/**
	 * 列表图片的显示选项：内存和磁盘缓存
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private Options() {
	}
}
