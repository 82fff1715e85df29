package com.belvolia.jrkt.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.belvolia.jrkt.data.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Files on the device: saved pictures, the account portraits, folder sizes and storage totals.
 */
public class FileUtil {

	/**
	 * Saves the bitmap as PNG in the image folder and returns its path, or null when it fails.
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		AppConfig.getAppConfig();
		File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 头像文件：外部存储/.jrkt/<account>.jpg */
	private static File portraitFile(String account) {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/.jrkt/" + account + ".jpg");
	}

	/**
	 * Saves the account's portrait as JPEG at the path the profile screen uploads from.
	 */
	public static void savePortrait(Bitmap bitmap, String account) {
		if (bitmap == null) {
			return;
		}
		File file = portraitFile(account);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The account's saved portrait, or null when there is none.
	 */
	public static Bitmap getPortrait(String account) {
		File file = portraitFile(account);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Downloads a picture, or null when it cannot be had.
	 */
	public static Bitmap getImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Total size of the files in the folder and its subfolders; 0 when it does not exist.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * Deletes the files in the app's files and cache folders and in the image and download
	 * folders; the folders themselves stay.
	 */
	public static void clearAppCache(Context context) {
		AppConfig.getAppConfig();
		clearDir(context.getFilesDir());
		clearDir(context.getCacheDir());
		clearDir(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH));
		clearDir(new File(AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH));
	}

	private static void clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			} else {
				file.delete();
			}
		}
	}

	/** 存储空间总大小(字节) */
	public static long getAllSDSize(String path) {
		return new File(path).getTotalSpace();
	}

	/** 存储空间可用大小(字节) */
	public static long getAvailaleSDSize(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * Storage sizes: "512B", "1.50KB", "20.00MB", "3.25GB".
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Media and progress sizes with one decimal: "512B", "1.5K", "20.0M", "3.3G".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * Cache sizes in KB at least: "0.50KB", "20.00MB", "3.25GB".
	 */
	public static String formatFileSizeEx(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private FileUtil() {
	}
}
