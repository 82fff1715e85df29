/*
 * Last step of phone registration: it collects a nickname, the password entered twice, a user type
 * and a district, then registers the phone number passed in from step two. Two spinners keep
 * userType and area in step with the user's choices, and their defaults match the first entries,
 * so values exist before any selection. Login shows a progress dialog and starts
 * RegisterLoginTask. That task's onPostExecute dismisses the dialog and clears the shared task
 * field. On success it stores the returned user fields and the credentials in DBDataStorage under
 * the new user id, then opens MainActivity.
 */
package com.belvolia.jrkt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.DialogUtil;
import com.belvolia.jrkt.tool.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册第三步
 */
public class RegisterPhoneThreeStepActivity extends BaseActivity implements
		View.OnClickListener {

	private Button commitButton;

	private EditText nickNameEt;

	private EditText passWordOne;

	private EditText passWordTwo;

	/**
	 * Non-null while a registration request is in flight, which stops Login from starting a second
	 * one; onPostExecute clears it.
	 */
	private RegisterLoginTask mLoginTask = null;

	/**
	 * Phone number handed over by step two under "phonenum". It is sent as the first registration
	 * argument and later stored as "username".
	 */
	private String mPhone;

	private ProgressDialog progressDialog;

	private Spinner mySpinner;

	private Spinner myAreaSpinner;

	private List<String> list = new ArrayList<String>();

	private List<String> arealist = new ArrayList<String>();

	/**
	 * Maps each user-type label to the code sent to the server: "1", "2" and "3", in the order the
	 * labels are added to list.
	 */
	private HashMap<String, String> grademap = new HashMap<String, String>();

	private ArrayAdapter<String> adapter;

	private ArrayAdapter<String> areaadapter;

	/**
	 * Starts as "1", the code of the first spinner entry, so it holds a valid value before any
	 * selection callback has fired.
	 */
	private String userType = "1";

	/**
	 * Starts as the first entry added to arealist, mirroring the spinner's initial selection.
	 */
	private String area = "东城区";

	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask runs the second only after the first returns.
	 */
	private UserInfoEntity mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = getIntent().getStringExtra("phonenum");
		setContentView(R.layout.activity_regist_by_phone_step3);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		commitButton = (Button) findViewById(R.id.commit_btn);
		commitButton.setOnClickListener(this);
		nickNameEt = (EditText) findViewById(R.id.et_set_username);
		passWordOne = (EditText) findViewById(R.id.et_set_pwd_newpwd);
		passWordTwo = (EditText) findViewById(R.id.et_set_pwd_newpwd_confirm);
		TextView service = (TextView) findViewById(R.id.service_protocol);
		service.setOnClickListener(this);
		mySpinner = (Spinner) findViewById(R.id.user_type);
		list.add("学生");
		list.add("家长");
		list.add("教师");

		grademap.put("学生", "1");
		grademap.put("家长", "2");
		grademap.put("教师", "3");

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						arg0.setVisibility(View.VISIBLE);
                        // The label at the chosen position is looked up in grademap; for example,
                        // position 2 is the third label, which maps to "3".
                        String key = adapter.getItem(arg2);
                        userType = grademap.get(key);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						arg0.setVisibility(View.VISIBLE);
					}
				});

		myAreaSpinner = (Spinner) findViewById(R.id.area);
		arealist.add("东城区");
		arealist.add("西城区");
		arealist.add("朝阳区");
		arealist.add("海淀区");
		arealist.add("丰台区");
		arealist.add("石景山区");
		arealist.add("通州区");
		arealist.add("门头沟区");
		arealist.add("房山区");
		arealist.add("大兴区");
		arealist.add("顺义区");
		arealist.add("昌平区");
		arealist.add("平谷区");
		arealist.add("怀柔区");
		arealist.add("密云县");
		arealist.add("延庆县");
		arealist.add("燕山区");

		areaadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arealist);
		areaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myAreaSpinner.setAdapter(areaadapter);
		myAreaSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						arg0.setVisibility(View.VISIBLE);
	                    // The district label text itself, not its index, is what gets sent to the
	                    // server.
	                    area = areaadapter.getItem(arg2);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						arg0.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.register_title);
	}

	@Override
	public void showLeftMenuUi() {
	}

	@Override
	public void showSearchUi() {
	}

	/**
	 * Checks run in order: nickname, first password, second password, equality of the two,
	 * network. The first failure shows a toast and returns false. Password failures also move
	 * focus to the field concerned. The passwords are compared with String.equals, so case and
	 * spaces must match exactly.
	 */
	private boolean checkInputAndNetwork() {
		boolean result = false;
		if (TextUtils.isEmpty(nickNameEt.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_nickname,
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(passWordOne.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_password,
					Toast.LENGTH_LONG).show();
			passWordOne.requestFocus();
		} else if (TextUtils.isEmpty(passWordTwo.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_password,
					Toast.LENGTH_LONG).show();
			passWordTwo.requestFocus();
		} else if (!passWordOne.getText().toString()
				.equals(passWordTwo.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_password_match,
					Toast.LENGTH_LONG).show();
			passWordTwo.requestFocus();
		} else if (!NetworkUtil.hasNetwork(this)) {
			Toast.makeText(this, R.string.string_no_net_work,
					Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			if (checkInputAndNetwork()) {
				Login();
			}
			break;

		case R.id.service_protocol:
			Intent intent = new Intent(this, ServiceProtocalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * display progressDialog and start Login
	 */
	private void Login() {
		// The dialog is built on the first call and only re-shown later. onPostExecute sets it
		// back to null, so the next attempt after a finished request builds a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			DialogUtil.showLoadingDialog(this.getBaseContext(), progressDialog,
					getString(R.string.string_is_registing_login));
		} else {
			progressDialog.show();
		}
		// A tap during a pending request only shows the dialog again; no second request is sent.
		if (mLoginTask == null) {
			mLoginTask = new RegisterLoginTask();
			// The argument order must match the indexes read in doInBackground: phone, password,
			// nickname, user type, area.
			mLoginTask.execute(mPhone, passWordOne.getText().toString(),
					nickNameEt.getText().toString(), userType, area);
		}
	}

	private class RegisterLoginTask extends AsyncTask<String, Void, Boolean> {

		private String phone;

		private String passWord;

		private String nickName;

		private String userType;

		private String area;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			passWord = params[1];
			nickName = params[2];
			userType = params[3];
			area = params[4];

			mUserInfo = JrktServerApi.register(phone, passWord, nickName,
					userType, area);

			// Any non-null user object from the server counts as success.
			return mUserInfo != null ? true : false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Cleared first so a failed attempt can be retried by tapping commit again.
			mLoginTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result) {
				// The account is added under the numeric id turned into a string, and every
				// setUserData call below uses that same key; for example, id 42 gives "42".
				DBDataStorage.addAccount(RegisterPhoneThreeStepActivity.this,mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"PhoneNo", mUserInfo.getPhoneNumber(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"Email", mUserInfo.getEmail(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"SchoolName", mUserInfo.getSchoolName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"Nickname", mUserInfo.getNickName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"Name", mUserInfo.getName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"Area", mUserInfo.getArea(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"ClassName", mUserInfo.getClassName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"Grade", mUserInfo.getGrade(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"CreateDate", mUserInfo.getCreateDate(), mUserInfo.getId()+"");
				// Username and password come from the task's own copies of the submitted values,
				// not from the widgets, which may have changed since.
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"username", phone, mUserInfo.getId()+"");	
				DBDataStorage.setUserData(RegisterPhoneThreeStepActivity.this,"password", passWord, mUserInfo.getId()+"");					
				gotoActivity(MainActivity.class);
			} else {
				// On failure a toast appears only when ErrorManager holds a non-empty message.
				if(!TextUtils.isEmpty(ErrorManager.getInstance().getError()))
					Toast.makeText(RegisterPhoneThreeStepActivity.this,
							ErrorManager.getInstance().getError(),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RegisterTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progressDialog;

		private String phone;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			return JrktServerApi.getSmsVerifyCode(phone);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result) {

			} else {

			}
		}
	}
}
