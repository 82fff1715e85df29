/*
 * Offers app updates. checkAppUpdate asks the server in an AsyncTask and compares the offered
 * version code with the installed one. A newer version is shown in a dialog whose confirm button
 * starts downloadApk, which fetches the package in a second AsyncTask and then hands the file to
 * the system installer.
 */
package com.belvolia.jrkt.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belvolia.jrkt.bean.UpdateEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.net.JrktServerApi;

import java.io.File;

/**
 * Asks the server for a newer app version, offers it with its log and installs the downloaded
 * package.
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Checks off the UI thread. A newer version is offered in a dialog; otherwise, when isShowMsg
	 * is set, a toast says this is the newest version or that the check failed.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Read on the calling thread before the task starts; it is 0 when the package info cannot
		// be read, so any positive offered code then counts as newer.
		final int curVersionCode = getVersionCode(context);
		new AsyncTask<Void, Void, UpdateEntity>() {
			@Override
			protected UpdateEntity doInBackground(Void... params) {
				return JrktServerApi.CheckVersion(String.valueOf(curVersionCode));
			}

			@Override
			protected void onPostExecute(UpdateEntity update) {
				if (update == null) {
					if (isShowMsg) {
						Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
					}
				} else if (parseCode(update.getVersionCode()) > curVersionCode) {
					// Only a strictly greater code is offered: with version 12 installed, an
					// offered "13" shows the dialog, while "12" or an unparsable code (read as 0)
					// does not.
					showUpdateDialog(context, update);
				} else if (isShowMsg) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void showUpdateDialog(final Context context, final UpdateEntity update) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + update.getVersionName())
				.setMessage(update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(context, update);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * Downloads the package into the download folder and opens it for installing.
	 */
	private void downloadApk(final Context context, final UpdateEntity update) {
		AppConfig.getAppConfig();
		final String path = AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH;
		// The file name carries the version code, so an offered 13 is saved as jrkt_13.apk in the
		// download folder that the getAppConfig call above has just resolved and created.
		final String fileName = "jrkt_" + update.getVersionCode() + ".apk";
		Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return JrktServerApi.downLoadFile(update.getDownloadUrl(), path, fileName);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure nothing is installed; the path + fileName joined below works because
				// the download path ends with '/'.
				if (!result) {
					Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path + fileName)),
						"application/vnd.android.package-archive");
				// NEW_TASK is required when context is not an activity, since such a context
				// cannot start an activity without it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private int parseCode(String code) {
		try {
			// Spaces are trimmed; null, empty or non-numeric codes become 0 through the catch.
			return Integer.parseInt(code.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private UpdateManager() {
	}
}
