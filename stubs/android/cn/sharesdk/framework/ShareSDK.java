/*
 * ShareSDK ShareSDK: a plain stand-in written for this app. The sharing service is not reached
 * from here, so setting up and the platform settings are accepted and change nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}
}
