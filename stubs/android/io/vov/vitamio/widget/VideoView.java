/*
 * Vitamio VideoView: a plain stand-in written for this app. It decodes and draws nothing (the
 * native renderer cannot load on this host). It opens its source: a file must exist, an http(s)
 * URL must answer a GET (checked on a background thread); otherwise the error listener is called.
 * An opened source is reported prepared (on the main thread) and then keeps a player's state in
 * io.vov.vitamio.MediaPlayer: playing or paused, a position that moves while playing, seeks, and
 * completion when the position reaches the duration (a fixed 60 s, as nothing decodes).
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoView extends View implements MediaController.MediaPlayerControl {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The player of the current source; null when there is none.
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	// start() before prepared plays once prepared.
	private boolean mStartWhenPrepared;
	// Counts opens, so a late answer about an older source is dropped.
	private int mOpenCount;
	private MediaController mMediaController;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;

	private final Runnable mEndCheck = new Runnable() {
		@Override
		public void run() {
			if (!isPlaying())
				return;
			if (mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration()) {
				scheduleEnd();
				return;
			}
			mMediaPlayer.pause();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(final Uri uri) {
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		final int open = mOpenCount;
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			new Thread() {
				@Override
				public void run() {
					opened(open, canOpen(uri.toString()));
				}
			}.start();
		} else {
			opened(open, uri.getPath() != null && new File(uri.getPath()).exists());
		}
	}

	private static boolean canOpen(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Range", "bytes=0-0");
			int code = conn.getResponseCode();
			conn.disconnect();
			return code < 400;
		} catch (Exception e) {
			return false;
		}
	}

	private void opened(final int open, final boolean ok) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (open != mOpenCount)
					return;
				if (!ok) {
					if (mOnErrorListener != null)
						mOnErrorListener.onError(mMediaPlayer, 1, 0);
					return;
				}
				mPrepared = true;
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(mMediaPlayer);
				if (mStartWhenPrepared)
					start();
			}
		});
	}

	// Completion is checked when the position should reach the duration; the check runs again
	// while the position is still short of it (after a pause or a seek).
	private void scheduleEnd() {
		mHandler.removeCallbacks(mEndCheck);
		if (isPlaying())
			mHandler.postDelayed(mEndCheck, Math.max(1, mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()));
	}

	@Override
	public void start() {
		if (mMediaPlayer == null)
			return;
		if (!mPrepared) {
			mStartWhenPrepared = true;
			return;
		}
		mStartWhenPrepared = false;
		mMediaPlayer.start();
		scheduleEnd();
	}

	@Override
	public void pause() {
		mStartWhenPrepared = false;
		if (mPrepared)
			mMediaPlayer.pause();
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public long getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public long getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
			scheduleEnd();
		}
	}

	@Override
	public int getBufferPercentage() {
		return mPrepared ? 100 : 0;
	}

	public void stopPlayback() {
		mOpenCount++;
		mHandler.removeCallbacks(mEndCheck);
		mMediaPlayer = null;
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	/** Nothing decodes, so there is no frame. */
	public Bitmap getCurrentFrame() {
		return null;
	}

	/** Accepted and unused: nothing is buffered. */
	public void setBufferSize(int bufSize) {
	}

	/** Accepted and unused: nothing is drawn. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		controller.setMediaPlayer(this);
		controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			if (mMediaController.isShowing())
				mMediaController.hide();
			else
				mMediaController.show();
		}
		return true;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	/** Accepted and never called: nothing buffers, so there is no info event. */
	public void setOnInfoListener(OnInfoListener l) {
	}

	/** Accepted and never called: nothing buffers. */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
	}
}
