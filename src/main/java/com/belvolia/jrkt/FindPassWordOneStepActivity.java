/*
 * First step of password recovery: the user enters a phone number, which is checked and sent to
 * the server to request an SMS verification code. On success, the second step opens with that
 * number. A text watcher enables the next button only while the field is non-empty. The request
 * runs in GetSMSVerifyCodeTask behind a progress dialog, and the task clears both its own field
 * and the dialog when done so a later click can start another request. Result codes 2 or 3 from
 * the second step close this screen as well.
 */
package com.belvolia.jrkt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.DialogUtil;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.tool.PatternUtil;

/**
 *  找回密码的第一步 验证手机号
 */
public class FindPassWordOneStepActivity extends BaseActivity implements
		View.OnClickListener {
	
	private EditText et_findpwd_account;
	private TextView tv_find_pwd_error_tip;
	private Button btn_findpwd_next;
	/** 找回密码布局 */
	private LinearLayout layout_find_pwd;
	private ProgressDialog progressDialog;
	private String account;
	private Button clearAccountName;
	private GetSMSVerifyCodeTask getSMSVerifyCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_step1);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		initViews();
		setClickListener();
		Intent intent = getIntent();
		// This value is overwritten by the trimmed field text when the next button is tapped.
		account=intent.getStringExtra("current_account");
	}

	private void initViews() {
		btn_findpwd_next = (Button) findViewById(R.id.btn_findpwd_next);
		et_findpwd_account = (EditText) findViewById(R.id.et_findpwd_account);
		tv_find_pwd_error_tip = (TextView) findViewById(R.id.tv_find_pwd_error_tip);
		layout_find_pwd = (LinearLayout) findViewById(R.id.layout_findpwd);
		clearAccountName = (Button) findViewById(R.id.findpsw_clearAccountName);

		et_findpwd_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

				// An empty field hides the clear button and disables next; any text shows the
				// clear button and enables next with white text.
				if ("".equalsIgnoreCase(text.toString())) {
					clearAccountName.setVisibility(View.INVISIBLE);
					btn_findpwd_next.setEnabled(false);
					btn_findpwd_next.setTextColor(Color.parseColor("#3c96e1"));
				} else {
					clearAccountName.setVisibility(View.VISIBLE);
					btn_findpwd_next.setEnabled(true);
					btn_findpwd_next.setTextColor(Color.parseColor("#ffffff"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 设置点击事件
	 */
	private void setClickListener() {
		/** 下一步 */
		btn_findpwd_next.setOnClickListener(this);
		clearAccountName.setOnClickListener(this);
	}

	/**
	 * 跳转到第二个界面
	 */
	private void goToNext(String account) {
		Intent intent = new Intent(this,
				FindPassWordTwoStepActivity.class);
		intent.putExtra("findpwdAccount", account);
		// Request code 1 pairs with the result codes checked in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_findpwd_next:
			account = et_findpwd_account.getText().toString().trim();
			// Empty and malformed numbers both show the wrong-phone message; the network check
			// runs only for a number that passes the pattern check.
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, R.string.error_wrong_phone,
						Toast.LENGTH_LONG).show();
			} else if (!PatternUtil.checkPhoneNum(account)) {
				Toast.makeText(this, R.string.error_wrong_phone,
						Toast.LENGTH_LONG).show();
			} else if (!NetworkUtil.hasNetwork(this)) {
				Toast.makeText(this, R.string.string_no_net_work,
						Toast.LENGTH_LONG).show();
			} else {
				tv_find_pwd_error_tip.setText("");
				getCaptchaMessageFromServer();
			}
			break;
		case R.id.findpsw_clearAccountName:
			onClearAccountClicked(v);
			break;

		default:

			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 2 or 3 for request 1 end this step too; any other result leaves it open.
		if(requestCode==1&&resultCode==2){
			finish();
		}else if(requestCode==1&&resultCode==3){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取验证码
	 */
	private void getCaptchaMessageFromServer() {

		// A dialog is built and shown through DialogUtil only when none exists; the task nulls it
		// after dismissing it, so each request gets a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
					getString(R.string.string_getting_verification_code));
		} else {
			progressDialog.show();
		}

		// A task starts only if none is pending, so repeated taps while waiting send one request,
		// though the dialog may be shown again.
		if (getSMSVerifyCodeTask == null) {
			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
			getSMSVerifyCodeTask.execute(account);
		}
	}

	private void onClearAccountClicked(View v) {
		et_findpwd_account.setText("");
		
	}

	private class GetSMSVerifyCodeTask extends AsyncTask<String, Void, Boolean> {
		private String phone;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			// The phone is kept so onPostExecute passes the exact number that was sent on to the
			// next step.
			return JrktServerApi.getSmsVerifyCode(phone);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			getSMSVerifyCodeTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// On failure, a toast appears only if ErrorManager holds a non-empty message;
			// otherwise nothing is shown.
			if (result) {
				// 跳转到下一个界面
				goToNext(phone);
			} else if (!TextUtils.isEmpty(ErrorManager.getInstance().getError())) {
				Toast.makeText(FindPassWordOneStepActivity.this,
						ErrorManager.getInstance().getError(),
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}


	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.findpassword_title);
	}

	@Override
	public void showLeftMenuUi() {
	
		
	}

	@Override
	public void showSearchUi() {
		
		
	}
}
