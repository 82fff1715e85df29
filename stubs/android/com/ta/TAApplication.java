/*
 * ThinkAndroid TAApplication: a small working replacement written for this app. The application
 * base class; it holds the file cache that Welcome registers.
 */
package com.ta;

import android.app.Application;

import com.ta.util.cache.TAFileCache;

public class TAApplication extends Application {
	private TAFileCache mFileCache;

	public void setFileCache(TAFileCache fileCache) {
		mFileCache = fileCache;
	}

	public TAFileCache getFileCache() {
		return mFileCache;
	}
}
