/*
 * Fills the about screen: the title bar gets a back button and no search button, the name label
 * gets the app name, and the version label reads "版本 " plus the installed version name.
 */
package com.belvolia.jrkt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and its version name.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		((TextView) findViewById(R.id.about_app_name)).setText(getResources().getString(R.string.app_name));
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// Looks up this app's own package with no flags; versionName is the one the installed
			// package declares.
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the label keeps whatever the layout gave it.
			e.printStackTrace();
		}
	}

	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.setting_about);
	}

	@Override
	public void showLeftMenuUi() {

	}

	@Override
	public void showSearchUi() {

	}
}
