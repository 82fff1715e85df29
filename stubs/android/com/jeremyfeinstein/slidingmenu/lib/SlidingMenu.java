/*
 * SlidingMenu: a small working replacement written for this app. attachToActivity moves the
 * activity's content view into this layout, which takes its place; setMenu inflates the menu
 * behind it. showMenu makes the menu visible and moves the content right so that only the behind
 * offset of it stays on screen; showContent hides the menu and puts the content back. There is no
 * dragging, shadow or fade, and only a left menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	// The menu is the first child, so findViewById finds its views first.
	private final FrameLayout mMenu;
	private final FrameLayout mContent;
	private int mBehindOffset;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the activity's content view in this layout and this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mContent.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mMenu, true);
	}

	/** The width of content left on screen while the menu shows. */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
		params.rightMargin = mBehindOffset;
		mMenu.setLayoutParams(params);
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		mContent.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
		if (!mMenuShowing) {
			mMenuShowing = true;
			if (mOpenedListener != null)
				mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		mMenu.setVisibility(View.GONE);
		mContent.setTranslationX(0);
		if (mMenuShowing) {
			mMenuShowing = false;
			if (mClosedListener != null)
				mClosedListener.onClosed();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** There is no secondary (right) menu. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	// A menu shown before the first layout gets the content moved once the width is known.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMenuShowing)
			mContent.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
	}

	/** Accepted: the menu is always on the left. */
	public void setMode(int mode) {
	}

	/** Accepted: the menu opens and closes only through showMenu and showContent. */
	public void setTouchModeAbove(int mode) {
	}

	/** Accepted: no shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** Accepted: no shadow is drawn. */
	public void setShadowDrawable(int resId) {
	}

	/** Accepted: the menu does not fade. */
	public void setFadeDegree(float degree) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
