/*
 * Screen where the user writes a comment on the course whose id comes in the "courseId" extra, and
 * marks it public or private. A text watcher updates a 400-character countdown and the submit text
 * colour. Submit shows a progress dialog and runs SubmitNoteTask, which posts the comment in the
 * background and closes the screen only if it succeeds.
 */
package com.belvolia.jrkt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.DialogUtil;

public class WriteCommentActivity extends Activity implements View.OnClickListener {
	
	private TextView submit_text;
	private ImageView ivback;
	private TextView write_prompt;
	private EditText content;
	private RelativeLayout checkLayout;
	private ImageView ivheck;
	/**
	 * Starts as public; each tap on the check row flips it, and submit sends it as "1" or "0".
	 */
	private boolean bCheckPUblic = true;
	private String mCourseid;
	/**
	 * Stays null when DBDataStorage has no accounts, and then the submit check below ignores every
	 * tap.
	 */
	private String mUserid;
	/**
	 * Reused while it exists; SubmitNoteTask sets it to null when it finishes.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mCourseid = getIntent().getStringExtra("courseId");
		if (DBDataStorage.getAccounts(this)!=null)
		{
			mUserid = DBDataStorage.getAccounts(this)[0];
		}
		
		setContentView(R.layout.media_sendnote_layout);
		submit_text = (TextView) findViewById(R.id.submit_text);
		submit_text.setOnClickListener(this);

		ivback = (ImageView) findViewById(R.id.common_title_back);
		ivback.setOnClickListener(this);
		
		write_prompt  = (TextView) findViewById(R.id.write_prompt);
		content = (EditText)findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Shows the remaining count: 25 typed characters show 375. The watcher only
				// displays the count and does not stop input past 400.
				write_prompt.setText(Integer.valueOf(400-s.length()).toString());	
				// White submit text marks that there is something to send; grey marks an empty
				// box.
				if (s.length()>0)
				{
					submit_text.setTextColor(Color.parseColor("#ffffff"));
				}else{
					submit_text.setTextColor(Color.parseColor("#666666"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}});
		
		checkLayout = (RelativeLayout) findViewById(R.id.note_check_layout);
		checkLayout.setOnClickListener(this);
		ivheck = (ImageView) findViewById(R.id.note_check);
	
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submit_text:
			
			// Needs a known user and non-empty text. Otherwise the tap does nothing and shows no
			// message.
			if (!TextUtils.isEmpty(mUserid)&&!TextUtils.isEmpty(content.getText().toString()))
			{
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, getString(R.string.writenote_tip));
				} else {
					progressDialog.show();
				}
				
				// The text and visibility flag are read at tap time and passed as task parameters.
				new SubmitNoteTask().execute(content.getText().toString(), bCheckPUblic?"1":"0");
			}			
			break;
		case R.id.note_check_layout:

			if (bCheckPUblic)
			{
				// The image is set to the opposite of the current state before the flag is
				// flipped, so the icon matches the new value.
				ivheck.setBackground(getResources().getDrawable(R.drawable.note_send_open_uncheck));	
			}else{
				ivheck.setBackground(getResources().getDrawable(R.drawable.note_send_open_check));	
			}
			bCheckPUblic = !bCheckPUblic;		
			break;
		case R.id.common_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class SubmitNoteTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The text and the public flag ("1" or "0") as they were at submit.
			return JrktServerApi.SubmitCouseComment(mUserid,mCourseid,params[0],params[1]);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is set to null so the next submit builds a new one through DialogUtil
			// instead of reusing a dismissed one.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// On failure the screen stays open with the text still there, so the user can submit
			// again.
			if (result)
			{
				finish();
			}			
		}
	}
	
}
