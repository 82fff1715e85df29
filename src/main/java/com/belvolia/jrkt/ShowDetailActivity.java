/*
 * Shows one course as a video player above a four-page pager (main points, micro class, animation,
 * comments), which is filled from a course detail fetched in the background. onCreate drops the
 * saved fragment state and checks the Vitamio libraries. It then builds the views in initView,
 * starts MyDetailTask through initData and registers a connectivity receiver. Last, it calls
 * onFullScreen with the flag preset, so the page opens in the portrait layout. The tab labels and
 * toolbar buttons all route through onClick, and several of them send a signed-out user to
 * LoginActivity. play loads a section into MyVideoView; mShouldPlaySection and mLoadedSection let
 * startPlayer load a section that play refused earlier, as happens when the wifi receiver fires.
 */
package com.belvolia.jrkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.email.Email;

import com.belvolia.jrkt.adapter.MyFragmentAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.bean.PlayRecordEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.fragment.AnimationFragment;
import com.belvolia.jrkt.fragment.CommentsFragment;
import com.belvolia.jrkt.fragment.MainPointFragment;
import com.belvolia.jrkt.fragment.MicroClassFragment;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.tool.Options;
import com.belvolia.jrkt.video.MyMediaController;
import com.belvolia.jrkt.video.MyVideoView;
import com.belvolia.jrkt.view.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, SensorEventListener,
		PlatformActionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		MyMediaController.OnFullScreenListener {
	public static boolean isFullByClick = false;
	/**
	 * Key under which the support FragmentActivity keeps fragment state in its saved bundle;
	 * onCreate removes it so the pager's fragments are built anew and not restored.
	 */
	private static String FRAGMENTS_TAG = "android:support:fragments";
	private MyViewPager mViewPager;
	private SensorManager mSensorManager;
	/**
	 * Set only once the Vitamio check in onCreate passes, so onDestroy can tell whether the
	 * receiver and views were ever set up.
	 */
	private View contentView = null;

	private MainPointFragment mMainPointFragment;
	private AnimationFragment mAnimationFragment;
	private MicroClassFragment mMicroClassFragment;

	private CommentsFragment mCommentsFragment;
	/**
	 * Order in this list fixes the page indices used in onClick, onPageSelected and the download
	 * button.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Stays 0 when no account is stored; a 0 id is sent to the server as an empty string.
	 */
	private Long mUserid = (long) 0;
	/**
	 * Comes from the "courseId" intent extra and is parsed with Long.parseLong in initView and
	 * play, so it must be present and a decimal number.
	 */
	private String courseId;
	/**
	 * Null until MyDetailTask's background step returns; it is written on a worker thread and read
	 * on the UI thread, and every reader checks it for null.
	 */
	private CourseDetailEntity mCourseDetail = null;
	/**
	 * The share callback appends courseId, e.g. courseId "42" gives SERVER +
	 * "mob/course.html?cid=42".
	 */
	private String shareUrl = AppConfig.SERVER + "mob/course.html?cid=";
	// 播放实例
	private MyVideoView mVideoView;
	// 播放控制
	private MyMediaController myPlayControl;

	private FrameLayout playLayout;

	private CenterLayout play_layout_center;

	/**
	 * Last section handed to play, kept even when play refuses it for lack of wifi, so startPlayer
	 * can try it again.
	 */
	private CourseMediaEntity mShouldPlaySection;
	// The section the player holds; a refused one is not loaded.
	private CourseMediaEntity mLoadedSection;
	// 下载进度
	private TextView downloadRateView, loadRateView;

	/**
	 * Buffering spinner, shown and hidden by onInfo.
	 */
	private ProgressBar pb;
	 private String coverurl;
	 private ImageView tab_mainpoint_img, tab_comment_img, tab_animation_img,
				tab_microclass_img;

	    private TextView mMainPointTv, mCommentTv, mAnimationTv, mMicroClassTv;
	    private ImageView cover_img;
	    private TextView action_commentTv, action_shareTv, action_downloadTv,
				action_messageTv;
	    private FrameLayout action_backTv;
	    /**
	     * Path of the saved cover copy; it stays null until the cover load completes, and the
	     * email share attaches it only when set.
	     */
	    private String detailcoverpath;
	    /**
	     * Shared loader instance, used both to show the cover and to fetch a bitmap copy of it.
	     */
	    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Without this the FragmentManager would restore the old fragments in addition to the
		// fresh instances initView creates for the pager.
		if (savedInstanceState != null) {
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the native libraries are not ready, onCreate stops here with no content view,
		// receiver or fragments.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		contentView = View.inflate(this, R.layout.showtoday_main_layout, null);
		setContentView(contentView);
		courseId =this.getIntent().getStringExtra("courseId");
		coverurl = getIntent().getStringExtra("coverurl");
		
		// getAccounts returns null when no one is signed in; otherwise its first element is the
		// user id, e.g. {"1024", ...} gives 1024.
		String[] as =DBDataStorage.getAccounts(ShowDetailActivity.this);
		if(as!=null){
			mUserid =Long.parseLong(as[0]);
		}
		
		Log.d("ShowDetailActivity", "courseId = "+courseId);
		// Both Wechat share targets get BypassApproval set to false before any share sheet can be
		// opened.
		ShareSDK.initSDK(this);
		HashMap<String, Object> wechat = new HashMap<String, Object>();
		wechat.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo("Wechat", wechat);
		ShareSDK.setPlatformDevInfo("WechatMoments", wechat);
		
		initView();
		initData();

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Every network change reaches mNetworkListener from here until onDestroy unregisters it.
		registerReceiver(mNetworkListener, filter);
		
		// onFullScreen flips the flag first, so presetting true makes this call take its portrait
		// branch, which clears the fullscreen flag and gives the player a 202dp height.
		bFullScreen = true;
		 onFullScreen();
	}

	private void initView() {

		cover_img =(ImageView) findViewById(R.id.cover_img);
		 // The cover is shown directly and also loaded a second time with a listener whose only
		 // job is to save the bitmap for the email share. Any exception here is swallowed, so a
		 // bad cover URL does not stop the rest of initView.
		 try {
			 imageLoader.displayImage(coverurl,cover_img,Options.getListOptions());
			 imageLoader.loadImage(coverurl, Options.getListOptions(), new ImageLoadingListener() {
	    		 
        		@Override
        		public void onLoadingCancelled(String imageUri, View view) {
        		}
        		
        		@Override
        		public void onLoadingComplete(String imageUri, View view,
        				Bitmap loadedImage) {
        			// The returned path is what the email branch of the share callback later
        			// attaches.
        			detailcoverpath =FileUtil.saveBitmap(loadedImage, "detailcover.png");
        				
        		}
        		
        		@Override
        		public void onLoadingFailed(String imageUri, View view,
        				FailReason failReason) {
        		}
        		
        		@Override
        		public void onLoadingStarted(String imageUri, View view) {
        		}
        	});
			} catch (Exception e) {
			}
		
		
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// Swiping is switched off through setScrollble; the tab labels in onClick choose the page.
		mViewPager.setScrollble(false);

		// 取得VideoView对象
		mVideoView = (MyVideoView) findViewById(R.id.buffer);

		myPlayControl = new MyMediaController(this);
		// Fullscreen requests from the controller come back to onFullScreen through this listener.
		myPlayControl.setOnFullScreenListener(this);
		mVideoView.setMediaController(myPlayControl);
		mVideoView.requestFocus();

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		// Once the media is prepared, the speed is reset to normal. Playback starts on its own
		// only when the auto-play setting is on; otherwise the user starts it from the controller.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
				if (AppConfig.getAppConfig().getAutoPlay(ShowDetailActivity.this))
					mVideoView.start();
			}
		});

		playLayout = (FrameLayout) this.findViewById(R.id.player_layout);
		play_layout_center = (CenterLayout) this
				.findViewById(R.id.play_layout_center);
		pb = (ProgressBar) this.findViewById(R.id.probar);
		downloadRateView = (TextView) this.findViewById(R.id.download_rate);
		loadRateView = (TextView) this.findViewById(R.id.load_rate);
		
		mMainPointTv = (TextView) this.findViewById(R.id.mainpoint_tv);
		mMainPointTv.setOnClickListener(this);

		mCommentTv = (TextView) this.findViewById(R.id.comment_tv);
		mCommentTv.setOnClickListener(this);
		
		mAnimationTv = (TextView) this.findViewById(R.id.animation_tv);
		mAnimationTv.setOnClickListener(this);
		
		mMicroClassTv = (TextView) this.findViewById(R.id.microclass_tv);
		mMicroClassTv.setOnClickListener(this);
		
		tab_mainpoint_img = (ImageView)findViewById(R.id.tab_mainpoint_img);
		tab_comment_img=(ImageView)findViewById(R.id.tab_comment_img);
		tab_animation_img =(ImageView)findViewById(R.id.tab_animation_img);
		tab_microclass_img =(ImageView)findViewById(R.id.tab_microclass_img);
		
		action_commentTv =(TextView)findViewById(R.id.action_comment);
		action_commentTv.setOnClickListener(this);
		action_downloadTv = (TextView) findViewById(R.id.action_download);
		action_downloadTv.setOnClickListener(this);
		action_shareTv = (TextView) findViewById(R.id.action_share);
		action_shareTv.setOnClickListener(this);
		action_messageTv =(TextView)findViewById(R.id.action_message);
		action_messageTv.setOnClickListener(this);
		action_backTv = (FrameLayout) findViewById(R.id.layout_back);
		action_backTv.setOnClickListener(this);
		
		

		
		mMainPointFragment = new MainPointFragment();
		mAnimationFragment = new AnimationFragment();
		mCommentsFragment = new CommentsFragment();
		// The comments page needs both ids before it is shown, which is why mUserid is read in
		// onCreate before initView runs.
		mCommentsFragment.setId(mUserid,Long.parseLong(courseId));
		
		mMicroClassFragment = new MicroClassFragment();

		// Page indices follow this order: 0 main points, 1 micro class, 2 animation, 3 comments.
		fragmentList.add(mMainPointFragment);
		fragmentList.add(mMicroClassFragment);
		fragmentList.add(mAnimationFragment);
		fragmentList.add(mCommentsFragment);

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new MyFragmentAdapter(
				getSupportFragmentManager(), fragmentList));

		mViewPager.setCurrentItem(0, true);

		// Label styles and underline images are set by hand to the same page-0 state that
		// onPageSelected applies.
		mMainPointTv.setTextAppearance(ShowDetailActivity.this,
				R.style.ShowCourseLabelStyle);
		mCommentTv.setTextAppearance(ShowDetailActivity.this,
				R.style.BigerSizeDarkGreyTextStyle);
		mAnimationTv.setTextAppearance(ShowDetailActivity.this,
				R.style.BigerSizeDarkGreyTextStyle);
		mMicroClassTv.setTextAppearance(ShowDetailActivity.this,
				R.style.BigerSizeDarkGreyTextStyle);
		
		tab_mainpoint_img.setVisibility(View.VISIBLE);
		tab_comment_img.setVisibility(View.INVISIBLE);
		tab_animation_img.setVisibility(View.INVISIBLE);
		tab_microclass_img.setVisibility(View.INVISIBLE);
		

	}

	/**
	 * Fetches the course detail off the UI thread, then hands each part to its page on the UI
	 * thread.
	 */
	private class MyDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// The result goes straight into the shared field and the returned string is ignored,
			// so onPostExecute reads mCourseDetail; a user id of 1024 is sent as "1024", and 0 as
			// "".
			mCourseDetail = AppApplication.getApp().getCourseDetail(
					params[0],
					mUserid == 0 ? ""
							: "" + String.valueOf(mUserid));

			return "";
		}

		@Override
		protected void onPostExecute(String data) {

			// Each list page is refreshed only when its list is non-empty, so an empty list leaves
			// that page as it was; the list getters are called without a null check once the
			// detail exists.
			if (mCourseDetail != null
					&& mCourseDetail.getAnimatinList().getMediaList()
							.size() > 0) {
				mAnimationFragment.refreshData(ShowDetailActivity.this,
						mCourseDetail.getAnimatinList());
			}
			if (mCourseDetail != null
					&& mCourseDetail.getMicroClassList().getMediaList()
							.size() > 0) {
				mMicroClassFragment.refreshData(ShowDetailActivity.this,
						mCourseDetail.getMicroClassList());
			}

			// The main points page gets the content only when it has text.
			if (mCourseDetail != null
					&& !TextUtils.isEmpty(mCourseDetail.getContent())) {

				mMainPointFragment.loadData(mCourseDetail.getContent());
			}
			
			// Any favorite value other than -1 means the course is already a favorite; -1 is the
			// same not-favorite marker that the toggle in onClick writes.
			if(mCourseDetail !=null && !(mCourseDetail.getFavorite()==-1))
				action_messageTv.setBackgroundResource(R.drawable.toolbar_fav_fill);

		}
	}

	private void initData() {

		// The course id becomes params[0] in doInBackground.
		new MyDetailTask().execute(courseId);
	}

	@Override
	protected void onDestroy() {

		fragmentList.clear();
		// The pager is emptied and dropped before the content views are cleared.
		if (mViewPager != null) {
			mViewPager.removeAllViews();
			mViewPager = null;
		}

		// The receiver is registered only when onCreate got as far as the content view.
		if (contentView != null) {
			unregisterReceiver(mNetworkListener);
			((ViewGroup) contentView).removeAllViews();
		}
		contentView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Removes the listeners added in onResume; onStop removes them again.
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {

		// The sensor manager is fetched here and not in onCreate, so onPause and onStop rely on
		// onResume having run; onSensorChanged ignores every reading.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),

				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onStop() {

		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络可用且为wifi时，重新开始播放
			if (NetworkUtil.hasNetwork(context)) {
				if (NetworkUtil.checkWifiAvailable(context)) {
					stopPlayer();
					startPlayer();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Page 0 is open to everyone; pages 1 to 3 below need a stored account, otherwise
		// LoginActivity opens and the page stays where it is.
		case R.id.mainpoint_tv:

			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.microclass_tv:

			// Accounts are read again on every click, so a sign-in finished in LoginActivity takes
			// effect here without recreating this activity.
			if(DBDataStorage.getAccounts(this)!=null){
				mViewPager.setCurrentItem(1, true);
			}
			else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.animation_tv:

			if(DBDataStorage.getAccounts(this)!=null){
				mViewPager.setCurrentItem(2, true);
			}
			else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.comment_tv:

			if(DBDataStorage.getAccounts(this)!=null){
			
				mViewPager.setCurrentItem(3, true);
			}
			else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_back:
			finish();

			break;
		// Writing a comment also needs an account; the course id is passed on as the "courseId"
		// extra.
		case R.id.action_comment:
			if(DBDataStorage.getAccounts(this)==null){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(this, WriteCommentActivity.class);
				intent.putExtra("courseId",courseId);
				startActivity(intent);
			}
			break;

		case R.id.action_download:

			// Download uses the list of the current page: page 2 the animation list, page 1 the
			// micro class list. Other pages, an unloaded detail or an empty list do nothing. Both
			// the list and the whole detail go to SelectDownLoadActivity as Serializable extras.
			if (mViewPager.getCurrentItem() == 2) {
				if (mCourseDetail != null
						&& mCourseDetail.getAnimatinList().getMediaList().size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("medialist",
							mCourseDetail.getAnimatinList());
					bundle.putSerializable("coursedetail", mCourseDetail);
					Intent intent = new Intent(ShowDetailActivity.this,
							SelectDownLoadActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (mViewPager.getCurrentItem() == 1) {
				if (mCourseDetail != null
						&& mCourseDetail.getMicroClassList().getMediaList()
								.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("medialist",
							mCourseDetail.getMicroClassList());
					bundle.putSerializable("coursedetail", mCourseDetail);
					Intent intent = new Intent(ShowDetailActivity.this,
							SelectDownLoadActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			break;
		case R.id.action_share:
			
			// Sharing is offered only when the app reports a connection; otherwise the click does
			// nothing.
			if(AppApplication.getApp().isNetworkConnected()){
				
				ShareSDK.initSDK(this);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				
				// Title and text come from the detail once it has loaded and are left unset before
				// that.
				if (mCourseDetail != null)
					oks.setTitle(mCourseDetail.getCourseName());
				if (mCourseDetail != null)
					oks.setText(mCourseDetail.getDescription());
				
				oks.setUrl("http://sharesdk.cn");
				oks.setComment("我是测试评论文本");
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("http://sharesdk.cn");
				oks.setCallback(this);
				
				// 按平台定制分享内容
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					
						if("Wechat".equals(platform.getName())){
							 paramsToShare.setShareType(Platform.SHARE_TEXT);
							 paramsToShare.setShareType(Platform.SHARE_WEBPAGE); 
							 // e.g. courseId "42" gives shareUrl + "42".
							 String url = shareUrl+courseId;
							 paramsToShare.setUrl(url);
							 Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							 paramsToShare.setImageData(bitmap);
							 
						}
						else if("WechatMoments".equals(platform.getName())||"WechatFavorite".equals(platform.getName())){
							 paramsToShare.setShareType(Platform.SHARE_TEXT);
							 paramsToShare.setShareType(Platform.SHARE_WEBPAGE); 
							 String url = shareUrl+courseId;
							
							 paramsToShare.setUrl(url);
							 Bitmap bitmap2= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							 paramsToShare.setImageData(bitmap2);
						}
					else if(Email.NAME.equals(platform.getName())){
							String url = shareUrl+courseId;
							if(mCourseDetail !=null){
								// Title is the app name, a dash and the course name. The text
								// joins share_email_title, the URL and the description with
								// nothing between them.
								paramsToShare.setTitle(getResources().getString(R.string.app_name)+"-"+mCourseDetail.getCourseName());
								paramsToShare.setText(getResources().getString(R.string.share_email_title)+url+
										mCourseDetail.getDescription());
								if(!TextUtils.isEmpty(detailcoverpath)){
									paramsToShare.setImagePath(detailcoverpath);
								}
							}
					}
					}
				});
				oks.show(this);
			}
			
			break;
		case R.id.action_message:
			
			// Without an account the favorite button opens LoginActivity; with one, nothing
			// happens until the detail has loaded.
			if(DBDataStorage.getAccounts(this)==null){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			else{
				
				if(mCourseDetail!=null){
					
					// The toggle runs on a worker thread. The server call comes first, then the
					// entity's favorite value is updated, and only then the icon. If the call
					// throws, the exception is swallowed and both state and icon stay as they
					// were; so do they when the add is refused (-1).
					if(mCourseDetail.getFavorite()==-1){
						
						new Thread(){
				            @Override
				            public void run() {
				                try{
				                	  // addAttention yields the id of the new favorite record, or
				                	  // -1; that id is stored as the favorite value and is what
				                	  // removeAttention later gets.
				                	  long favorateid = com.belvolia.jrkt.net.JrktServerApi
						                                     .addAttention(
																mUserid == 0 ? ""
																		: "" + String.valueOf(mUserid), courseId);
				                	  if (favorateid == -1)
				                		  return;
				                	  mCourseDetail.setFavorite(favorateid);
				                    // setFavorite runs on the worker thread, but the icon and
				                    // toast must be posted to the UI thread.
				                    runOnUiThread(new Runnable() {
				                        @Override
				                        public void run() {
				                        	
				                        	action_messageTv.setBackgroundResource(R.drawable.toolbar_fav_fill);
				                        	
				                            Toast.makeText(ShowDetailActivity.this,
				    								getResources().getString(
				    										R.string.add_favorate_tip),
				    								Toast.LENGTH_SHORT).show();
				                        }
				                    });
				                }catch (Exception e){
				                }
				            }
				        }.start();
						
					}
					else{
					
						new Thread(){
				            @Override
				            public void run() {
				                try{
				                    // The stored favorite id is sent as a string, e.g. 77 becomes
				                    // "77"; afterwards -1 is stored, so the next click adds again.
				                    com.belvolia.jrkt.net.JrktServerApi
				                               .removeAttention("" + mCourseDetail.getFavorite());
				                    
				                    mCourseDetail.setFavorite(-1);
				                    runOnUiThread(new Runnable() {
				                        @Override
				                        public void run() {
				                            
				                        	action_messageTv.setBackgroundResource(R.drawable.toolbar_fav_selector);
				                        	
				                            Toast.makeText(ShowDetailActivity.this, 
				                            		        getResources()
															.getString(
																	R.string.remove_favorate_tip), Toast.LENGTH_SHORT)
																	.show();
				                        }
				                    });
				                }catch (Exception e){
				                }
				            }
				        }.start();
					}
				}

			
			}

			break;
		default:
			break;
		}
	}

	public void play(CourseMediaEntity section) {
		// The section is stored before the wifi check, so a refused section is still remembered
		// for startPlayer.
		if (section == null)
			return;
		mShouldPlaySection = section;
		// Playback is refused only when the no-wifi setting is off and wifi is unavailable; with
		// the setting on, any connection is accepted.
		if (!AppConfig.getAppConfig().getNoWifiDownLoad(this) &&

				!NetworkUtil.checkWifiAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.not_wifi_play_tip), Toast.LENGTH_LONG)
					.show();
			return;
		}

		/** 将课程加入播放记录 */
		if (mCourseDetail != null) {

			// A play record is added on every call that passes the wifi check, including reloads
			// from startPlayer, and is skipped while the detail is still loading.
			PlayRecordEntity item = new PlayRecordEntity();
			item.setCourseId(Long.parseLong(courseId));
			item.setDescription(mCourseDetail.getDescription());
			item.setCreateDate(mCourseDetail.getCreateDate());
			item.setClickCount(mCourseDetail.getClickCount());
			item.setCoverUrl(mCourseDetail.getCoverUrl());
			item.setCommentCount(mCourseDetail.getCommentCount());
			AppApplication.getApp().addPlayRecordItem(item);
		}

		Uri uri = Uri.parse(section.getMediaUrl());

		// setVideoURI starts preparation; playback begins in onPrepared when auto-play is on, or
		// through startPlayer's start call.
		mVideoView.setVideoURI(uri);
		mLoadedSection = section;
	}

	/**
	 * 保存方法
	 */
	public void saveBitmap(String fileName,Bitmap bitmap) {
		Log.e("dev", "保存图片");
		// Any existing file with the same name in the image directory is deleted first and
		// replaced; write errors are only logged.
		File f = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, fileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("dev", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startPlayer() {
		// Without a previously chosen section there is nothing to restart. A refused one is loaded
		// first; a loaded one resumes where it is.
		if (mShouldPlaySection == null)
			return;
		// Sections are compared by reference, so a section is reloaded only when it is a different
		// object from the one the player holds.
		if (mLoadedSection != mShouldPlaySection)
			play(mShouldPlaySection);
		mVideoView.start();
	}

	public void stopPlayer() {
		// Pausing keeps the loaded media and its position, so startPlayer can resume from the same
		// point.
		mVideoView.pause();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		// The selected page's label gets ShowCourseLabelStyle and its underline image; the other
		// labels are greyed and their images hidden. The cover stays visible on pages 0 and 3 and
		// is removed from the layout on the media pages 1 and 2.
		switch (arg0) {
		case 0:
			cover_img.setVisibility(View.VISIBLE);
			mMainPointTv.setTextAppearance(ShowDetailActivity.this,
					R.style.ShowCourseLabelStyle);
			mCommentTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mAnimationTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mMicroClassTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			
			tab_mainpoint_img.setVisibility(View.VISIBLE);
			tab_comment_img.setVisibility(View.INVISIBLE);
			tab_animation_img.setVisibility(View.INVISIBLE);
			tab_microclass_img.setVisibility(View.INVISIBLE);
			
			break;
		case 3:
			cover_img.setVisibility(View.VISIBLE);
			mMainPointTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mCommentTv.setTextAppearance(ShowDetailActivity.this,
					R.style.ShowCourseLabelStyle);
			mAnimationTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mMicroClassTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);

			tab_mainpoint_img.setVisibility(View.INVISIBLE);
			tab_comment_img.setVisibility(View.VISIBLE);
			tab_animation_img.setVisibility(View.INVISIBLE);
			tab_microclass_img.setVisibility(View.INVISIBLE);
			break;
		case 2:
			cover_img.setVisibility(View.GONE);
			mMainPointTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mCommentTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mAnimationTv.setTextAppearance(ShowDetailActivity.this,
					R.style.ShowCourseLabelStyle);
			mMicroClassTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			
			tab_mainpoint_img.setVisibility(View.INVISIBLE);
			tab_comment_img.setVisibility(View.INVISIBLE);
			tab_animation_img.setVisibility(View.VISIBLE);
			tab_microclass_img.setVisibility(View.INVISIBLE);
			break;
		case 1:
			cover_img.setVisibility(View.GONE);
			mMainPointTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mCommentTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mAnimationTv.setTextAppearance(ShowDetailActivity.this,
					R.style.BigerSizeDarkGreyTextStyle);
			mMicroClassTv.setTextAppearance(ShowDetailActivity.this,
					R.style.ShowCourseLabelStyle);
			
			tab_mainpoint_img.setVisibility(View.INVISIBLE);
			tab_comment_img.setVisibility(View.INVISIBLE);
			tab_animation_img.setVisibility(View.INVISIBLE);
			tab_microclass_img.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public CourseMediaGroupList getMicroClassData() {
		// Returns null both before the detail loads and when the list is empty, so a caller cannot
		// tell the two cases apart.
		if (mCourseDetail != null
				&& mCourseDetail.getMicroClassList().getMediaList().size() > 0) {
			return mCourseDetail.getMicroClassList();
		} else {
			return null;
		}
	}

	public CourseMediaGroupList getAnimationData() {
		// Same rule as getMicroClassData, applied to the animation list.
		if (mCourseDetail != null
				&& mCourseDetail.getAnimatinList().getMediaList().size() > 0) {
			return mCourseDetail.getAnimatinList();
		} else {
			return null;
		}
	}

	/**
	 * Share results are ignored; cancel, success and error all end here with no action.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int pre) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		// When buffering starts, the spinner is shown; only if the video was playing is it paused
		// and the rate views are cleared and shown.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

			// 开始缓存，暂停播放
			pb.setVisibility(View.VISIBLE);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
			}
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			// 缓存完成，继续播放
			mVideoView.start();
			pb.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);

		} else if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {

			// e.g. extra 256 shows "256kb/s  ".
			downloadRateView.setText(extra + "kb/s" + "  ");
		}
		// Returning true marks every info event as handled.
		return true;
	}

	/**
	 * True while the player is in the landscape fullscreen layout; every onFullScreen call flips
	 * it before acting.
	 */
	private boolean bFullScreen = false;

	@Override
	public void onFullScreen() {

		bFullScreen = !bFullScreen;
		if (bFullScreen) {

			// Fullscreen sizes the video, its center layout and the outer layout to the display's
			// current width and height.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Display d = getWindowManager().getDefaultDisplay();

			ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

			params.height = d.getHeight();
			params.width = d.getWidth();
			mVideoView.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = play_layout_center
					.getLayoutParams();
			params1.height = d.getHeight();
			params1.width = d.getWidth();
			play_layout_center.setLayoutParams(params1);
			ViewGroup.LayoutParams params2 = playLayout.getLayoutParams();
			params2.height = d.getHeight();
			params2.width = d.getWidth();
			playLayout.setLayoutParams(params2);

		} else {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Display d = getWindowManager().getDefaultDisplay();


			ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

			params.width = d.getWidth();
			// In portrait the player keeps the display width and a fixed 202dp height, converted
			// to pixels by dip2px.
			params.height = MCResolution.dip2px(
					ShowDetailActivity.this, 202);

			if (mVideoView != null)
				mVideoView.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = play_layout_center
					.getLayoutParams();
			// Both container layouts copy the video's size, so all three views stay the same size
			// in portrait.
			params1.height = params.height;
			params1.width = params.width;
			play_layout_center.setLayoutParams(params1);
			ViewGroup.LayoutParams params2 = playLayout.getLayoutParams();
			params2.height = params.height;
			params2.width = params.width;
			playLayout.setLayoutParams(params2);

		}
	}

	
}
