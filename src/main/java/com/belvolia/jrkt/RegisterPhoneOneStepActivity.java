/*
 * First step of phone registration: it checks the typed phone number, asks the server to send an
 * SMS verification code, and on success opens the second step with that number. The register
 * button is enabled only while the phone field holds text. A tap runs checkInputAndNetwork, then
 * getVerifyCode starts GetSMSVerifyCodeTask. The task field doubles as a busy flag: it is set when
 * a request starts and cleared in onPostExecute, so only one request runs at a time.
 */
package com.belvolia.jrkt;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.tool.PatternUtil;

/**
 * 注册第一步，输入手机号
 */
public class RegisterPhoneOneStepActivity extends BaseActivity implements View.OnClickListener
{
    private TextView errorMessage;

    private AutoCompleteTextView phoneEText;

    private Button registBtn;

    /**
     * Non-null only while a request is running; getVerifyCode ignores taps while it is set, and
     * onPostExecute clears it.
     */
    private GetSMSVerifyCodeTask getSMSVerifyCodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_by_phone_step1);
        hideRightSearchButton();
        setLeftButtonImage(R.drawable.title_back_selector);
        phoneEText = (AutoCompleteTextView) findViewById(R.id.phone_etext);
        errorMessage = (TextView) findViewById(R.id.error_msg);
        registBtn = (Button) findViewById(R.id.regist_btn);
        registBtn.setOnClickListener(this);

        // Enables the button as soon as the field holds any character and disables it again when
        // it becomes empty, for example after deleting the last digit.
        phoneEText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!"".equalsIgnoreCase(s.toString()))
                {
                    registBtn.setTextColor(Color.parseColor("#ffffff")); // white
                    registBtn.setEnabled(true);
                } else
                {
                    registBtn.setTextColor(Color.parseColor("#3c96e1"));
                    registBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.regist_btn)
        {
            // Only a well-formed number with a network connection clears the old error text and
            // sends the request.
            if (checkInputAndNetwork())
            {
                errorMessage.setText("");
                getVerifyCode();
            }else{
            	 if (!NetworkUtil.hasNetwork(this))
                 {
                     Toast.makeText(this, R.string.string_no_net_work, Toast.LENGTH_LONG).show();
                 }
            }
        }
    }

    /**
     * Checks run in order: empty field, phone pattern, network. The first failure shows a toast
     * and returns false, so later checks are skipped. Empty and malformed numbers share the same
     * message.
     */
    private boolean checkInputAndNetwork()
    {
        boolean result = false;
        if (TextUtils.isEmpty(phoneEText.getText()))
        {
            Toast.makeText(this, R.string.error_wrong_phone, Toast.LENGTH_LONG).show();
        } else if (!PatternUtil.checkPhoneNum(phoneEText.getText().toString()))
        {
            Toast.makeText(this, R.string.error_wrong_phone, Toast.LENGTH_LONG).show();
        } else if (!NetworkUtil.hasNetwork(this))
        {
            Toast.makeText(this, R.string.string_no_net_work, Toast.LENGTH_LONG).show();
        } else
        {
            result = true;
        }
        return result;
    }

    private void getVerifyCode()
    {
        // A second tap while a request is pending does nothing.
        if (getSMSVerifyCodeTask == null)
        {
            getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
            getSMSVerifyCodeTask.execute(phoneEText.getText().toString());
        }
    }

    private class GetSMSVerifyCodeTask extends AsyncTask<String, Void, Boolean>
    {

        private String phone;

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Kept in the task so onPostExecute forwards exactly the number that was sent, even if
            // the field has been edited since.
            phone = params[0];
            return JrktServerApi.getSmsVerifyCode(phone);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Cleared before the result is handled so that a failed request can be retried with
            // another tap.
            getSMSVerifyCodeTask = null;
            if (result)
            {
                gotoSecond(phone);
            } else if (!TextUtils.isEmpty(ErrorManager.getInstance().getError()))
            {
                Toast.makeText(RegisterPhoneOneStepActivity.this, ErrorManager.getInstance().getError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void gotoSecond(String phone)
    {

        Intent intent = new Intent(RegisterPhoneOneStepActivity.this,
                RegisterPhoneTwoStepActivity.class);
        // The second step reads the number back under this same "phonenum" key.
        intent.putExtra("phonenum", phone);
        startActivity(intent);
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
