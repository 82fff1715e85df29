/*
 * Second step of phone registration: the user enters the SMS code, and submitting it has the
 * server check it; on success the third step opens with the same phone number. Resending is locked
 * behind a one-minute CountDown that shows the remaining seconds on the button and unlocks it in
 * onFinish. Each resend sends a new SMS request and restarts the countdown. getSMSVerifyCodeTask
 * acts as the resend guard and is cleared both by the task finishing and by reset. progressDialog
 * is shared between startRegist and the task callbacks that dismiss it.
 */
package com.belvolia.jrkt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.DialogUtil;
import com.belvolia.jrkt.tool.NetworkUtil;

/**
 * 注册第二步，输入验证码
 */
public class RegisterPhoneTwoStepActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 60 * 1000 = 60000 ms, the length of each resend lockout.
	 */
	protected static final long ONE_MINITU = 60 * 1000;

	private EditText verifyCodeText;

	private View view;

	private Button commitButton;

	private Button resendButton;

	private String mPhone;

	/**
	 * Prefix for the countdown label; onTick appends the remaining seconds in parentheses.
	 */
	private String resend = "重发";

	private GetSMSVerifyCodeTask getSMSVerifyCodeTask;

	private ProgressDialog progressDialog;

	private CountDownTimer countDown;

	private TextView errorMsg;

	/**
	 * Filled in by checkInput and sent by startRegist, so checkInput must run first.
	 */
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_by_phone_step2);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		verifyCodeText = (EditText) findViewById(R.id.verify_code_etext);
		mPhone = getIntent().getStringExtra("phonenum");
		resendButton = (Button) findViewById(R.id.resend_btn);
		resendButton.setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.commit_btn);
		commitButton.setOnClickListener(this);
		errorMsg = (TextView) findViewById(R.id.error_msg);

		/*
		 * the resend button stays disabled until the countdown finishes,
		 * so the sms request is not sent again too quickly.
		 */
		resendButton.setEnabled(false);
		  
	    // Commit is enabled only while the code field is non-empty, and disabled again when it is
	    // cleared.
	    verifyCodeText.addTextChangedListener(new TextWatcher()
	    {
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {

	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	            if(!"".equalsIgnoreCase(s.toString()))
	            {
		            if (!"".equals(verifyCodeText.getText().toString())) {
		                commitButton.setEnabled(true);
		                commitButton.setTextColor(Color.parseColor("#ffffff")); // white
		            } else {
		                commitButton.setEnabled(false);
		                commitButton.setTextColor(Color.parseColor("#3c96e1"));

		            }
	            }
	            else
	            {
	            	 commitButton.setEnabled(false);
                     commitButton.setTextColor(Color.parseColor("#3c96e1"));
	            }
	        }

	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        }
	    });
	  
		// Starts the first lockout at once, because step one opens this screen only after its SMS
		// request has succeeded.
		countDown = new CountDown(ONE_MINITU).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so that onTick and onFinish do not update the button after the activity
		// is gone.
		countDown.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend_btn:
			resend();
			break;
		case R.id.commit_btn:
			if (checkInput()) {
				startRegist();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * check verifyCode: 1、verifycode could not be empty 2、no net work
	 */
	private boolean checkInput() {
		boolean result = false;
		// Storing the code here is a side effect that startRegist relies on.
		verifyCode = verifyCodeText.getText().toString();

		if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, R.string.error_empty_verycode,
					Toast.LENGTH_LONG).show();
		} else if (!NetworkUtil.hasNetwork(this)) {
			Toast.makeText(this, R.string.string_no_net_work,
					Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	private void startRegist() {
		// The dialog is created on the first call and re-shown on later ones; the task's
		// onPostExecute sets it back to null.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			DialogUtil.showLoadingDialog(this.getBaseContext(), progressDialog,
					getString(R.string.string_is_registing));
		} else {
			progressDialog.show();
		}
		// Each call starts its own verification task with the phone number from step one and the
		// code saved by checkInput.
		TestVerifyCodeTask testVerifyCodeTask = new TestVerifyCodeTask();
		testVerifyCodeTask.execute(mPhone, verifyCode);
	}

	private void endRegist() {
		progressDialog.dismiss();
		progressDialog = null;
	}

	private void resend() {
		errorMsg.setText("");
		// Runs only when no resend request is pending. It disables the button and starts a fresh
		// 60-second countdown, whose onFinish enables the button again.
		if (getSMSVerifyCodeTask == null) {
			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
			getSMSVerifyCodeTask.execute(mPhone);
			resendButton.setEnabled(false);
			countDown = new CountDown(ONE_MINITU).start();
		}
	}

	private class CountDown extends CountDownTimer {

		public CountDown() {
			// Ticks every 500 ms, so the label refreshes twice per second.
			super(ONE_MINITU, 500);
		}

		public CountDown(long millisInFuture) {
			super(millisInFuture, 500);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example, 59700 ms remaining shows as 59.
			long second = millisUntilFinished / 1000;
			resendButton.setText(resend + "(" + second + ")");
		}

		@Override
		public void onFinish() {
			reset();
		}
	}

	/**
	 * Restores the resend label, enables the button and clears the task field, so resending is
	 * allowed again even if an earlier request never returned.
	 */
	private void reset() {
		resendButton.setText(getString(R.string.registersuccess_string_resend));
		resendButton.setEnabled(true);
		getSMSVerifyCodeTask = null;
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
			// Clearing this lets a later resend start once the countdown has enabled the button.
			getSMSVerifyCodeTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result) {

			} else {

			}
		}
	}

	private class TestVerifyCodeTask extends AsyncTask<String, Void, Boolean> {

		private String phone;
		private String verifycode;

		@Override
		protected Boolean doInBackground(String... params) {
			phone = params[0];
			verifycode = params[1];
			return JrktServerApi.testSmsVerifyCode(phone, verifycode);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The phone number is passed to the third step under "phonenum", the key that step
			// reads.
			if (result) {
				Intent intent = new Intent(RegisterPhoneTwoStepActivity.this,
						RegisterPhoneThreeStepActivity.class);
				intent.putExtra("phonenum", mPhone);
				startActivity(intent);
			} else {
				// On failure a toast appears only when ErrorManager holds a non-empty message.
				if (!TextUtils.isEmpty(ErrorManager.getInstance().getError()))
					Toast.makeText(RegisterPhoneTwoStepActivity.this,
							ErrorManager.getInstance().getError(),
							Toast.LENGTH_SHORT).show();
			}
		}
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
}
