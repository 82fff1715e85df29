/*
 * ShareSDK OnekeyShare: a plain stand-in written for this app. show() offers the platforms the app
 * customises (Wechat, WechatMoments, Email) in a list dialog. For the one picked it builds the
 * share parameters from the title, text and URL set here, passes them through the customise
 * callback, and reports the share as complete to the listener, with the final parameters in the
 * result map ("title", "text", "url", "imagePath", "shareType"). Nothing is sent anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.email.Email;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", Email.NAME };
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/** Accepted: there is no authorisation here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Accepted: no platform offered here shows a comment, site or site URL. */
	public void setComment(String comment) {
	}

	/** Accepted, as setComment. */
	public void setSite(String site) {
	}

	/** Accepted, as setComment. */
	public void setSiteUrl(String siteUrl) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(Email.NAME.equals(PLATFORMS[which]) ? new Email() : new Platform(PLATFORMS[which]));
			}
		}).show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setUrl(url);
		if (customizeCallback != null)
			customizeCallback.onShare(platform, params);
		if (callback != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("title", params.getTitle());
			res.put("text", params.getText());
			res.put("url", params.getUrl());
			res.put("imagePath", params.getImagePath());
			res.put("shareType", params.getShareType());
			callback.onComplete(platform, Platform.ACTION_SHARE, res);
		}
	}
}
