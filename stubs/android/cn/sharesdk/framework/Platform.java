/*
 * ShareSDK Platform: a plain stand-in written for this app. A sharing platform known by its name,
 * with the share parameters a share carries.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	/** The action reported to PlatformActionListener for a share. */
	public static final int ACTION_SHARE = 9;

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public static class ShareParams {
		private String title;
		private String text;
		private String url;
		private String imagePath;
		private Bitmap imageData;
		private int shareType;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public Bitmap getImageData() {
			return imageData;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
