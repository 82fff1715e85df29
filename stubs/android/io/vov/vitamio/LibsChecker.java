/*
 * Vitamio LibsChecker: a plain stand-in written for this app. This host has no native libraries to
 * unpack, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
