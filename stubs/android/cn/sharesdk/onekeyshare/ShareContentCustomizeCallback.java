/*
 * ShareSDK ShareContentCustomizeCallback: a plain stand-in written for this app. Lets the app
 * change the share parameters for the platform picked.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
