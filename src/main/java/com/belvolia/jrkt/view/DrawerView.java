/*
 * Builds a left sliding menu attached to the activity's content, binds its rows and routes taps on
 * them to other activities. Rows that need an account open the login screen when no account is
 * stored. initSlidingMenu calls initView, which shows the stored nickname and calls getUserinfo.
 * If an account exists, getUserinfo starts two background tasks: PortraitTask downloads and saves
 * the head image while the head-image-new flag is set, and LoginTask logs in again and writes the
 * returned profile into DBDataStorage. LoginTask may set that flag and start PortraitTask again
 * when the photo id changes. The view fields stay null until initSlidingMenu has run, and
 * updateLoginStatus and setHeadImage refresh the header from local storage only.
 */
package com.belvolia.jrkt.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.jrkt.LoginActivity;
import com.belvolia.jrkt.MyAttentionActivity;
import com.belvolia.jrkt.MyCacheActivity;
import com.belvolia.jrkt.MyCommentActivity;
import com.belvolia.jrkt.MyMessageActivity;
import com.belvolia.jrkt.PlayRecordActivity;
import com.belvolia.jrkt.R;
import com.belvolia.jrkt.SettingActivity;
import com.belvolia.jrkt.UserInfoActivity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class DrawerView implements View.OnClickListener {

	private final Activity activity;
	private RelativeLayout myattention_layout;
	private RelativeLayout mycomment_layout;
	private RelativeLayout playrecord_layout;
	private RelativeLayout mymessage_layout;
	private RelativeLayout download_layout;
	private RelativeLayout setting_layout;
	private LinearLayout info_layout;
	private ImageView login_pic;
	private TextView login_rightnow;
	/**
	 * Holds the running image task and is cleared in its onPostExecute; updateHeadImage does not
	 * check it, so a second call starts another task.
	 */
	private PortraitTask portraitTask;
	/**
	 * Non-null while a login is running; getUserinfo only starts a new login when it is null.
	 */
	private LoginTask logintask;
	/**
	 * Set by initSlidingMenu; initView looks up every view through it, so it must exist before
	 * initView runs.
	 */
	SlidingMenu localSlidingMenu;
	
	public DrawerView(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Creates the menu, puts it behind the activity content and inflates the menu layout, then
	 * binds the views; the menu's content dims with a fade degree of 0.35 while it slides.
	 */
	public SlidingMenu initSlidingMenu() {
		localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		localSlidingMenu.setShadowDrawable(R.drawable.shadow);
		localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		localSlidingMenu.setFadeDegree(0.35f);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		localSlidingMenu.setMenu(R.layout.sliding_behind_layout);
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				
			}
		});
		localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
			}
		});
		// Runs after setMenu so that findViewById can find the rows of the inflated menu layout.
		initView();
		return localSlidingMenu;
	}
	
	/**
	 * A new task is created on each call, because an AsyncTask instance can execute only once.
	 */
	private void updateHeadImage() {
		portraitTask = new PortraitTask();
		portraitTask.execute();
	}
	
	private class PortraitTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap newPortrait = null;
			// The download happens only while the flag is set; it is cleared only after a
			// successful download and save, so a failed download is tried again on the next call.
			if (AppConfig.getAppConfig().getHeadImageNew(activity)) {
				// The address is read from the first stored account, where LoginTask writes it
				// under the key photourl.
				String photoUrl = DBDataStorage.getUserData(activity, "photourl", DBDataStorage.getAccounts(activity)[0]);
				if (!TextUtils.isEmpty(photoUrl)) {
					newPortrait = FileUtil.getImage(photoUrl);
					if (newPortrait != null) {
						FileUtil.savePortrait(newPortrait, DBDataStorage.getAccounts(activity)[0]);
						AppConfig.getAppConfig().setHeadImageNew(activity, false);
					}
				}
			}
			return newPortrait;
		}

		@Override
		protected void onPostExecute(Bitmap newPortrait) {
			if (newPortrait != null) {
				// Shows the new image as a CircleImageDrawable sized from 60 dp converted to
				// pixels; a null result leaves the current image unchanged.
				login_pic.setImageDrawable(new CircleImageDrawable(newPortrait, MCResolution.dip2px(activity, 60)));
			}
			portraitTask = null;
		}
		
	}
	
	/**
	 * Starts the head image task (it downloads only while the head-image-new flag is set), then
	 * logs in again with the stored credentials of the first account to refresh the profile.
	 * Skipped when no account is stored. The null check on logintask keeps at most one login
	 * running.
	 */
	private void getUserinfo() {
		if (DBDataStorage.getAccounts(activity) != null) {
			updateHeadImage();
			String username = DBDataStorage.getUserData(activity, "username", DBDataStorage.getAccounts(activity)[0]);
			String password = DBDataStorage.getUserData(activity, "password", DBDataStorage.getAccounts(activity)[0]);
			if (logintask == null) {
				logintask = new LoginTask();
				logintask.execute(username, password);
			}
		}
	}
	
	private void initView() {
		login_pic = (ImageView) localSlidingMenu.findViewById(R.id.login_pic);
		playrecord_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.playrecord_layout);
		myattention_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.myattention_layout);
		download_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.download_layout);
		mymessage_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.mymessage_layout);
		mycomment_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.mycomment_layout);
		setting_layout = (RelativeLayout) localSlidingMenu.findViewById(R.id.setting_layout);
		info_layout = (LinearLayout) localSlidingMenu.findViewById(R.id.info_layout);
		login_rightnow = (TextView) localSlidingMenu.findViewById(R.id.login_rightnow);
		// With a stored account the label shows that account's nickname, otherwise the login
		// prompt string.
		if (DBDataStorage.getAccounts(activity) != null) {
			login_rightnow.setText(DBDataStorage.getUserData(activity, "Nickname", DBDataStorage.getAccounts(activity)[0]));
		} else {
			login_rightnow.setText(R.string.login_rightnow);
		}
		
		playrecord_layout.setOnClickListener(this);
		myattention_layout.setOnClickListener(this);
		download_layout.setOnClickListener(this);
		mymessage_layout.setOnClickListener(this);
		mycomment_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		info_layout.setOnClickListener(this);
		
		// Called after login_pic and login_rightnow are bound, because the results of both tasks
		// are written into the stored data and views.
		getUserinfo();
	}
	
	/**
	 * Loads the portrait file that PortraitTask saved for the first account; nothing changes if
	 * there is no file or the views are not bound yet.
	 */
	public void setHeadImage() {
		Bitmap portrait = FileUtil.getPortrait(DBDataStorage.getAccounts(activity)[0]);
		if (portrait != null && login_pic != null) {
			login_pic.setImageDrawable(new CircleImageDrawable(portrait, MCResolution.dip2px(activity, 60)));
		}
	}
	
	/**
	 * Does nothing before initSlidingMenu has run, since login_rightnow is still null. When logged
	 * in, it shows the nickname and the saved portrait, otherwise the prompt text and the default
	 * image.
	 */
	public void updateLoginStatus() {
		if (login_rightnow != null) {
			if (DBDataStorage.getAccounts(activity) != null) {
				login_rightnow.setText(DBDataStorage.getUserData(activity, "Nickname", DBDataStorage.getAccounts(activity)[0]));
				setHeadImage();
			} else {
				login_rightnow.setText(R.string.login_rightnow);
				login_pic.setImageDrawable(activity.getResources().getDrawable(R.drawable.user_default_login));
			}
		}
	}
	
	/**
	 * Play record, cache and settings open directly; attention, messages, comments and user info
	 * open only with a stored account and otherwise open LoginActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.playrecord_layout:
			intent = new Intent(activity, PlayRecordActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.myattention_layout:
			if (DBDataStorage.getAccounts(activity) != null) {
				intent = new Intent(activity, MyAttentionActivity.class);
				activity.startActivity(intent);
			} else {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.download_layout:
			intent = new Intent(activity, MyCacheActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.mymessage_layout:
			if (DBDataStorage.getAccounts(activity) != null) {
				intent = new Intent(activity, MyMessageActivity.class);
				activity.startActivity(intent);
			} else {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.mycomment_layout:
			if (DBDataStorage.getAccounts(activity) != null) {
				intent = new Intent(activity, MyCommentActivity.class);
				activity.startActivity(intent);
			} else {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.setting_layout:
			intent = new Intent(activity, SettingActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.info_layout:
			if (DBDataStorage.getAccounts(activity) != null) {
				intent = new Intent(activity, UserInfoActivity.class);
				activity.startActivity(intent);
			} else {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs in with params[0] as user name and params[1] as password, keeping both in fields so
	 * onPostExecute can store them under the returned user id.
	 */
	private class LoginTask extends AsyncTask<String, Boolean, Boolean> {

		private UserInfoEntity mUserInfo;
		private String username;
		private String password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			username = params[0];
			password = params[1];
			mUserInfo = JrktServerApi.login(username, password);
			// The login counts as successful exactly when the server call returned a user object.
			return mUserInfo != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The user id turned into a string is the account key; the account is added first
				// and every profile field is then written under it.
				DBDataStorage.addAccount(activity, "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "PhoneNo", mUserInfo.getPhoneNumber(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "Email", mUserInfo.getEmail(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "SchoolName", mUserInfo.getSchoolName(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "Nickname", mUserInfo.getNickName(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "Name", mUserInfo.getName(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "Area", mUserInfo.getArea(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "ClassName", mUserInfo.getClassName(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "Grade", mUserInfo.getGrade(), "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "CreateDate", mUserInfo.getCreateDate(), "" + mUserInfo.getId());
				// A head photo id of -1 skips all photo handling, which keeps the old photoid,
				// photourl and flag.
				if (mUserInfo.getHeaderphotoid() != -1) {
					// The old id is read before the new one overwrites it, otherwise the
					// comparison below would always find them equal.
					String oldphotoid = DBDataStorage.getUserData(activity, "photoid", DBDataStorage.getAccounts(activity)[0]);
					DBDataStorage.setUserData(activity, "photoid", String.valueOf(mUserInfo.getHeaderphotoid()), "" + mUserInfo.getId());
					DBDataStorage.setUserData(activity, "photourl", mUserInfo.getHeadPhotoUrl(), "" + mUserInfo.getId());
					if (!TextUtils.isEmpty(oldphotoid)) {
						// The stored value was written by String.valueOf of the returned photo id,
						// so it parses back as a number.
						Long oldid = Long.parseLong(oldphotoid);
						if (oldid.longValue() != mUserInfo.getHeaderphotoid().longValue()) { // if the headphoto is updated 
							// Started after the new address and the flag are stored, so it
							// downloads the new photo.
							AppConfig.getAppConfig().setHeadImageNew(activity, true);
							updateHeadImage();
						} else {
							// The photo is unchanged, so clearing the flag keeps later image tasks
							// from downloading it again.
							AppConfig.getAppConfig().setHeadImageNew(activity, false);
						}
					} else {
						// There is no earlier photo id: the flag is set but no task is started
						// here, so the download waits for the next updateHeadImage call.
						AppConfig.getAppConfig().setHeadImageNew(activity, true);
					}
				}
				// The credentials are saved last, under the returned id, for the next getUserinfo
				// to log in with.
				DBDataStorage.setUserData(activity, "username", username, "" + mUserInfo.getId());
				DBDataStorage.setUserData(activity, "password", password, "" + mUserInfo.getId());
			}
			// Cleared after both success and failure so that a later getUserinfo can start a new
			// login.
			logintask = null;
		}
	}
}
