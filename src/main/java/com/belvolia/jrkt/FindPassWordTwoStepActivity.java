/*
 * Second step of a password reset: the account from the intent extra "findpwdAccount" is used both
 * to request a new SMS code and to submit the code with a new password. A one-minute countdown
 * starts in onCreate and again on every code request. It rewrites the resend button label on each
 * tick and re-enables the button when it finishes. Submission runs only after checkInputAndNetwork
 * has copied the code and password into fields that FindPassWordTask reads on its background
 * thread. Success opens the login screen, and both tasks clear their own field when done so a
 * later click can start a new one.
 */
package com.belvolia.jrkt;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.DialogUtil;
import com.belvolia.jrkt.tool.NetworkUtil;

//重置密码
public class FindPassWordTwoStepActivity extends BaseActivity implements
		View.OnClickListener {

	private Button getVeriryCodeBt;
	private EditText et_verifyCode, etewPassWord, etewPassWordAgain;
	private Button commitBt;
	private FindPassWordTask findTask;
	private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
	private ProgressDialog progressDialog;
	private CountDownTimer countDown;
	/**
	 * Countdown length in milliseconds, also the default used by the no-argument CountDown
	 * constructor.
	 */
	protected static final long ONE_MINITU = 60000;// 一分钟的毫秒数
	/**
	 * Prefix of the button label while counting down; reset() replaces it with a string resource
	 * when time runs out.
	 */
	private String resend = "重发";
	private String phoneNum;
	/**
	 * Filled by checkInputAndNetwork and read by FindPassWordTask.doInBackground, so validation
	 * must run before the task starts.
	 */
	private String strVerifyCode, strNewPassWrod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_step2);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		phoneNum = getIntent().getStringExtra("findpwdAccount");
		this.initViews();
		// Counting starts as soon as the screen opens, so the button label shows the seconds
		// remaining from entry; onDestroy cancels whichever timer countDown holds at that point.
		countDown = new CountDown(ONE_MINITU).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		countDown.cancel();
	}

	void initViews() {
		etewPassWord = (EditText) findViewById(R.id.et_findpwd_confirm_new_password);
		etewPassWordAgain = (EditText) findViewById(R.id.et_findpwd_confirm_new_password_again);
		commitBt = (Button) findViewById(R.id.btn_findpwd_submit);
		commitBt.setOnClickListener(this);
		et_verifyCode = (EditText) findViewById(R.id.et_findpwd_confirm_verify_code);
		getVeriryCodeBt = (Button) findViewById(R.id.bt_findpwd_confirm_reget_code);
		getVeriryCodeBt.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order: empty password, empty repeat, mismatch, no network, then empty
	 * code. The first failure shows a toast and returns false. The code is trimmed but passwords
	 * are kept as typed, so "ab " and "ab" do not match. Both stored values are updated before any
	 * check, even when a check fails.
	 */
	private boolean checkInputAndNetwork() {
		strVerifyCode = et_verifyCode.getText().toString().trim();
		strNewPassWrod = etewPassWord.getText().toString();
		if (TextUtils.isEmpty(etewPassWord.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_password, Toast.LENGTH_LONG)
					.show();
			etewPassWord.requestFocus();
		} else if (TextUtils.isEmpty(etewPassWordAgain.getText().toString())) {
			Toast.makeText(this, R.string.error_wrong_password, Toast.LENGTH_LONG)
					.show();
			etewPassWordAgain.requestFocus();
		} else if (etewPassWord.getText().toString()
				.compareTo(etewPassWordAgain.getText().toString()) != 0) {
			Toast.makeText(this, R.string.error_wrong_password_match, Toast.LENGTH_LONG)
					.show();
			etewPassWordAgain.requestFocus();
		} else if (!NetworkUtil.hasNetwork(this)) {
			Toast.makeText(this, R.string.string_no_net_work, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(strVerifyCode)) {
			Toast.makeText(this, R.string.error_empty_verycode, Toast.LENGTH_LONG)
					.show();
		} else {
			return true;
		}
		return false;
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

	// 从服务器上获取验证码
	private void getCaptchaMessageFromServer() {
		// While a request is in flight the field stays non-null, so another click sends no second
		// SMS, but the button is still disabled and the timer restarted.
		if (getSMSVerifyCodeTask == null) {
			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
			getSMSVerifyCodeTask.execute(phoneNum);
		}
		getVeriryCodeBt.setEnabled(false);
		countDown = new CountDown(ONE_MINITU).start();
	}

	// 给服务器发请求验证验证码
	private class FindPassWordTask extends AsyncTask<String, Void, Boolean> {
		private String phone;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			// The code and new password come from activity fields rather than params, so they hold
			// the values of the last checkInputAndNetwork call.
			return JrktServerApi.findPassWord(phone, strVerifyCode, strNewPassWrod);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing the field lets the submit button start a new attempt.
			findTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result) {
				Toast.makeText(FindPassWordTwoStepActivity.this, "密码找回成功", Toast.LENGTH_SHORT)
						.show();
				gotoActivity(LoginActivity.class);
			} else if (!TextUtils.isEmpty(ErrorManager.getInstance().getError())) {
				Toast.makeText(FindPassWordTwoStepActivity.this, ErrorManager
						.getInstance().getError(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetSMSVerifyCodeTask extends AsyncTask<String, Void, Boolean> {

		private String phone;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			return JrktServerApi.getSmsVerifyCode(phone);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Matches the clearing in reset(), so a new code request is possible after either the
			// reply or the end of the countdown.
			getSMSVerifyCodeTask = null;
			if (!result
					&& !TextUtils.isEmpty(ErrorManager.getInstance().getError())) {
				Toast.makeText(FindPassWordTwoStepActivity.this,
						ErrorManager.getInstance().getError(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void reset() {
		getVeriryCodeBt.setText(getString(R.string.registersuccess_string_resend));
		getVeriryCodeBt.setEnabled(true);
		// Dropping the reference here lets the next click start a new request even if the old one
		// has not replied.
		getSMSVerifyCodeTask = null;
	}

	private class CountDown extends CountDownTimer {
		public CountDown() {
			super(ONE_MINITU, 500);
		}

		public CountDown(long millisInFuture) {
			super(millisInFuture, 500);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors, so with 59,600 ms left the label reads "重发(59)".
			long second = millisUntilFinished / 1000;
			getVeriryCodeBt.setText(new StringBuilder(resend).append("(")
					.append(second).append(")").toString());
		}

		@Override
		public void onFinish() {
			reset();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_findpwd_submit:
			// Validation runs first and a pending task blocks a second submission.
			if (checkInputAndNetwork()&&findTask == null) {
				findTask = new FindPassWordTask();
				findTask.execute(phoneNum);
				// The dialog is built once and reused; onPostExecute dismisses it and nulls the
				// field, so a fresh dialog is created here after each finished request.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					DialogUtil.showLoadingDialog(getBaseContext(),
							progressDialog, getString(R.string.findpassword_tip));
				} else {
					progressDialog.show();
				}
			}
 			break;
		case R.id.bt_findpwd_confirm_reget_code:// 获取短信验证码
			getCaptchaMessageFromServer();
			break;
		default:
			break;
		}

	}

}
