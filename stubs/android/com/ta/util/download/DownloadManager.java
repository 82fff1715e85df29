/*
 * ThinkAndroid DownloadManager: a small working replacement written for this app. One manager per
 * process. Each added URL is downloaded over HTTP on its own thread into the root path under the
 * URL's file name: the bytes go to "<name>.download", which is renamed to "<name>" when whole. A
 * paused download keeps its partial file and goes on from its end with a Range header. Progress
 * (at most every 500 ms, and once at the end), success and failure reach the callback on the main
 * thread. A finished or failed download leaves the manager; a deleted one stops and drops its
 * partial file.
 */
package com.ta.util.download;

import android.os.Environment;
import android.os.Looper;

import com.ta.common.TAStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {
	private static DownloadManager sManager;
	private String mRootPath = Environment.getExternalStorageDirectory().getPath();
	private volatile DownLoadCallback mCallback;
	// Every download the manager holds, by URL; guarded by the manager.
	private final Map<String, DownloadHandler> mHandlers = new LinkedHashMap<String, DownloadHandler>();

	public static synchronized DownloadManager getDownloadManager() {
		if (sManager == null)
			sManager = new DownloadManager();
		return sManager;
	}

	public static synchronized DownloadManager getDownloadManager(String rootPath) {
		getDownloadManager().mRootPath = rootPath;
		return sManager;
	}

	public void setDownLoadCallback(DownLoadCallback callback) {
		mCallback = callback;
	}

	/** Starts downloading the URL; a paused one goes on, a running one is left as it is. */
	public synchronized void addHandler(String url) {
		DownloadHandler handler = mHandlers.get(url);
		if (handler == null) {
			handler = new DownloadHandler(url);
			mHandlers.put(url, handler);
			handler.start();
		} else if (handler.paused) {
			handler.start();
		}
	}

	public synchronized void pauseHandler(String url) {
		DownloadHandler handler = mHandlers.get(url);
		if (handler != null)
			handler.paused = true;
	}

	public synchronized void continueHandler(String url) {
		addHandler(url);
	}

	/** Stops the download and forgets it; its partial file is removed. */
	public synchronized void deleteHandler(String url) {
		DownloadHandler handler = mHandlers.remove(url);
		if (handler != null) {
			handler.deleted = true;
			synchronized (handler) {
				handler.temp.delete();
			}
		}
	}

	public synchronized boolean hasHandler(String url) {
		return mHandlers.containsKey(url);
	}

	public synchronized void pauseAllHandler() {
		for (DownloadHandler handler : mHandlers.values())
			handler.paused = true;
	}

	public synchronized int getDownloadinghandlerCount() {
		int count = 0;
		for (DownloadHandler handler : mHandlers.values())
			if (!handler.paused)
				count++;
		return count;
	}

	public synchronized int getPausinghandlerCount() {
		return mHandlers.size() - getDownloadinghandlerCount();
	}

	private void post(Runnable r) {
		new android.os.Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * One download. Each start runs a new thread that goes on from the partial file; a thread of
	 * an older start stops before it writes again. The partial file is opened, written and
	 * removed under this object's lock.
	 */
	private class DownloadHandler {
		final String url;
		final File file;
		final File temp;
		volatile boolean paused;
		volatile boolean deleted;
		private volatile int run;

		DownloadHandler(String url) {
			this.url = url;
			file = new File(mRootPath, TAStringUtils.getFileNameFromUrl(url));
			temp = new File(file.getPath() + ".download");
		}

		void start() {
			paused = false;
			final int myRun = ++run;
			new Thread("download " + url) {
				@Override
				public void run() {
					download(myRun);
				}
			}.start();
		}

		private boolean stopped(int myRun) {
			return paused || deleted || myRun != run;
		}

		private void download(int myRun) {
			try {
				long current;
				synchronized (this) {
					if (stopped(myRun))
						return;
					file.getParentFile().mkdirs();
					current = temp.length();
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (current > 0)
					conn.setRequestProperty("Range", "bytes=" + current + "-");
				int code = conn.getResponseCode();
				// 416 after a pause at the very end: the partial file is already whole.
				boolean whole = code == 416 && current > 0;
				if (code == HttpURLConnection.HTTP_OK)
					current = 0; // the whole file came back: the partial file starts again
				else if (code != HttpURLConnection.HTTP_PARTIAL && !whole)
					throw new IOException("HTTP " + code);
				long length = whole ? 0 : conn.getContentLengthLong();
				long total = length < 0 ? -1 : current + length;
				long start = current;
				long startTime = System.currentTimeMillis();
				long lastReport = 0;
				if (whole) {
					conn.disconnect();
				} else {
					InputStream in = conn.getInputStream();
					OutputStream out;
					synchronized (this) {
						if (stopped(myRun)) {
							conn.disconnect();
							return;
						}
						out = new FileOutputStream(temp, current > 0);
					}
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							synchronized (this) {
								if (stopped(myRun))
									return;
								out.write(buffer, 0, n);
							}
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= 500) {
								lastReport = now;
								loading(total, current, (current - start) / Math.max(1, now - startTime));
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
				}
				loading(current, current, (current - start) / Math.max(1, System.currentTimeMillis() - startTime));
				synchronized (DownloadManager.this) {
					if (stopped(myRun))
						return;
					file.delete();
					if (!temp.renameTo(file))
						throw new IOException("cannot rename " + temp);
					mHandlers.remove(url);
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null)
							mCallback.onSuccess(url);
					}
				});
			} catch (final IOException e) {
				synchronized (DownloadManager.this) {
					if (stopped(myRun))
						return;
					mHandlers.remove(url);
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null)
							mCallback.onFailure(url, e.toString());
					}
				});
			}
		}

		// Reported only with a known, nonzero total (MainActivity divides by it).
		private void loading(final long total, final long current, final long speed) {
			if (total <= 0)
				return;
			post(new Runnable() {
				@Override
				public void run() {
					if (mCallback != null)
						mCallback.onLoading(url, total, current, speed);
				}
			});
		}
	}
}
