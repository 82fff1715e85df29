/*
 * Wraps the Android ConnectivityManager taken from a Context to answer three questions: whether an
 * active network is available, whether the Wi-Fi network is connected, and which of three labels
 * fits the active network's type.
 */
package com.belvolia.jrkt.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private NetworkUtil(){
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// No active network gives null, which is reported as unavailable.
		if (workinfo == null || !workinfo.isAvailable())
			return false;
		else {
			return true;
		}
	}

	/**
	 * 检查是否是Wifi环境
	 */
	public static boolean checkWifiAvailable(Context context) {
		// Any exception thrown during the lookup is reported as no Wi-Fi.
		try {
			ConnectivityManager mag = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = mag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (network != null && network.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断当其网络环境
	 */
	public static String whichNetWorkConnexted(Context context) {
		// Stays empty when there is no active network or its type name matches none of the three
		// checks; for example, a type name of EDGE returns GSM.
		String netType = "";
		// 获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		if (netWorkInfo != null) {
			// typeName 已WIFI方式上网
			if (netWorkInfo.getTypeName().equals("WIFI")) {
				netType = "WIFI";
			}
			// typeName 已EDGE方式上网
			if (netWorkInfo.getTypeName().equals("EDGE")) {
				netType = "GSM";
			}
			// typeName 已移动网络方式上网
			if (netWorkInfo.getTypeName().equals("MOBILE")) {
				netType = "MOBILE";
			}
		}
		return netType;
	}
}
