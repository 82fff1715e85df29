/*
 * Vitamio MediaController: a plain stand-in written for this app. A FrameLayout that the app
 * subclasses (video.MyMediaController adds its own views to it). VideoView.setMediaController
 * gives it the player and anchors it: it is added to the anchor when that is a ViewGroup (the
 * video's parent). show / hide only change its visibility; show hides it again after a timeout
 * (none for 0). It holds one play / pause button at its bottom left that controls the player.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MediaController extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayerControl mPlayer;
	private boolean mShowing;
	private ImageButton mPauseButton;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context) {
		super(context);
		init(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVisibility(View.GONE);
		mPauseButton = new ImageButton(context);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				show();
			}
		});
		addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(View view) {
		if (getParent() == null && view instanceof ViewGroup)
			((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	public void show(int timeout) {
		mShowing = true;
		setVisibility(View.VISIBLE);
		if (mPlayer != null)
			mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		mHandler.removeCallbacks(mFadeOut);
		if (timeout != 0)
			mHandler.postDelayed(mFadeOut, timeout);
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		mShowing = false;
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mShowing;
	}

	/** What the controller drives; VideoView implements it. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}
}
