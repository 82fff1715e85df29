/*
 * Vitamio CenterLayout: a plain stand-in written for this app. A ViewGroup that sizes itself to
 * its largest child (within what its parent allows) and lays every child out in its centre.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CenterLayout extends ViewGroup {
	public CenterLayout(Context context) {
		super(context);
	}

	public CenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				width = Math.max(width, child.getMeasuredWidth());
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int left = (r - l - child.getMeasuredWidth()) / 2;
				int top = (b - t - child.getMeasuredHeight()) / 2;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}
}
