package com.belvolia.jrkt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the current section drawn at its top while the list
 * scrolls. The next header pushes the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

	private View mPinnedView;
	private boolean mShadowVisible = true;
	private GradientDrawable mShadow;
	private int mShadowHeight;

	public PinnedSectionListView(Context context) {
		super(context);
		initView(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mShadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x60000000, 0x00000000 });
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int first = getFirstVisiblePosition();
		// The section of the first visible row is the nearest header at or above it.
		int section = first;
		while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		// A header lying fully in place at the top needs no copy drawn over it.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		mPinnedView = adapter.getView(section, mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);

		// The next visible header pushes the pinned one up once it reaches its bottom edge.
		int offset = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < adapter.getCount()
					&& pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
				int top = getChildAt(i).getTop();
				if (top < offset + height) {
					offset = top - height;
				}
				break;
			}
		}

		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		drawChild(canvas, mPinnedView, getDrawingTime());
		if (mShadowVisible) {
			mShadow.setBounds(0, height, width, height + mShadowHeight);
			mShadow.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * An adapter that tells which of its view types are section headers to pin.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
