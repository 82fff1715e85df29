/*
 * Builds the settings screen: the first account's nickname and round avatar, two switches stored
 * through AppConfig, the app's version name and the total size of four cache folders. A single
 * onClick dispatches taps on the profile row, cache row, update row, about row and logout button
 * by view id. Cache clearing and avatar loading run on worker threads and hand their results back
 * to the main thread, through a Handler and runOnUiThread respectively. initView looks views up by
 * id, so it must run after setContentView.
 */
package com.belvolia.jrkt;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.belvolia.jrkt.update.UpdateManager;
import com.belvolia.jrkt.view.CircleImageDrawable;

import java.io.File;

/**
 * Registers itself as the click listener of every clickable row set up in initView, so onClick
 * tells them apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckBox check_box_wifi;
	private CheckBox check_box_auto_play;
	private LinearLayout about;
	private LinearLayout update;
	private LinearLayout clean_cache;
	private TextView cache_text;
	/**
	 * Filled by getCurrentVersion; it stays null if the package lookup fails.
	 */
	private String curVersionName;
	private TextView current_version;
	private RelativeLayout info_layout;
	private ImageView headImage;
	private TextView nickname;
	private Button mLogoutBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, or every findViewById there returns null.
		setContentView(R.layout.setting);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		initView();
	}
	
	private void initView() {
		about = (LinearLayout) findViewById(R.id.layout_about);
		about.setClickable(true);
		about.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.login_pic);
		nickname = (TextView) findViewById(R.id.nickname);
		// A null account array means nobody is logged in, so the nickname keeps its layout
		// default; otherwise the first account's "Nickname" is shown.
		if (DBDataStorage.getAccounts(this) != null) {
			nickname.setText(DBDataStorage.getUserData(this, "Nickname",DBDataStorage.getAccounts(this)[0]));
		}

		info_layout = (RelativeLayout) findViewById(R.id.info_layout);
		info_layout.setOnClickListener(this);

		clean_cache = (LinearLayout) findViewById(R.id.clear_cache);
		clean_cache.setOnClickListener(this);
		cache_text = (TextView) findViewById(R.id.clear_cache_size);
		check_box_wifi = (CheckBox) findViewById(R.id.checkbox_wifi);
		// The stored value is applied before the listener is attached, so setting the initial
		// state writes nothing back to the config.
		check_box_wifi.setChecked(AppConfig.getAppConfig().getNoWifiDownLoad(this));
		check_box_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores whatever state the box has just taken, so the config always mirrors the
				// switch.
				if (check_box_wifi.isChecked()) {
					AppConfig.getAppConfig().setNoWifiDownLoad(SettingActivity.this, true);
				} else {
					AppConfig.getAppConfig().setNoWifiDownLoad(SettingActivity.this, false);
				}
			}
		});
		
		check_box_auto_play = (CheckBox) findViewById(R.id.checkbox_autoplay);
		check_box_auto_play.setChecked(AppConfig.getAppConfig().getAutoPlay(this));
		check_box_auto_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (check_box_auto_play.isChecked()) {
					AppConfig.getAppConfig().setAutoPlay(SettingActivity.this, true);
				} else {
					AppConfig.getAppConfig().setAutoPlay(SettingActivity.this, false);
				}
			}
		});

	    update = (LinearLayout) findViewById(R.id.update);
	    update.setOnClickListener(this);
	    current_version = (TextView) findViewById(R.id.current_version);
	    // Must run before setText, since it is what fills curVersionName.
	    getCurrentVersion();
	    current_version.setText(curVersionName);
	    
	    mLogoutBtn = (Button) findViewById(R.id.b_logout);
	    mLogoutBtn.setOnClickListener(this);
		
		// Sums the internal files folder, the cache folder and the image and download save paths;
		// if the total is 0 the label keeps "0KB" instead of the formatter's output.
		File external_cache = null;
		long Cache_size = 0;
		String clear_size = "0KB";
		File cache = this.getFilesDir();
		File res_cache = this.getCacheDir();
		Cache_size += FileUtil.getDirSize(cache);
		Cache_size += FileUtil.getDirSize(res_cache);
		external_cache = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
		Cache_size += FileUtil.getDirSize(external_cache);
		external_cache = new File(AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH);
		Cache_size += FileUtil.getDirSize(external_cache);

		if (Cache_size > 0)
			clear_size = FileUtil.formatFileSizeEx(Cache_size);

		cache_text.setText(clear_size);
	}
	
	/**
	 * Decodes the first account's portrait off the main thread and sets it as a circle 60dp
	 * across, converted to pixels; with no account, or a null bitmap, the view is left untouched.
	 */
	private void setDefaultAvatar() {
		if (DBDataStorage.getAccounts(this) != null) {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = FileUtil.getPortrait(DBDataStorage.getAccounts(SettingActivity.this)[0]);
					if (bitmap != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (headImage != null) {
									headImage.setImageDrawable(new CircleImageDrawable(bitmap, MCResolution
											.dip2px(SettingActivity.this, 60)));
								}
							}
						});
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onResume() {
		 // Runs on each resume, so a portrait changed while another screen was on top is shown on
		 // return.
		 setDefaultAvatar();
		super.onResume();
	}
	
	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.setting);
	}
	
	@Override
	public void showLeftMenuUi() {
		
	}
	
	@Override
	public void showSearchUi() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A logged-in user goes to the profile screen, anyone else to the login screen.
		case R.id.info_layout:
			if (DBDataStorage.getAccounts(SettingActivity.this) != null) {
				Intent intent2 = new Intent(SettingActivity.this, UserInfoActivity.class);
				startActivity(intent2);
			} else {
				Intent intent1 = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.clear_cache:
			clearAppCache();
			break;
		case R.id.update:
			UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			break;
		case R.id.layout_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.b_logout:
			// Removes only the first account and closes the screen; with no account the tap does
			// nothing.
			if (DBDataStorage.getAccounts(this) != null) {
				DBDataStorage.removeAccount(this, DBDataStorage.getAccounts(this)[0]);
				SettingActivity.this.finish();
			}
		default:
			break;
		}
	}

	public void clearAppCache() {
		// The Handler is created on the calling main thread, so its handleMessage runs there,
		// where toasts and the label can be touched; what is 1 means success and -1 failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "缓存清除成功", Toast.LENGTH_SHORT).show();
					cache_text.setText("0KB");
				} else {
					Toast.makeText(getApplicationContext(), "缓存清除失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Any exception thrown while clearing is turned into the failure message.
					FileUtil.clearAppCache(SettingActivity.this);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Reads this app's own version name from the PackageManager.
	 */
	private void getCurrentVersion() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// 当前应用的版本名称
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}
}
