/*
 * Login screen that checks the account and password for emptiness, then runs LoginTask to call
 * JrktServerApi.login off the main thread with the values held in the username and password
 * fields. On success every profile field of the returned UserInfoEntity is written through
 * DBDataStorage under the user id. A "modify_userinfo_grade" broadcast is then sent and
 * MainActivity is opened with FLAG_ACTIVITY_SINGLE_TOP. Other clicks open registration or password
 * recovery, clear the account box or close the screen.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;

public class LoginActivity extends Activity implements View.OnClickListener {
private AutoCompleteTextView atAccount;
private EditText edPassword;
private TextView bFindPw;
private Button bLogin, bClearAccountName;
private TextView commonError;
private ImageView ivback;
private TextView register_text;
/**
 * Set on the background thread by LoginTask and read in onPostExecute; null means the login
 * failed.
 */
private UserInfoEntity mUserInfo;
/**
 * Captured from the inputs on each login click and read by LoginTask, so text typed while a
 * request runs is not sent unless login is clicked again.
 */
private String username,password;
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must come before setContentView, since window features cannot be requested once content is
	// set.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.login_common);
	initView();
}
private void initView() {
	register_text = (TextView) findViewById(R.id.register_text);
	register_text.setOnClickListener(this);
	ivback = (ImageView) findViewById(R.id.common_title_back);
	ivback.setOnClickListener(this);
	commonError = (TextView) findViewById(R.id.tv_commonError);
	atAccount = (AutoCompleteTextView) findViewById(R.id.at_account);
	edPassword = (EditText) findViewById(R.id.et_password);
	// The clear button is looked up later in initView; the watcher only runs on later text
	// changes, by which time that field is assigned.
	atAccount.addTextChangedListener(new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Comparing with "" is just an emptiness test: any text shows the clear button, and an
			// empty box hides it while keeping its space (INVISIBLE).
			if (!"".equalsIgnoreCase(s.toString())) {
				bClearAccountName.setVisibility(View.VISIBLE);
			} else {
				bClearAccountName.setVisibility(View.INVISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	});

	atAccount.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		}
	});

	atAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
		}
	});

	edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
		}
	});
	bFindPw = (TextView) findViewById(R.id.b_findPW);
	bFindPw.setOnClickListener(this);
	bClearAccountName = (Button) findViewById(R.id.b_clearAccountName);
	bClearAccountName.setOnClickListener(this);
	bLogin = (Button) findViewById(R.id.b_login);
	bLogin.setOnClickListener(this);
	bLogin.setEnabled(true);
}

/**
 * Nothing in this class hides the error view again, so an earlier message stays visible until
 * another one replaces it.
 */
private void showErrorMessage(int resId) {
	commonError.setText(resId);
	commonError.setVisibility(View.VISIBLE);
}

/**
 * Back closes the screen directly.
 */
public void onBackPressed() {
	this.finish();
}
public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.common_title_back:
		finish();
		break;
	case R.id.register_text:
		 // The intent declared in this case is reused by the b_findPW case, since all cases of a
		 // switch share one scope.
		 Intent intent = new Intent(this, RegisterPhoneOneStepActivity.class);
		 startActivity(intent);
		break;
	case R.id.b_clearAccountName:
		atAccount.setText("");
		break;
	case R.id.b_login:
		// The account is trimmed but the password is taken as typed, so spaces in a password are
		// kept.
		username = atAccount.getText().toString().trim();
		 password = edPassword.getText().toString();
	
		// The account is checked first; each failure shows a message, focuses the field and
		// returns without starting a request.
		if (username.length() == 0) {
			showErrorMessage(R.string.login_error5);
			atAccount.requestFocus();
			return;
		}
		if (password.length() == 0) {
			showErrorMessage(R.string.login_error4);
			edPassword.requestFocus();
			return;
		} else {
			// Both inputs passed; LoginTask reads the username and password fields set above
			// rather than taking arguments.
			new LoginTask().execute();
		}
		break;
	case R.id.b_findPW:
	     intent = new Intent(this, FindPassWordOneStepActivity.class);
		 startActivity(intent);	
		break;
	}
}


protected void gotoActivity(Class<? extends Activity> activity) {
	Intent i = new Intent(this, activity);
	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 设置标记。加上这个flag，如果某个已有的activity想要实例化一次，如果它位于task栈顶，那么它不会重新创建
	startActivity(i);
}

private class LoginTask extends AsyncTask<String, Boolean, Boolean> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		mUserInfo = JrktServerApi.login(username, password);
		// A null result from login counts as failure, and any non-null entity counts as success.
		return mUserInfo != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// All values are stored as strings keyed by the user id, so numeric ids are turned
			// into text by appending "".
			DBDataStorage.addAccount(LoginActivity.this, mUserInfo.getId()+"");
			DBDataStorage.setUserData(LoginActivity.this, "PhoneNo", mUserInfo.getPhoneNumber(), mUserInfo.getId()+"");// 电话号码 
			DBDataStorage.setUserData(LoginActivity.this, "Email",  mUserInfo.getEmail(), mUserInfo.getId()+"");// 邮箱 
			DBDataStorage.setUserData(LoginActivity.this, "SchoolName",mUserInfo.getSchoolName(), mUserInfo.getId()+"");// 学校
			DBDataStorage.setUserData(LoginActivity.this, "Nickname", mUserInfo.getNickName(), mUserInfo.getId()+"");// 昵称
			DBDataStorage.setUserData(LoginActivity.this, "Name", mUserInfo.getName(), mUserInfo.getId()+"");
			DBDataStorage.setUserData(LoginActivity.this, "Area", mUserInfo.getArea(), mUserInfo.getId()+"");
			DBDataStorage.setUserData(LoginActivity.this, "ClassName",mUserInfo.getClassName(), mUserInfo.getId()+"");
			DBDataStorage.setUserData(LoginActivity.this, "Grade", mUserInfo.getGrade(), mUserInfo.getId()+"");
			DBDataStorage.setUserData(LoginActivity.this, "CreateDate", mUserInfo.getCreateDate(), mUserInfo.getId()+"");
			// -1 marks the absence of a head photo; only otherwise are the photo id and URL saved
			// and the head-image flag in AppConfig set.
			if(mUserInfo.getHeaderphotoid()!=-1){
				DBDataStorage.setUserData(LoginActivity.this, "photoid",mUserInfo.getHeaderphotoid()+"", mUserInfo.getId()+"");
				DBDataStorage.setUserData(LoginActivity.this, "photourl", mUserInfo.getHeadPhotoUrl(), mUserInfo.getId()+"");
				AppConfig.getAppConfig().setHeadImageNew(LoginActivity.this,true);
			}
		
			DBDataStorage.setUserData(LoginActivity.this, "username", username, mUserInfo.getId()+"");// 用户名
			DBDataStorage.setUserData(LoginActivity.this, "password", password, mUserInfo.getId()+"");// 密码
			// Receivers of "modify_userinfo_grade" learn that the stored user data changed before
			// the main screen opens.
			Intent mIntent = new Intent("modify_userinfo_grade");
			sendBroadcast(mIntent);
			gotoActivity(MainActivity.class);
		} else if (!TextUtils.isEmpty(ErrorManager.getInstance().getError())) {
			Toast.makeText(LoginActivity.this, ErrorManager.getInstance()
					.getError(), Toast.LENGTH_SHORT).show();
		}
	}
}

}
