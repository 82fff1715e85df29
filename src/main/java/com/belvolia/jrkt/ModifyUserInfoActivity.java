/*
 * Lets the user change one profile field, chosen by the "infoType" extra, and save it to the
 * server. onCreate shows a free-text box, a grade spinner or an area spinner depending on that
 * type. Tapping OK runs checkInputAndNetwork, which copies the input into the matching field.
 * ModifyUserInfoTask then sends all fields to JrktServerApi.modifyUserInfo. On success, every
 * profile field returned by the server is written to DBDataStorage and the screen closes.
 */
package com.belvolia.jrkt;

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
import android.widget.Toast;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 修改用户信息界面
 */
public class ModifyUserInfoActivity extends BaseActivity {

	/**
	 * Taken from the first stored account and sent as the user to modify.
	 */
	private String userId;
	private String className;
	private String title;
	/**
	 * 0 = name, 1 = area, 2 = school name, 3 = grade, 4 = class name; any other value passes the
	 * input check with no field set.
	 */
	private int infoType;
	private EditText edit_text;
	private Button ok_btn;
	private Spinner mySpinner;
	private Spinner myAreaSpinner;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> areaadapter;
	private List<String> list = new ArrayList<String>();
	/**
	 * Maps each spinner label to the grade number string sent to the server, e.g. "三年级" becomes
	 * "3".
	 */
	private HashMap<String, String> grademap = new HashMap<String, String>();
	private List<String> arealist = new ArrayList<String>();
	/**
	 * These fields are filled by the spinners or the input check; for one submission only the
	 * field chosen by infoType is set, and nickname is never assigned here.
	 */
	private String area;
	private String grade;
	private String schoolName;
	private String nickname;
	private String name;
	private UserInfoEntity mUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects at least one stored account; index 0 is read with no length check.
		userId = DBDataStorage.getAccounts(this)[0];
		title = getIntent().getStringExtra("title");
		infoType = getIntent().getIntExtra("infoType", 0);

		setContentView(R.layout.modify_userinfo);

		hideRightSearchButton();

		setLeftButtonImage(R.drawable.title_back_selector);

		edit_text = (EditText) findViewById(R.id.edit_text);
		ok_btn = (Button) findViewById(R.id.ok_btn);

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task starts only when the check returns true; on false the check has already
				// shown a toast.
				if (checkInputAndNetwork())
					new ModifyUserInfoTask().execute();
			}
		});

		mySpinner = (Spinner) findViewById(R.id.Spinner_grade);

		list.add("一年级");
		list.add("二年级");
		list.add("三年级");
		list.add("四年级");
		list.add("五年级");
		list.add("六年级");
		list.add("七年级");
		list.add("八年级");
		list.add("九年级");
		
		grademap.put("一年级", "1");
		grademap.put("二年级", "2");
		grademap.put("三年级", "3");
		grademap.put("四年级", "4");
		grademap.put("五年级", "5");
		grademap.put("六年级", "6");
		grademap.put("七年级", "7");
		grademap.put("八年级", "8");
		grademap.put("九年级", "9");

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mySpinner.setAdapter(adapter);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);

				// The grade is sent as a number, looked up from the label at the selected
				// position.
				grade = grademap.get(adapter.getItem(arg2));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		myAreaSpinner = (Spinner) findViewById(R.id.Spinner_area);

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

		areaadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arealist);

		areaadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		myAreaSpinner.setAdapter(areaadapter);

		myAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);

				// Unlike grade, the area is sent as the label text itself.
				area = areaadapter.getItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		// These defaults equal each spinner's first item, so a value is set even before the
		// selection listener fires; other types keep the text box visible.
		if (infoType == 3) {
			grade = "1";
			edit_text.setVisibility(View.GONE);
			mySpinner.setVisibility(View.VISIBLE);
		} else if (infoType == 1) {
			area = "东城区";
			edit_text.setVisibility(View.GONE);
			myAreaSpinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查网络和输入
	 */
	private boolean checkInputAndNetwork() {
		// With no network this shows a toast and then reaches the final return false.
		if (!NetworkUtil.hasNetwork(this)) {
			Toast.makeText(this, R.string.string_no_net_work, Toast.LENGTH_LONG).show();
		} else if (infoType == 0) {
			if (TextUtils.isEmpty(edit_text.getText().toString())) {
				Toast.makeText(ModifyUserInfoActivity.this, R.string.error_wrong_empty, Toast.LENGTH_LONG).show();
				return false;
			} else {
				name = edit_text.getText().toString();
				return true;
			}
		} else if (infoType == 1) {

			// Spinner-based types always pass, because onCreate gave area a default.
			return true;

		} else if (infoType == 2) {

			if (TextUtils.isEmpty(edit_text.getText().toString())) {
				Toast.makeText(ModifyUserInfoActivity.this, R.string.error_wrong_empty, Toast.LENGTH_LONG).show();
				return false;
			} else {
				schoolName = edit_text.getText().toString();
				return true;
			}

		} else if (infoType == 3) {

			// Grade also has a default from onCreate, so no empty check is needed.
			return true;

		} else if (infoType == 4) {

			if (TextUtils.isEmpty(edit_text.getText().toString())) {
				Toast.makeText(ModifyUserInfoActivity.this, R.string.error_wrong_empty, Toast.LENGTH_LONG).show();
				return false;
			} else {
				className = edit_text.getText().toString();
				return true;
			}

		} else {

			// Unknown types submit with no new field copied in.
			return true;

		}
		return false;
	}

	@Override
	public String getCustomTitle() {
		return title;
	}

	@Override
	public void showLeftMenuUi() {

	}

	@Override
	public void showSearchUi() {

	}
	

	/**
	 * Runs the save request off the UI thread; the server's reply is kept in mUserInfo for
	 * onPostExecute.
	 */
	private class ModifyUserInfoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Fields not set for this infoType are passed as they stand, null for a fresh screen.
			mUserInfo = JrktServerApi.modifyUserInfo(userId, grade, area, schoolName, className, name, nickname, "");
			// Any non-null entity counts as success.
			if(mUserInfo!=null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				// Local data is refreshed from the server's returned entity, not from the input,
				// and is keyed by the returned id.
				DBDataStorage.addAccount(ModifyUserInfoActivity.this, mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "PhoneNo", mUserInfo.getPhoneNumber(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "Email", mUserInfo.getEmail(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "SchoolName", mUserInfo.getSchoolName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "Nickname", mUserInfo.getNickName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "Name", mUserInfo.getName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "Area", mUserInfo.getArea(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "ClassName", mUserInfo.getClassName(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "Grade", mUserInfo.getGrade(), mUserInfo.getId()+"");
				DBDataStorage.setUserData(ModifyUserInfoActivity.this, "CreateDate", mUserInfo.getCreateDate(), mUserInfo.getId()+"");
				
				// Only grade changes are announced by broadcast, so other screens listening for
				// "modify_userinfo_grade" can react.
				if (infoType == 3) 
				{
					Intent mIntent = new Intent("modify_userinfo_grade");
					sendBroadcast(mIntent);
				}
				
				finish();
			}
			else if (!TextUtils.isEmpty(ErrorManager.getInstance().getError())) {
				Toast.makeText(ModifyUserInfoActivity.this, ErrorManager.getInstance().getError(), Toast.LENGTH_SHORT).show();
			}
		}
        
    }
}
