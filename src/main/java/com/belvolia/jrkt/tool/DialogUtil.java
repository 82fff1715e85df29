package com.belvolia.jrkt.tool;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	/**
	 * Shows the given progress dialog with the message; the user cannot cancel it by touching
	 * outside.
	 */
	public static void showLoadingDialog(Context context, ProgressDialog dialog, String message) {
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private DialogUtil() {
	}
}
