/*
 * Shows the service_protocal layout under the fixed title "服务协议", with a back button and no search
 * button; no text is set in code.
 */
package com.belvolia.jrkt;

import android.os.Bundle;

/**
 * Shows the service terms that registering accepts.
 */
public class ServiceProtocalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_protocal);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
	}

	@Override
	public String getCustomTitle() {
		return "服务协议";
	}

	/**
	 * Left empty: this screen has no left menu or search UI.
	 */
	@Override
	public void showLeftMenuUi() {

	}

	@Override
	public void showSearchUi() {

	}
}
