/*
 * Vitamio MediaPlayer: a plain stand-in written for this app. The native renderer cannot load on
 * this host, so nothing is decoded: this object only keeps a player's state (playing or paused,
 * position, speed) for widget.VideoView. The position moves with SystemClock.uptimeMillis while
 * playing. Since no media is read, the duration is the fixed plain value DURATION (60 s).
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

	/** The duration of every source, in ms: nothing decodes, so no real length is known. */
	public static final long DURATION = 60000;

	private long mPosition;
	// Uptime at which playing last started; -1 while paused.
	private long mStartedAt = -1;
	private float mSpeed = 1.0f;

	public void start() {
		if (mStartedAt < 0)
			mStartedAt = SystemClock.uptimeMillis();
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mStartedAt = -1;
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public long getDuration() {
		return DURATION;
	}

	public long getCurrentPosition() {
		if (mStartedAt < 0)
			return mPosition;
		long played = (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
		return Math.min(DURATION, mPosition + played);
	}

	public void seekTo(long msec) {
		mPosition = Math.max(0, Math.min(DURATION, msec));
		if (mStartedAt >= 0)
			mStartedAt = SystemClock.uptimeMillis();
	}

	public void setPlaybackSpeed(float speed) {
		if (mStartedAt >= 0) {
			mPosition = getCurrentPosition();
			mStartedAt = SystemClock.uptimeMillis();
		}
		mSpeed = speed;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
