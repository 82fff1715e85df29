package com.belvolia.jrkt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belvolia.jrkt.video.MyMediaController;
import com.belvolia.jrkt.video.MyVideoView;

import io.vov.vitamio.LibsChecker;

/**
 * Full-screen player of a downloaded video; the file's path comes in the localvideopath extra.
 */
public class VideoPlayerActivity extends Activity {

	private MyVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.video_player);
		mVideoView = (MyVideoView) findViewById(R.id.videoview);
		mVideoView.setMediaController(new MyMediaController(this));
		mVideoView.setVideoPath(getIntent().getStringExtra("localvideopath"));
		// Asked before the file is prepared, so playing begins once it is.
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		if (mVideoView != null)
			mVideoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null)
			mVideoView.stopPlayback();
		super.onDestroy();
	}
}
