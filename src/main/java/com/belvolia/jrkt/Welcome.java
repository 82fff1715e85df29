/*
 * Splash screen that fades its layout in and then hands off to MainActivity. onPreOnCreate gives
 * the application a TAFileCache in the "thinkandroid" folder. onCreate inflates the layout and
 * starts the fade, and the end of the animation calls goHome.
 */
package com.belvolia.jrkt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ta.TAApplication;
import com.ta.util.cache.TAFileCache;

public class Welcome extends ThinkAndroidBaseActivity {
	private View view;
	private AlphaAnimation start_anima;
	private ImageView splash;

	private static final String SYSTEMCACHE = "thinkandroid";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = View.inflate(this, R.layout.welcome, null);
		splash = (ImageView) view.findViewById(R.id.splash_iv);
		this.setContentView(view);
		initView();
		initData();
	}	
	
	
	@Override
	protected void onPreOnCreate(Bundle savedInstanceState){
		super.onPreOnCreate(savedInstanceState);
		
		TAApplication application = (TAApplication) this.getApplication();
		
		// The cache folder name is the SYSTEMCACHE constant, and the cache is stored on the
		// application so other screens can reach it.
		TAFileCache.TACacheParams cacheParams = new TAFileCache.TACacheParams(this, SYSTEMCACHE); // 图片缓存文件夹			
		TAFileCache fileCache = new TAFileCache(cacheParams);
		application.setFileCache(fileCache);
	}

	private void initData() {
		// Fades opacity from 0.3 to 1.0 over 2000 ms; the screen stays up for as long as the
		// animation runs.
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goHome();
			}
		});

	}

	private void initView() {

	}

	/**
	 * finish removes the splash from the back stack, so pressing back in MainActivity does not
	 * bring it back.
	 */
	private void goHome() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
}
