/*
 * Adds a hidden full-screen image button to the Vitamio media controller, pinned to its
 * bottom-right corner. Setting a non-null listener shows the button, and null hides it again. Each
 * tap calls the listener, if any, and then show(), so the controls stay up after the press.
 */
package com.belvolia.jrkt.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.belvolia.jrkt.R;

import io.vov.vitamio.widget.MediaController;

/**
 * Player controls with a full-screen button at the bottom right. The button shows once a
 * listener is set and hands each tap to that listener.
 */
public class MyMediaController extends MediaController {

	private OnFullScreenListener mOnFullScreenListener;
	private ImageButton mFullScreenButton;

	public MyMediaController(Context context) {
		super(context);
		mFullScreenButton = new ImageButton(context);
		// The id lets findViewById reach the button through R.id.full_screen.
		mFullScreenButton.setId(R.id.full_screen);
		mFullScreenButton.setImageResource(R.drawable.window_to_fullscreen_icon);
		mFullScreenButton.setVisibility(View.GONE);
		mFullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFullScreenListener != null) {
					mOnFullScreenListener.onFullScreen();
				}
				// show() runs even when no listener is set, so a tap always leaves the controls
				// visible.
				show();
			}
		});
		addView(mFullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public void setOnFullScreenListener(OnFullScreenListener l) {
		mOnFullScreenListener = l;
		// GONE rather than INVISIBLE, so a hidden button takes no room in the controller's layout.
		mFullScreenButton.setVisibility(l == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 全屏按钮的回调
	 */
	public interface OnFullScreenListener {
		public void onFullScreen();
	}
}
