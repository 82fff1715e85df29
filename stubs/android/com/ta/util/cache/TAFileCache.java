/*
 * ThinkAndroid TAFileCache: a small working replacement written for this app. A file cache in a
 * folder of the given name under the application's cache directory; the folder is made when the
 * cache is.
 */
package com.ta.util.cache;

import android.content.Context;

import java.io.File;

public class TAFileCache {
	private final File mDiskCacheDir;

	public TAFileCache(TACacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		mDiskCacheDir.mkdirs();
	}

	public File getDiskCacheDir() {
		return mDiskCacheDir;
	}

	public static class TACacheParams {
		public File diskCacheDir;

		public TACacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}
}
