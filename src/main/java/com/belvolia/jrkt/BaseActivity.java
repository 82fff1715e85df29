/*
 * Wraps each subclass layout in a shared layout with a title bar, whose left button runs
 * onBackClicked and right button runs showSearchUi. onCreate installs the shared layout and wires
 * both buttons. The overridden setContentView then inflates the subclass layout into the container
 * view and sets the title from getCustomTitle. Subclasses call super.onCreate before
 * setContentView; if the container is missing, getContainer installs the shared layout again.
 */
package com.belvolia.jrkt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 类的解释,这个类是一个基础类,目的是封装好标题栏头和内容区
 */
public abstract class BaseActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "BaseActivity";
	/**
	 * One minute in milliseconds: 60 * 1000 = 60000.
	 */
	protected final static long ONE_MINITU = 60 * 1000L;
	protected final static int ANIMATION_TIME = 30;

	private ImageButton leftmenu;
	private ImageButton rightsearch;
	private long mExitTime; //推出程序标记

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls super.setContentView directly, because this class's own setContentView inflates
		// into the container instead of replacing the window content.
		super.setContentView(R.layout.activity_base_layout);
		initView();
	}

	private void initView() {
		leftmenu = (ImageButton) findViewById(R.id.base_title_imb);
		rightsearch = (ImageButton) findViewById(R.id.base_title_right);
		 leftmenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
			 
		 });
		
		 rightsearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showSearchUi();
			}
			
		});
	}

	/**
	 * 隐藏搜索图标
	 */
	protected void hideRightSearchButton() {
		// These helpers do nothing if initView did not find the buttons.
		if (rightsearch != null)
			rightsearch.setVisibility(View.GONE);
	}

	protected void setLeftButtonImage(int resid) {
		if (leftmenu != null)
			leftmenu.setBackgroundResource(resid);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; the menu key is consumed and does nothing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public abstract void showLeftMenuUi();
	/**
	 * 如果点击右侧按钮,那么显示搜索
	 */
	public abstract void showSearchUi();
	
	@Override
	public void setContentView(int layoutResID) {
		// The subclass layout becomes a child of the container, so the title bar stays above it.
		getLayoutInflater().inflate(layoutResID, getContainer());
		setUpTitle();
	}

	private void setUpTitle() {
		 TextView title = (TextView) findViewById(R.id.custom_title);
		 title.setText(getCustomTitle());
	}

	public abstract String getCustomTitle();


	protected ViewGroup getContainer() {
		ViewGroup localViewGroup = (ViewGroup) findViewById(R.id.container);
		// A missing container means the shared layout is not in place yet, so it is installed and
		// the title set before returning.
		if (localViewGroup == null) {
			super.setContentView(R.layout.activity_base_layout);
			localViewGroup = (ViewGroup) findViewById(R.id.container);
			setUpTitle();
		}

		return localViewGroup;
	}

	/**
	 * 这个方法可以重写自己实现
	 *
	 */
	protected void onBackClicked(View v) {
		// Falls back to finish() if onBackPressed throws.
		try {
			onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	protected void gotoActivity(Class<? extends Activity> activity) {
		Intent i = new Intent(this, activity);
		// With CLEAR_TOP, if the target is already in the task, the screens above it close and it
		// comes to the front.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
