/*
 * Hosts a Vitamio VideoView with an overlay controller: play/pause button, seek bar, time label,
 * fullscreen toggle, lock button and title bar. Clicks go to the host ShowDetailActivity first and
 * are then handled here, and play/pause goes back through that activity's startPlayer/stopPlayer.
 * mHandler runs a progress refresh about once a second (SHOW_PROGRESS) and auto-hides the controls
 * (FADE_OUT); show() restarts the hide timer and hide() clears the overlays. setVideoFullOrWindow
 * records the mode and posts to videoHandler, which resizes the views later on the main loop.
 * Playback follows setCourseMedia (sets the URI), then onPrepared (reads the duration and pauses),
 * then startPlayer.
 */
package com.belvolia.jrkt.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.ShowDetailActivity;
import com.belvolia.jrkt.bean.CourseMediaEntity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.OutlineTextView;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;

/**
 * Registered in onCreateView as the completion, info, buffering, prepared, error and touch
 * listener of the VideoView, and as the click listener of the controller views. It must be hosted
 * by ShowDetailActivity, because several paths cast getActivity() to that class.
 */
public class VideoPlayFragment extends Fragment implements OnCompletionListener,
		OnInfoListener, OnClickListener, OnTouchListener,
		OnBufferingUpdateListener, OnPreparedListener, OnErrorListener,
		VideoPlayCountInterface {

	/**
	 * Mirrors the last setUserVisibleHint value; onInfo reads it so that playback stays paused
	 * when buffering ends while the page is hidden.
	 */
	private boolean appisVisible = true;
	View view;
	/**
	 * Set when buffering ends while visible and cleared when buffering interrupts playback; it
	 * decides whether becoming visible restarts playback and whether touching the loading view
	 * shows the controls.
	 */
	private boolean isPlayed;

	private RelativeLayout video_layout, bottom_layout;
	private RelativeLayout player_title_layout, duration_layout;

	private VideoView mVideoView;
	private ImageView videothumb;
	private TextView sectionName;
	private ImageView mReplay;
	private ImageView sectionList;

	// video loading
	private View mLoadingView;
	/**
	 * Milliseconds the controls stay up before FADE_OUT hides them.
	 */
	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * The seek bar works in thousandths of the duration: 30000 ms played of 120000 ms gives
	 * progress 250.
	 */
	private static final int SEEKBAR_MAX = 1000;
	private ImageView mPauseButton;
	private TextView mCurrentTime;
	/**
	 * Duration in milliseconds, read in onPrepared; it stays 0 until then, and setProgress leaves
	 * the bar alone while it is 0.
	 */
	private long mDuration;
	private boolean mShowing;
	/**
	 * True while the user drags the seek bar; setProgress then returns 0 without moving the bar,
	 * so the timed refresh does not fight the thumb.
	 */
	private boolean mDragging;
	private SeekBar mSeekBar;
	private OutlineTextView mInfoView;

	private AudioManager audioManager;
	private static final int VOLUME_PX = 30;
	private static final int DURATION_PX = 10;

	private ImageView fullscreen_bt;
	private ImageView lock;
	private RelativeLayout control_layout;

	private Context mContext;
	/**
	 * Set by setVideoFullOrWindow before the layout is applied; it selects the icon set and
	 * decides whether show() reveals the title bar.
	 */
	private boolean isFullScreenStatue = false;
	/**
	 * While set together with fullscreen, show() and taps on the video only reveal the lock
	 * button.
	 */
	private boolean isLockFullScreen = false;
	private RelativeLayout duration_bg;
	private ImageView duration_icon;
	private TextView duration_tv;
	boolean isShowDuration = false;
	boolean isShowVolume = false;
	int mDownMotionX = 0;
	int mDownMotionY = 0;
	int mFirstMotionX = 0;
	int mFirstMotionY = 0;

	private PopupWindow mSectionListPop;
	private CourseMediaEntity mCurrentSection;
	private static String TAG = "VideoPlayFragment";

	/**
	 * Runs on the main thread; both message kinds touch views, so they must be handled here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				// Reschedules on the next whole second of playback: at position 12345 ms the delay
				// is 1000 - 345 = 655 ms. While dragging, setProgress returns 0, so the delay is a
				// flat 1000 ms.
				pos = setProgress();
				msg = obtainMessage(SHOW_PROGRESS);
				sendMessageDelayed(msg, 1000 - (pos % 1000));
				updatePausePlay();
				break;
			}
		}
	};

	public void isVisibleToUser(boolean isVisible) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Kept for later use; the audio service is fetched once the activity exists.
		this.mContext = getActivity();
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 设置视频比例为拉伸充满
	 */
	public void setVideoViewStretch() {
		mVideoView.setVideoLayout(2, 0);
	}

	/**
	 * Routes through the host activity instead of pausing directly, then refreshes the button icon
	 * from the resulting playing state.
	 */
	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			((ShowDetailActivity) getActivity()).stopPlayer();
		} else {
			((ShowDetailActivity) getActivity()).startPlayer();
		}
		updatePausePlay();
	}

	/**
	 * Runs both from FADE_OUT and directly. Clearing mShowing lets the next show() make the
	 * layouts visible again.
	 */
	public void hide() {
		if (mSectionListPop != null && mSectionListPop.isShowing()) {
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}
		if (bottom_layout != null)
			bottom_layout.setVisibility(View.INVISIBLE);
		if (player_title_layout != null)
			player_title_layout.setVisibility(View.INVISIBLE);
		if (mSectionListPop != null) {
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}
		if (lock != null)
			lock.setVisibility(View.GONE);
		mShowing = false;
	}

	/**
	 * Truncates to whole seconds by integer division: 12999 ms gives 12.
	 */
	public int getCurrentDuratoin() {
		if (mVideoView != null) {
			return (int) (mVideoView.getCurrentPosition() / 1000);
		}
		return 0;
	}

	/**
	 * Returns null when there is no VideoView.
	 */
	public Bitmap getCurrentFrame() {
		Bitmap bmp = null;
		if (mVideoView != null) {
			bmp = mVideoView.getCurrentFrame();
		}
		return bmp;
	}

	@Override
	public boolean isPlaying() {
		if (mVideoView != null) {
			return mVideoView.isPlaying();
		}
		return false;
	}

	private boolean isClickPaused = false;

	/**
	 * In fullscreen, asks for landscape, sets the fullscreen window flag and sizes the video to
	 * the display. In window mode, asks for portrait and uses the display width with a 16:9
	 * height. The overlays are sized to match so they cover the video.
	 */
	private void doVideoFullOrWindow(boolean isFullScreen) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (isFullScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Display display = activity.getWindowManager().getDefaultDisplay();
			ViewGroup.LayoutParams para = mVideoView.getLayoutParams();
			para.width = display.getWidth();
			para.height = display.getHeight();
			if (mVideoView != null) {
				mVideoView.setLayoutParams(para);
			}
			if (mReplay != null) {
				if (videothumb != null) {
					ViewGroup.LayoutParams para1 = videothumb
							.getLayoutParams();
					para1.width = para.width;
					para1.height = para.height;
					videothumb.setLayoutParams(para1);
				}
				if (mLoadingView != null) {
					LayoutParams layoutParams = mLoadingView
							.getLayoutParams();
					layoutParams.width = para.width;
					layoutParams.height = para.height;
					mLoadingView.setLayoutParams(layoutParams);
				}
				if (duration_layout != null) {
					LayoutParams layoutParams = duration_layout
							.getLayoutParams();
					layoutParams.width = para.width;
					layoutParams.height = para.height;
					duration_layout.setLayoutParams(layoutParams);
				}
				if (video_layout != null) {
					LayoutParams layoutParams = video_layout
							.getLayoutParams();
					layoutParams.width = para.width;
					layoutParams.height = para.height;
					video_layout.setLayoutParams(layoutParams);
				}
				if (mVideoView != null && mPauseButton != null) {
					mPauseButton
							.setImageResource(R.drawable.fullscreen_pauser);
				}
			}

			if (fullscreen_bt != null) {
				fullscreen_bt
						.setImageResource(R.drawable.fullscreen_to_window_icon);
			}

			// The title bar stays hidden while locked, so only the lock button comes back.
			if (player_title_layout != null && !isLockFullScreen)
				player_title_layout.setVisibility(View.VISIBLE);
			if (lock != null)
				lock.setVisibility(View.VISIBLE);
			// Shows the controls for the default time after the switch.
			show(sDefaultTimeout);
			if (mPauseButton != null) {
				mPauseButton.setImageResource(R.drawable.fullscreen_play);
			}
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Display display = activity.getWindowManager().getDefaultDisplay();
			ViewGroup.LayoutParams para = mVideoView.getLayoutParams();
			para.width = display.getWidth();
			// Integer 16:9 height: a 1080 px wide display gives 1080 * 9 / 16 = 607 px.
			para.height = display.getWidth() * 9 / 16;
			if (mVideoView != null) {
				mVideoView.setLayoutParams(para);
			}
			if (mReplay != null) {
				LayoutParams layoutParams = mReplay.getLayoutParams();
				layoutParams.width = para.width;
				layoutParams.height = para.height;
				mReplay.setLayoutParams(layoutParams);
			}
			if (videothumb != null) {
				LayoutParams layoutParams = videothumb
						.getLayoutParams();
				layoutParams.width = para.width;
				layoutParams.height = para.height;
				videothumb.setLayoutParams(layoutParams);
			}
			if (mLoadingView != null) {
				LayoutParams layoutParams = mLoadingView
						.getLayoutParams();
				layoutParams.width = para.width;
				layoutParams.height = para.height;
				mLoadingView.setLayoutParams(layoutParams);
			}

			if (player_title_layout != null)
				player_title_layout.setVisibility(View.INVISIBLE);
			if (duration_layout != null) {
				LayoutParams layoutParams = duration_layout
						.getLayoutParams();
				layoutParams.width = para.width;
				layoutParams.height = para.height;
				duration_layout.setLayoutParams(layoutParams);
			}
			if (video_layout != null) {
				LayoutParams layoutParams = video_layout
						.getLayoutParams();
				layoutParams.width = para.width;
				layoutParams.height = para.height;
				video_layout.setLayoutParams(layoutParams);
			}
			if (mVideoView != null && mVideoView.isPlaying()
					&& mPauseButton != null) {
				mPauseButton.setImageResource(R.drawable.pause);
			}

			if (fullscreen_bt != null)
				fullscreen_bt
						.setImageResource(R.drawable.window_to_fullscreen_icon);
			// Leaving fullscreen always unlocks and resets the lock icon, so fullscreen is
			// unlocked each time it is entered again.
			isLockFullScreen = false;
			if (lock != null) {
				lock.setVisibility(View.GONE);
				lock.setBackgroundResource(R.drawable.video_player_unlock);
				if (mPauseButton != null) {
					mPauseButton.setImageResource(R.drawable.play);
				}
			}
		}
	}

	/**
	 * lock and fullscreen_bt are used without null checks, so the inflated layout must contain
	 * both ids.
	 */
	private void initControllerView(View v) {
		bottom_layout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
		lock = (ImageView) v.findViewById(R.id.lock);
		lock.setOnClickListener(this);
		v.findViewById(R.id.fullscreen_back_layout).setOnClickListener(this);
		mPauseButton = (ImageView) v
				.findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		fullscreen_bt = (ImageView) v.findViewById(R.id.full_screen);
		fullscreen_bt.setOnClickListener(this);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
			// Returning false leaves touch handling to the SeekBar itself, so dragging still
			// drives mSeekListener.
			mSeekBar.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					return false;
				}
			});
			mSeekBar.setThumbOffset(1);
		}
		mCurrentTime = (TextView) v
				.findViewById(R.id.mediacontroller_time_current);
	}

	/*
	 * 得到已播放的时间
	 */
	private long setProgress() {
		if (mVideoView == null || mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mDuration;

		if (duration <= 0)
			return position;
		if (mSeekBar != null) {
			if (duration > 0) {
				// Multiplying before dividing, in long, keeps sub-percent precision and cannot
				// overflow for normal durations.
				long pos = SEEKBAR_MAX * position / duration;
				try {
					mSeekBar.setProgress((int) pos);
				} catch (Exception e) {
					return position;
				}
			}
			int percent = mVideoView.getBufferPercentage();
			mSeekBar.setSecondaryProgress(percent * 10);
		}
		if (mCurrentTime != null) {
			String time = StringUtils.generateTime(position);
			String total = StringUtils.generateTime(mDuration);

			// Only the elapsed part is colored white; the "/total" part keeps the view's own text
			// color.
			SpannableStringBuilder builder = new SpannableStringBuilder(time
					+ "/" + total);
			builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
					time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCurrentTime.setText(builder);
		}
		return position;
	}

	/*
	 * 更新暂停/播放按钮状态
	 */
	private void updatePausePlay() {
		if (mPauseButton != null && mVideoView != null) {
			if (mVideoView.isPlaying()) {
				if (isFullScreenStatue) {
					mPauseButton
							.setImageResource(R.drawable.fullscreen_pauser);
				} else {
					mPauseButton.setImageResource(R.drawable.pause);
				}
			} else {
				if (isFullScreenStatue) {
					mPauseButton
							.setImageResource(R.drawable.fullscreen_play);
				} else {
					mPauseButton.setImageResource(R.drawable.play);
				}
			}
		}
	}

	int mLastMotionX = 0;
	int mLastMotionY = 0;

	/**
	 * Drag start stops both timers and shows the controls for an hour (3600000 ms), so they stay
	 * up during a long drag.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			show(3600000);
			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.VISIBLE);
			}
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser)
				return;
			long duration = mDuration;
			// Only previews the target: with mDuration 200000 and progress 300 it shows 60000 ms
			// as text. The actual seek waits for release.
			long newposition = (duration * progress) / SEEKBAR_MAX;
			String time = StringUtils.generateTime(newposition);
			if (mInfoView != null)
				mInfoView.setText(time);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Seeks once, on release. mDragging is cleared before the immediate SHOW_PROGRESS, so
			// that refresh really updates the bar again.
			mVideoView.seekTo((mDuration * bar.getProgress()) / SEEKBAR_MAX);
			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.GONE);
			}
			show(sDefaultTimeout);
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
		}
	};

	/**
	 * Fling events fall through to the default handling.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percnet) {

	}

	/**
	 * Every click is first forwarded to the host activity, then handled here by view id.
	 */
	@Override
	public void onClick(View v) {
		((ShowDetailActivity) getActivity()).onClick(v);
		switch (v.getId()) {
		case R.id.mediacontroller_play_pause:
			// Records whether this tap is a user pause, readable through getIsClickPaused.
			if (mVideoView.isPlaying()) {
				isClickPaused = true;
			} else {
				isClickPaused = false;
			}
			doPauseResume();
			break;
		case R.id.video_layout:
			// While fullscreen is locked, taps only bring back the lock button; otherwise they
			// toggle the controls.
			if (isLockFullScreen && isFullScreenStatue) {
				lock.setVisibility(View.VISIBLE);
			} else {
				if (mShowing) {
					hide();
				} else {
					show(sDefaultTimeout);
				}
			}
			break;
		case R.id.fullscreen_back_layout:
			// Clears the activity-wide isFullByClick flag before returning to portrait and window
			// size.
			ShowDetailActivity.isFullByClick = false;
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setVideoFullOrWindow(false);
			break;
		case R.id.section_list:
			if (mSectionListPop != null) {
				mSectionListPop.dismiss();
				mSectionListPop = null;
			}
			break;
		case R.id.lock:
			// A tap while locked unlocks and shows the controls; a tap while unlocked locks, hides
			// the controls and then reaches the videothumb case below.
			if (isLockFullScreen) {
				isLockFullScreen = false;
				lock.setBackgroundResource(R.drawable.video_player_unlock);
				show(sDefaultTimeout);
				break;
			}
			if (lock != null) {
				lock.setVisibility(View.VISIBLE);
				isLockFullScreen = true;
				lock.setBackgroundResource(R.drawable.video_player_lock);
				hide();
			}
			// 锁定后继续按点击画面处理，使锁按钮保持可见
		case R.id.videothumb:
			if (isLockFullScreen && isFullScreenStatue) {
				lock.setVisibility(View.VISIBLE);
			} else {
				if (mShowing) {
					hide();
				} else {
					show(sDefaultTimeout);
				}
			}
			break;
		case R.id.replay:
			doPauseResume();
			break;
		case R.id.full_screen:
			// Toggles the mode and keeps the activity's isFullByClick flag set only while
			// fullscreen was entered by this button.
			if (getIsFullScreen()) {
				ShowDetailActivity.isFullByClick = false;
				setVideoFullOrWindow(false);
			} else {
				ShowDetailActivity.isFullByClick = true;
				setVideoFullOrWindow(true);
			}
			break;
		}
	}

	public boolean getIsClickPaused() {
		return isClickPaused;
	}

	/**
	 * Exact equality of milliseconds, so a position even 1 ms short of mDuration counts as not
	 * finished.
	 */
	public boolean isPlayedEndTime() {
		return mVideoView.getCurrentPosition() == mDuration;
	}

	/**
	 * Puts the player back to its idle look: no spinner, zero time and progress, thumbnail and
	 * replay button shown.
	 */
	public void autoPlayLoadingBeforePlay() {
		if (mLoadingView != null)
			mLoadingView.setVisibility(View.GONE);
		if (mCurrentTime != null) {
			String time = StringUtils.generateTime(0l);
			mCurrentTime.setText(time);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		if (videothumb != null) {
			videothumb.setVisibility(View.VISIBLE);
		}
		if (mReplay != null) {
			mReplay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rewinds to 0 and shows the thumbnail and replay button, so a replay tap (doPauseResume)
	 * starts from the beginning; the two duration counters are reset as well.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (videothumb != null) {
			videothumb.setVisibility(View.VISIBLE);
		}
		if (mReplay != null) {
			mReplay.setVisibility(View.VISIBLE);
		}
		mVideoView.seekTo(0l);
		if (mCurrentTime != null) {
			String time = StringUtils.generateTime(0l);
			mCurrentTime.setText(time);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		changeDuration = 0;
		downDuration = changeDuration;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes from XML are not applied;
		// doVideoFullOrWindow sets the sizes below instead.
		view = inflater.inflate(R.layout.video_play_layout, null);

		video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
		mVideoView = (VideoView) view.findViewById(R.id.videoview);
		videothumb = (ImageView) view.findViewById(R.id.videothumb);
		videothumb.setOnClickListener(this);
		sectionName = (TextView) view.findViewById(R.id.section_name);
		sectionList = (ImageView) view.findViewById(R.id.section_list);
		mReplay = (ImageView) view.findViewById(R.id.replay);
		sectionList.setOnClickListener(this);
		mReplay.setOnClickListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnTouchListener(this);
		video_layout.setOnClickListener(this);
		mLoadingView = view.findViewById(R.id.video_loading);
		// Shows the controls only once playback has started, and returns false so the touch still
		// reaches other handlers.
		mLoadingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPlayed) {
					show(sDefaultTimeout);
				}
				return false;
			}
		});
		player_title_layout = (RelativeLayout) view
				.findViewById(R.id.player_title_layout);
		duration_layout = (RelativeLayout) view
				.findViewById(R.id.duration_layout);
		duration_tv = (TextView) duration_layout.findViewById(R.id.duration_tv);
		duration_icon = (ImageView) duration_layout
				.findViewById(R.id.duration_icon);
		duration_bg = (RelativeLayout) duration_layout
				.findViewById(R.id.duration_bg);

		initControllerView(view);
		// Starts in window size and shows the controls for 50 s.
		doVideoFullOrWindow(false);
		show(50000);
		return view;
	}

	public boolean getIsFullScreen() {
		return isFullScreenStatue;
	}

	public boolean getIsLockFullScreen() {
		return isLockFullScreen;
	}

	/**
	 * Only logs the error code; returning true reports the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "framework_err:" + what);
		return true;
	}

	/**
	 * On buffering start, hides the controls, pauses and marks needResume, and shows the spinner
	 * if playing. On buffering end, shows the controls, then either keeps playback paused when
	 * hidden, or marks it played, hides the spinner and resumes if needResume was set.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			hide();
			if (!appisVisible) {
				stopPlayer();
				needResume = true;
				isPlayed = false;
			}
			if (isPlaying()) {
				stopPlayer();
				needResume = true;
				isPlayed = false;
				mLoadingView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			show(sDefaultTimeout);
			if (!appisVisible) {
				stopPlayer();
			} else {
				isPlayed = true;
				mLoadingView.setVisibility(View.GONE);
				if (needResume) {
					startPlayer();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Hides the thumbnail and frees the placeholder bitmap, then sets the bar range, reads the
	 * duration and starts the progress loop. It pauses right away, so playback waits for
	 * startPlayer. The buffer is set to 512 * 1024 = 524288 bytes.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoView.setVisibility(View.VISIBLE);
		if (videothumb != null) {
			videothumb.setBackgroundResource(0);
			videothumb.setVisibility(View.GONE);
		}
		if (mbd != null) {
			mbd.setCallback(null);
			mbd.getBitmap().recycle();
		}
		if (mp != null) {
			mSeekBar.setMax(SEEKBAR_MAX);
			mSeekBar.setProgress(0);
			mDuration = mp.getDuration();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			show(sDefaultTimeout);
			mp.pause();
			mVideoView.setBufferSize(512 * 1024);
			duration_tv.setText("/"
					+ StringUtils.generateTime(mDuration));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Set when buffering interrupts playback, and cleared when the page becomes hidden; onInfo
	 * resumes only while it is set.
	 */
	private boolean needResume = false;

	long downDuration = 0;
	long changeDuration = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		show(sDefaultTimeout);

		return true;
	}

	/**
	 * Placeholder thumbnail drawable built in setCourseMedia; its bitmap is recycled in
	 * onPrepared, startPlayer and onDestroyView.
	 */
	BitmapDrawable mbd = null;

	/**
	 * Stops playback and forgets the current section; errors are printed and swallowed.
	 */
	public void releasePlayer() {
		try {
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			mCurrentSection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any message re-applies the layout for the current fullscreen flag, so the resize runs on a
	 * later pass of the main loop.
	 */
	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			doVideoFullOrWindow(getIsFullScreen());
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns the UI to its idle state: replay and thumbnail visible, spinner hidden.
	 */
	public void cancleWhenNoWifi() {
		if (mCurrentSection != null) {
			if (mReplay != null)
				mReplay.setVisibility(View.VISIBLE);
			if (mLoadingView != null)
				mLoadingView.setVisibility(View.GONE);
			if (videothumb != null) {
				videothumb.setVisibility(View.VISIBLE);
			}
		}
		if (mReplay != null)
			mReplay.setVisibility(View.VISIBLE);
		if (mLoadingView != null)
			mLoadingView.setVisibility(View.GONE);
		if (videothumb != null) {
			videothumb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the current playback and hides the video surface, then shows the spinner and
	 * thumbnail, hides replay and zeroes the progress display.
	 */
	public void setLoadingBeforePlay() {
		if (mVideoView != null) {
			releasePlayer();
			mVideoView.setVisibility(View.INVISIBLE);
		}
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		if (mCurrentTime != null) {
			String time = StringUtils.generateTime(0l);
			mCurrentTime.setText(time);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		if (videothumb != null) {
			videothumb.setVisibility(View.VISIBLE);
		}
		if (mReplay != null) {
			mReplay.setVisibility(View.GONE);
		}
	}

	/**
	 * When shown, restarts playback if it had begun and restarts the progress loop. When hidden,
	 * pauses, clears needResume and stops the loop. Exceptions such as a null mVideoView before
	 * onCreateView are swallowed, and the superclass is always called.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		try {
			appisVisible = isVisibleToUser;
			if (isVisibleToUser) {
				if (isPlayed) {
					mVideoView.start();
				}
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			} else {
				needResume = isVisibleToUser;
				mVideoView.pause();
				mHandler.removeMessages(SHOW_PROGRESS);
			}
		} catch (Exception e) {
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The flag is stored first because videoHandler reads it through getIsFullScreen when the
	 * message is handled.
	 */
	public void setVideoFullOrWindow(boolean isFullScreen) {
		try {
			isFullScreenStatue = isFullScreen;
			videoHandler.sendEmptyMessageDelayed(0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * A timeout of 0 schedules no FADE_OUT, so the controls stay until hide() is called.
	 */
	public void show(int timeout) {
		if (isFullScreenStatue && isLockFullScreen) {
			lock.setVisibility(View.VISIBLE);
		}
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
					timeout);
		}
		// Layouts are made visible only on the hidden-to-shown change, and not while full screen is
		// locked (then only the lock shows); repeated calls just restart the fade timer.
		if (!mShowing && !(isFullScreenStatue && isLockFullScreen)) {
			mShowing = true;
			updatePausePlay();
			if (bottom_layout != null)
				bottom_layout.setVisibility(View.VISIBLE);
			if (isFullScreenStatue)
				player_title_layout.setVisibility(View.VISIBLE);
			if (lock != null)
				lock.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the spinner, the thumbnail (freeing its placeholder bitmap) and the replay button,
	 * makes sure the play and fullscreen buttons are shown and clickable, then starts the video.
	 */
	public void startPlayer() {
		if (mLoadingView.getVisibility() == View.VISIBLE)
			mLoadingView.setVisibility(View.GONE);
		if (videothumb.getVisibility() == View.VISIBLE) {
			videothumb.setBackgroundResource(0);
			if (mbd != null) {
				mbd.setCallback(null);
				mbd.getBitmap().recycle();
			}
			videothumb.setVisibility(View.GONE);
		}
		if (mReplay.getVisibility() == View.VISIBLE) {
			mReplay.setVisibility(View.GONE);
		}
		if (mPauseButton != null) {
			mPauseButton.setVisibility(View.VISIBLE);
			mPauseButton.setOnClickListener(this);
		}
		if (fullscreen_bt != null) {
			fullscreen_bt.setVisibility(View.VISIBLE);
			fullscreen_bt.setOnClickListener(this);
		}
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	public void stopPlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public CourseMediaEntity getmCurrentSection() {
		return mCurrentSection;
	}

	/**
	 * Shows the spinner and thumbnail and removes the thumbnail's click listener. With a non-empty
	 * URL, it sets the video URI (leading to onPrepared), puts the default background on the
	 * thumbnail and hides the spinner. With a null entity or empty URL, the spinner stays visible.
	 */
	public void setCourseMedia(CourseMediaEntity myMedia) {
		mCurrentSection = myMedia;
		if (videothumb != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			videothumb.setVisibility(View.VISIBLE);
			videothumb.setOnClickListener(null);
			if (myMedia != null
					&& !TextUtils.isEmpty(mCurrentSection.getMediaUrl())) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.video_player_default_bg);
				mVideoView.setVideoURI(Uri.parse(mCurrentSection
						.getMediaUrl()));
				mbd = new BitmapDrawable(getResources(), bmp);
				videothumb.setBackground(mbd);
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	/** Fragment销毁时 */
	@Override
	public void onDestroy() {
		// Stops playback and the progress loop before the fragment goes away.
		releasePlayer();
		mHandler.removeMessages(SHOW_PROGRESS);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Removes the thumbnail background before recycling its bitmap, so the view no longer
		// draws it. It then stops playback, clears drawing caches through the tree and removes the
		// video view from the root; errors are printed.
		super.onDestroyView();
		if (videothumb != null) {
			videothumb.setBackgroundResource(0);
		}
		if (mbd != null) {
			mbd.setCallback(null);
			mbd.getBitmap().recycle();
		}
		videothumb = null;
		try {
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			releaseViews((ViewGroup) view);
			((ViewGroup) view).removeView(mVideoView);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}
	}

	/**
	 * Depth first: each descendant's own children are processed before its drawing cache is
	 * destroyed. The group passed in keeps its own cache.
	 */
	public void releaseViews(ViewGroup viewGroup) {
		final int childCount = viewGroup.getChildCount();
		int i = 0;
		// 逐个处理每个子视图
		for (; i < childCount; i++) {
			final View childView = viewGroup.getChildAt(i);
			if (childView instanceof ViewGroup) {
				releaseViews((ViewGroup) childView);
			}
			childView.destroyDrawingCache();
		}
	}
}
