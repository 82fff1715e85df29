package com.belvolia.jrkt;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity that gives subclasses a hook to run before the activity is created.
 */
public class ThinkAndroidBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onPreOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs at the start of onCreate, before the activity itself is created.
	 */
	protected void onPreOnCreate(Bundle savedInstanceState) {
	}
}
