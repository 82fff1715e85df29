/*
 * ThinkAndroid DownLoadCallback: a small working replacement written for this app. What
 * DownloadManager reports, always on the main thread; each method does nothing unless overridden.
 */
package com.ta.util.download;

public class DownLoadCallback {
	/** Sizes in bytes; speed in KB/s since this run of the download started. */
	public void onLoading(String url, long totalSize, long currentSize, long speed) {
	}

	public void onSuccess(String url) {
	}

	public void onFailure(String url, String strMsg) {
	}
}
