/*
 * ShareSDK Email: a plain stand-in written for this app. The e-mail platform.
 */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
	public static final String NAME = "Email";

	public Email() {
		super(NAME);
	}
}
