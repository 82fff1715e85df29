package com.belvolia.jrkt.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * App settings: the server address, the save folders on external storage and the user's
 * preferences kept in SharedPreferences.
 */
public class AppConfig {
	/** 服务器地址，由系统属性jrkt.server设置，须以“/”结尾 */
	public static final String SERVER = System.getProperty("jrkt.server", "http://203.0.113.10:8001/");
	/** 下载保存目录 */
	public static String DEFAULT_SAVE_DOWNLOAD_PATH = downloadPath();
	/** 图片保存目录 */
	public static String DEFAULT_SAVE_IMAGE_PATH = imagePath();

	private static final String PREFS_NAME = "jrkt_config";
	private static final String KEY_NO_WIFI_DOWNLOAD = "no_wifi_download";
	private static final String KEY_AUTO_PLAY = "auto_play";
	private static final String KEY_HEAD_IMAGE_NEW = "head_image_new";

	private static AppConfig appConfig;

	/**
	 * The save paths are read again from the current external storage on every call and their
	 * folders made, so callers may use the two fields right after it.
	 */
	public static synchronized AppConfig getAppConfig() {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		DEFAULT_SAVE_DOWNLOAD_PATH = downloadPath();
		DEFAULT_SAVE_IMAGE_PATH = imagePath();
		new File(DEFAULT_SAVE_DOWNLOAD_PATH).mkdirs();
		new File(DEFAULT_SAVE_IMAGE_PATH).mkdirs();
		return appConfig;
	}

	private static String downloadPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/.jrkt/download/";
	}

	private static String imagePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/.jrkt/images/";
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否允许非wifi网络下载和播放，默认不允许 */
	public boolean getNoWifiDownLoad(Context context) {
		return prefs(context).getBoolean(KEY_NO_WIFI_DOWNLOAD, false);
	}

	public void setNoWifiDownLoad(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_NO_WIFI_DOWNLOAD, value).commit();
	}

	/** 是否自动播放，默认否 */
	public boolean getAutoPlay(Context context) {
		return prefs(context).getBoolean(KEY_AUTO_PLAY, false);
	}

	public void setAutoPlay(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_AUTO_PLAY, value).commit();
	}

	/** 头像是否有更新需要下载，默认否 */
	public boolean getHeadImageNew(Context context) {
		return prefs(context).getBoolean(KEY_HEAD_IMAGE_NEW, false);
	}

	public void setHeadImageNew(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_HEAD_IMAGE_NEW, value).commit();
	}

	private AppConfig() {
	}
}
