/*
 * Main screen built on TabActivity, with three tabs hosting TodayClassActivity, AllClassActivity
 * and MyClassActivity, switched by a RadioGroup that also sets the title text. onCreate registers
 * a callback on the DownloadManager that turns download events into "downloadsuccess",
 * "downloadfailed" and "downloadprogress" broadcasts carrying the URL. On success it also marks
 * the item in the application's download list. A DrawerView side menu is toggled by the left title
 * button and closed by Back, and onResume asks the drawer to refresh the login status.
 */
package com.belvolia.jrkt;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.DownloadVideoItem;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ta.util.download.DownLoadCallback;
import com.ta.util.download.DownloadManager;
import com.ta.util.download.IDownloadService;

/***
 * 系统主界面，包括左侧菜单显示,已经主界面标签页等。
 * 
 */
public class MainActivity extends TabActivity {
	private ImageButton leftmenu;// 用来显示最左边的菜单
	private ImageButton rightsearch;// 搜索
	/**
	 * Created at the end of onCreate; onBackClicked and onKeyDown both rely on it being set.
	 */
	protected SlidingMenu side_drawer;
	private DrawerView drawer = null;
	private TextView title;
	private TabHost tabHost;
	private DownloadManager downloadManager;
	/**
	 * Set when serviceConnection receives its binder.
	 */
	private IDownloadService downloadService;

	@SuppressLint("InlinedApi")
	/* 进入主界面调用的方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		leftmenu = (ImageButton) findViewById(R.id.base_title_imb);
		leftmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackClicked(v);
			}
		});

		rightsearch = (ImageButton) findViewById(R.id.base_title_right);
		rightsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击搜索按钮
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		title = (TextView) findViewById(R.id.custom_title);
		title.setText(getResources().getString(R.string.main_todayclass_text));

		tabHost = getTabHost();
		// Each tab's tag ("today", "all", "my") must match the tags used in the RadioGroup
		// listener, or setCurrentTabByTag finds no tab.
		Intent intent = new Intent().setClass(this, TodayClassActivity.class);

		TabHost.TabSpec spec = tabHost.newTabSpec("today").setIndicator("today")
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, AllClassActivity.class);
		spec = tabHost.newTabSpec("all").setIndicator("all").setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, MyClassActivity.class);
		spec = tabHost.newTabSpec("my").setIndicator("my").setContent(intent);
		tabHost.addTab(spec);
		RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.main_tab_group);

		/* 切换标签页并更新标题 */
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_tab_todayclass:
							tabHost.setCurrentTabByTag("today");
							title.setText(getResources().getString(
									R.string.main_todayclass_text));
							break;
						case R.id.main_tab_allclass:
							tabHost.setCurrentTabByTag("all");
							title.setText(getResources().getString(
									R.string.main_allclass_text));
							break;
						case R.id.main_tab_myclass:
							tabHost.setCurrentTabByTag("my");
							title.setText(getResources().getString(
									R.string.main_myclass_text));
							break;
						default:
							break;

						}

					}
				});

		// The returned instance is discarded; only the call itself matters here.
		AppConfig.getAppConfig();
		// The manager is obtained for the directory in AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH, and
		// the callback set below receives the events of its downloads.
		downloadManager = DownloadManager.getDownloadManager(AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH);
		downloadManager.setDownLoadCallback(new DownLoadCallback() {
			@Override
			public void onSuccess(String url) {
				Log.d("dowanload", "onSuccess="+url);
				Toast.makeText(MainActivity.this, "下载完成",Toast.LENGTH_LONG).show();
				DownLoadVideoList mDownVideoList = AppApplication.getApp()
						.getDownLoadList();
				DownloadVideoItem item = mDownVideoList
						.findDownLoadItemByUrl(url);
				// The item found by URL gets download state 6, and the whole list is then saved
				// back through AppApplication.
				item.setDownloadState(6);
				AppApplication.getApp().saveDownLoadList(
						mDownVideoList);
				// Other screens learn of each download result through these broadcasts, keyed by
				// the action string and the "url" extra.
				Intent mIntent = new Intent();
				mIntent.setAction("downloadsuccess");
				mIntent.putExtra("url", url);
				sendBroadcast(mIntent);
			}
			@Override
			public void onFailure(String url, String strMsg) {
				Log.d("dowanload", "onFailure="+url);
				Intent mIntent = new Intent();
				mIntent.setAction("downloadfailed");
				mIntent.putExtra("url", url);
				sendBroadcast(mIntent);
			}
			@Override
			public void onLoading(String url, long totalSize, long currentSize,
					long speed) {
				super.onLoading(url, totalSize, currentSize, speed);
				// The percentage uses long integer math, so 3,500,000 of 10,000,000 bytes gives
				// 100*3500000/10000000 = 35. It is only logged; the broadcast carries the raw
				// sizes so receivers compute their own progress.
				long downloadPercent=100*currentSize/totalSize;
				Intent mIntent = new Intent();
				mIntent.setAction("downloadprogress");
				mIntent.putExtra("url", url);
				mIntent.putExtra("downloadcurrentsize", currentSize);
				mIntent.putExtra("downloadallsize", totalSize);
				sendBroadcast(mIntent);
				Log.d("dowanload", "speed"+speed+"kbps"+"downloadPercent"+downloadPercent);
			}
		});
		
		// The drawer is built last, after the content view and listeners exist.
		drawer = new DrawerView(this);
		side_drawer = drawer.initSlidingMenu();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到主界面
		if (drawer != null) {
			drawer.updateLoginStatus();
		}
	}


	/**
	 * Toggles the side menu between shown and hidden; any exception from the menu is caught, so
	 * the click then has no effect.
	 */
	protected void onBackClicked(View v) {
		try {
			if (side_drawer.isMenuShowing()) {
				side_drawer.showContent();
			} else {
				side_drawer.showMenu();
			}
		} catch (Exception e) {

		}
	}


	/**
	 * Back closes the menu if either side of it is open and finishes the activity only when both
	 * are hidden. The Menu key is consumed with no action, and other keys get the default
	 * handling, whose result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!side_drawer.isMenuShowing()
					&& !side_drawer.isSecondaryMenuShowing()) {
				finish();
			} else {
				side_drawer.showContent();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			isProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		return isProcessed;
	}
	/**
	 * Stores the binder as IDownloadService when connected; a disconnect leaves the last value in
	 * place.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = ((IDownloadService) service);
		}
	};
}
