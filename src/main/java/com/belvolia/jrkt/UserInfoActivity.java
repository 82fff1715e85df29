/*
 * Shows the signed-in user's profile and lets them change it. onCreate and onResume fill the text
 * rows from DBDataStorage for the first stored account, and PortraitTask or setDefaultAvatar load
 * the avatar off the main thread. Tapping a text row opens ModifyUserInfoActivity with an infoType
 * code. Tapping the avatar runs a camera or gallery request, then a crop request, then
 * updatePortrait. updatePortrait shows the new image at once and starts PortraitSetTask to save,
 * upload and register it. The logout button removes the account and broadcasts the change before
 * closing.
 */
package com.belvolia.jrkt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.bean.HeadImageEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.net.httpUploadFile;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.view.CircleImageDrawable;
import com.belvolia.jrkt.view.MyClickListener;
import com.belvolia.jrkt.view.MyHeadImageSelectDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView headImage;
	private RelativeLayout headerimage_layout;
	private LinearLayout nameLayout;
	private LinearLayout areaLayout;
	private LinearLayout schoolLayout;
	private LinearLayout gradeLayout;
	private LinearLayout classLayout;
	
	private TextView nameTv;
	private TextView areaTv;
	private TextView schoolTv;
	private TextView gradeTv;
	private TextView classTv;
	private Button logoutBt;
	/**
	 * Non-null only while a portrait load is running; onPostExecute clears it.
	 */
	private PortraitTask portraitTask;
	/**
	 * Maps the stored grade numbers "1" to "10" to their display labels; initView looks up the
	 * stored Grade value here.
	 */
	private HashMap<String, String> grademap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);	
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		
		grademap.put("1", "一年级");
		grademap.put("2", "二年级");
		grademap.put("3", "三年级");
		grademap.put("4", "四年级");
		grademap.put("5", "五年级");
		grademap.put("6", "六年级");
		grademap.put("7", "七年级");
		grademap.put("8", "八年级");
		grademap.put("9", "九年级");
		grademap.put("10", "十年级");	
						
		logoutBt = (Button) findViewById(R.id.btn_logout);
		logoutBt.setOnClickListener(this);
		
		headerimage_layout = (RelativeLayout) findViewById(R.id.headerimage_layout);
		nameLayout = (LinearLayout) findViewById(R.id.usename_layout);
		areaLayout = (LinearLayout) findViewById(R.id.shcool_area_layout);
		schoolLayout = (LinearLayout) findViewById(R.id.shcool_layout);
		gradeLayout = (LinearLayout) findViewById(R.id.grade_layout);
		classLayout = (LinearLayout) findViewById(R.id.class_layout);
		
		nameTv = (TextView) findViewById(R.id.username);
		areaTv = (TextView) findViewById(R.id.school_area_text);
		schoolTv = (TextView) findViewById(R.id.school_text);
		gradeTv = (TextView) findViewById(R.id.grade_text);
		classTv = (TextView) findViewById(R.id.class_text);
		
		headImage = (ImageView) findViewById(R.id.login_pic);
		
		initView();
	
		headerimage_layout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		
		// Starts the avatar load only if none is pending, so this activity never runs two
		// PortraitTasks at once.
		if (portraitTask == null) {
			portraitTask = new PortraitTask();
			portraitTask.execute();
		}
	}
	
	/**
	 * Each row is read for the first stored account, and a row keeps its layout text when its
	 * value is null or empty. A Grade value outside grademap's keys makes the lookup return null.
	 */
	private void initView() {
		String nameStr = DBDataStorage.getUserData(this,"Name",DBDataStorage.getAccounts(this)[0]);
		if (!TextUtils.isEmpty(nameStr)) {
			nameTv.setText(nameStr);
		}
				
		String areaStr = DBDataStorage.getUserData(this,"Area",DBDataStorage.getAccounts(this)[0]);
		if (!TextUtils.isEmpty(areaStr)) {
			areaTv.setText(areaStr);
		}
		
		String schoolnameStr = DBDataStorage.getUserData(this,"SchoolName",DBDataStorage.getAccounts(this)[0]);
		if (!TextUtils.isEmpty(schoolnameStr)) {
			schoolTv.setText(schoolnameStr);
		}
		
		String gradeStr = DBDataStorage.getUserData(this,"Grade",DBDataStorage.getAccounts(this)[0]);
		if (!TextUtils.isEmpty(gradeStr)) {
			gradeTv.setText(grademap.get(gradeStr));
		}	
		
		String classnameStr = DBDataStorage.getUserData(this,"ClassName",DBDataStorage.getAccounts(this)[0]);
		if (!TextUtils.isEmpty(classnameStr)) {
			classTv.setText(classnameStr);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Reloads the rows on every return, so values saved in ModifyUserInfoActivity show up
		// without restarting this screen.
		initView();
		// Reloads the cached avatar, which may have been replaced while this activity was in the
		// background.
		setDefaultAvatar();
	}

	@Override
	public void showLeftMenuUi() {
		
	}

	@Override
	public void showSearchUi() {
		
	}

	@Override
	protected void onBackClicked(View v) {
		finish();
	}

	@Override
	public String getCustomTitle() {		
		return getResources().getString(R.string.userinfo_title);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Built before the switch but used only by the text-row cases; the avatar and logout cases
		// return before startActivity.
		Intent intent = new Intent(this, ModifyUserInfoActivity.class);
		switch (id) {
		case R.id.headerimage_layout:
			
			MyHeadImageSelectDialog dialog = new MyHeadImageSelectDialog(this);
			dialog.setOnCameraEvent(new MyClickListener(){

				@Override
				public void onDlgClick(View v) {
					try{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						intent.putExtra("android.intent.extras.CAMERA_FACING",1);
						// The camera writes its full-size photo to TEMP_PHOTONAME in the external
						// storage root. The TAKE_PHOTO branch of onActivityResult reads the same
						// path back.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTONAME)));
						// If no activity can take the request, the exception lands in the catch
						// and a toast is shown instead of a crash.
						startActivityForResult(intent, TAKE_PHOTO); 						
					}catch(Exception e){
						Toast.makeText(UserInfoActivity.this, R.string.camera_failure, Toast.LENGTH_SHORT).show();
					}					
					
					
				}});
			
			dialog.setOnGalleryEvent(new MyClickListener(){

				@Override
				public void onDlgClick(View v) {
					try{
						Intent intent = new Intent(Intent.ACTION_PICK, null);   
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
						startActivityForResult(intent, SELECT_PHOTO); 	
					}catch(Exception e){
						Toast.makeText(UserInfoActivity.this, R.string.gallery_failure, Toast.LENGTH_SHORT).show();
					}

				}});
			
			dialog.show();
			return;
		case R.id.usename_layout:
			// The title extra labels the edit screen, and infoType picks the field: 0 name, 1
			// area, 2 school, 3 grade, 4 class.
			intent.putExtra("title", getResources().getString(R.string.userinfo_username_text));
			intent.putExtra("infoType", 0);
			break;
		case R.id.shcool_area_layout:
			intent.putExtra("title", getResources().getString(R.string.userinfo_school_text));
			intent.putExtra("infoType", 1);
			break;
		case R.id.shcool_layout:
			intent.putExtra("title",getResources().getString(R.string.userinfo_schoolname_text));
			intent.putExtra("infoType", 2);
			break;
		case R.id.grade_layout:
			intent.putExtra("title",getResources().getString(R.string.userinfo_grade_text));
			intent.putExtra("infoType",3);									
			break;		
		case R.id.class_layout:
			intent.putExtra("title",getResources().getString(R.string.userinfo_class_text));
			intent.putExtra("infoType",4);									
			break;
		case R.id.btn_logout:	
			// Removes the account at index 0, the same one every read on this screen uses.
			DBDataStorage.removeAccount(this,DBDataStorage.getAccounts(this)[0]);
			// Other screens can listen for this action to refresh their state after logout.
			Intent mIntent = new Intent("modify_userinfo_grade");
			this.sendBroadcast(mIntent);	
			finish();
			return;
		// An id that matches no case still reaches startActivity, with an intent that carries no
		// extras.
		default:
			break;
		}
		startActivity(intent);
	}

	private void setDefaultAvatar() {
		// Reading the portrait file is done on a worker thread, and only the view update is posted
		// back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap portrait = FileUtil.getPortrait(DBDataStorage.getAccounts(UserInfoActivity.this)[0]);
				if (portrait != null) {
					UserInfoActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Guards against the activity's views being unset when the posted
							// runnable finally runs.
							if (headImage != null) {
								// The 44 dp size is converted to pixels so the avatar has the same
								// physical size on every screen density.
								headImage.setImageDrawable(new CircleImageDrawable(portrait, MCResolution.dip2px(UserInfoActivity.this, 44)));
							}
						}
					});

				}
			}
		}).start();
	}
	

	/**
	 * Request codes for the camera, the gallery and the crop steps. onActivityResult tells the
	 * three results apart with them.
	 */
	private static final int TAKE_PHOTO = 1;// 拍照
	private static final int SELECT_PHOTO = 2;// 选择相片  
	private static final int CROP_PHOTO = 3;// 裁剪相片
	private static final String TEMP_PHOTONAME = "portrait_jrkt.jpg";
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the whole switch, but super.onActivityResult is still
		// called below.
		if (resultCode == RESULT_OK)
		
		switch (requestCode) {  
        case TAKE_PHOTO:  
        	//拍照截取成功，开始截取头像
        	File temp = new File(Environment.getExternalStorageDirectory() + "/"  
        			+ TEMP_PHOTONAME);  
        	// The photo is read from the same fixed file the camera request named, because that
        	// request used EXTRA_OUTPUT.
        	cropPhoto(Uri.fromFile(temp));
        	break;
        case SELECT_PHOTO:  
        	// 从相册选取成功,开始截取头像
        	if (data != null)
        	{
        		// The gallery returns the chosen image's content URI in the result data.
        		cropPhoto(data.getData());
        	}
        	
        	break;
        case CROP_PHOTO:  
        	if (data != null) {
        		Bundle bundle = data.getExtras();  
        		if (bundle != null) {
        			// cropPhoto asked for return-data, so the cropped bitmap comes back in the
        			// "data" extra instead of a file.
        			Bitmap bitmap = (Bitmap) bundle.get("data");  
        			if (bitmap != null)
        			{
        				updatePortrait(bitmap);
        			}	
        			
        		}
        	}
			
			break;  
		default: break;
		}  

    super.onActivityResult(requestCode, resultCode, data);  
		
	}
	
	 /**
	  * Asks a crop activity for a square 1:1 crop scaled to 200 by 200 pixels. If no activity
	  * handles the action, the exception is only logged and the picture flow ends here.
	  */
	 public void cropPhoto(Uri uri) {  
		 try
		 {
			 Intent intent = new Intent("com.android.camera.action.CROP");  
	         intent.setDataAndType(uri, "image/*");  
	         intent.putExtra("crop", "true");  
	         intent.putExtra("aspectX", 1);  
	         intent.putExtra("aspectY", 1);  
	         intent.putExtra("outputX", 200);  
	         intent.putExtra("outputY", 200);  
	         intent.putExtra("return-data", true);  
		 		 
	         startActivityForResult(intent, CROP_PHOTO);  
	     } catch(Exception e){  
	         e.printStackTrace();  
	     }  
    } 
	 
	/**
	 * Does nothing without a network connection, so an offline user's avatar stays unchanged. An
	 * image larger than 200 pixels on either side is scaled to exactly 200 by 200. For example,
	 * 300 by 250 becomes 200 by 200, while 150 by 150 is kept as it is.
	 */
	private void updatePortrait(Bitmap photo){
		if (photo == null) {
			return;
		}

		if (!NetworkUtil.hasNetwork(this)) {
			return;
		}
		Bitmap bmp;
		if (photo.getWidth() > 200 || photo.getHeight() > 200) {
			bmp = Bitmap.createScaledBitmap(photo, 200, 200, true);
		} else {
			bmp = photo;
		}
		// Marks the head image as changed in app config before the upload starts.
		AppConfig.getAppConfig().setHeadImageNew(this,true);
		
		portraitSetTask = new PortraitSetTask();
		portraitSetTask.execute(bmp);
		// The new avatar is shown right away, without waiting for PortraitSetTask to report
		// success.
		headImage.setImageDrawable(new CircleImageDrawable(bmp,MCResolution.dip2px(this, 44)));
	}
	
	// 设置用户头像
		private PortraitSetTask portraitSetTask;

		@SuppressWarnings("deprecation")
		private class PortraitSetTask extends AsyncTask<Bitmap, Void, Boolean> {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Bitmap... params) {
				Bitmap photo = params[0];

				FileUtil.savePortrait(photo, DBDataStorage.getAccounts(UserInfoActivity.this)[0]);

				String filename = Environment.getExternalStorageDirectory().getPath()
						+ "/.jrkt/" + DBDataStorage.getAccounts(UserInfoActivity.this)[0] + ".jpg";
				String RequestURL = AppConfig.SERVER + "Resource/UploadWxMessageImage.action";

				HeadImageEntity headinfo = null;
				headinfo = httpUploadFile.uploadImage(RequestURL, filename);// 上传信息

				if (headinfo != null) {
					UserInfoEntity mUserInfo = JrktServerApi.modifyUserInfo(DBDataStorage.getAccounts(UserInfoActivity.this)[0], "", "", "", "",
							"", "", headinfo.getHeaderphotoid() + "");

					if (mUserInfo != null) {
						return true;
					}
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				portraitSetTask = null;

				if (isFinishing()) {
					return;
				}
			}
		}

		@SuppressLint("NewApi")
		private String bitmapToBase64(Bitmap bitmap) {

			String result = null;
			ByteArrayOutputStream baos = null;
			try {
				if (bitmap != null) {
					baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					baos.flush();
					baos.close();

					byte[] bitmapBytes = baos.toByteArray();
					result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	
	
	private class PortraitTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// The local cache is checked first, so the network is used only when no portrait file
			// exists for the account.
			Bitmap cachePortrait = FileUtil.getPortrait(DBDataStorage.getAccounts(UserInfoActivity.this)[0]);
			
			if (cachePortrait == null) {
				String photoUrl = DBDataStorage.getUserData(UserInfoActivity.this,"photourl",DBDataStorage.getAccounts(UserInfoActivity.this)[0]);
				if (!TextUtils.isEmpty(photoUrl)) {
					// A downloaded portrait is saved to the cache, so later loads and
					// setDefaultAvatar can find it without the network.
					Bitmap newPortrait = FileUtil.getImage(photoUrl);
					if (newPortrait != null) {
						FileUtil.savePortrait(newPortrait, DBDataStorage.getAccounts(UserInfoActivity.this)[0]);
						return newPortrait;
					}
				}

			}
			// Returns null when there is no cache and no usable photourl, or when the download
			// failed; onPostExecute then leaves the current image.
			return cachePortrait;
		}

		@Override
		protected void onPostExecute(Bitmap newPortrait) {

			if (newPortrait != null) {
				headImage.setImageDrawable(new CircleImageDrawable(newPortrait, MCResolution.dip2px(UserInfoActivity.this, 44)));
			}
			
			// Cleared after the result is applied, so a later onCreate check sees no task pending.
			portraitTask = null;
		}
	}


}
