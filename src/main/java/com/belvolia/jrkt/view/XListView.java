/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent grows or shrinks the header
 * text's height while the user drags at the top, and on release it either starts a refresh or
 * collapses the header. A tap on the footer, or scrolling that stops with the footer in sight,
 * loads more. Both paths call IXListViewListener, and the owner must then call stopRefresh or
 * stopLoadMore, because until then a second refresh or load is refused. The view is its own scroll
 * listener and forwards scroll events to the listener given through setOnScrollListener.
 */
package com.belvolia.jrkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is added as the
 * first header view, so it is row 0 and the screens read their items at position - 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private LinearLayout mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private IXListViewListener mListViewListener;
	/** 使用者的滚动监听, 本类自己占用ListView的滚动监听后转发给它 */
	private OnScrollListener mScrollListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	/**
	 * Set only by startRefresh and startLoadMore, cleared only by stopRefresh and stopLoadMore.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means no finger position is known, so a MOVE measures from its own position instead of a
	 * stale one.
	 */
	private float mLastY = -1;
	/** 下拉超过这个高度松开才刷新 */
	private int mRefreshHeight;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		// The text sits in a wrapping container: a header row of height 0 would be measured as
		// wrap_content by the ListView, while the container measures its child at exactly 0.
		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// false makes the header row unselectable, so it gives no item click. Being the first
		// header, it is row 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setText("加载更多");
		// The same minimum height as the refresh threshold, 50 dp.
		mFooterText.setMinHeight(mRefreshHeight);
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);

		// Registered through super, because the override below only stores the user's listener and
		// must not unhook this class.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A refresh in progress keeps its header open until stopRefresh.
		if (!enable && !mPullRefreshing) {
			setVisibleHeight(0);
		}
	}

	/**
	 * The footer shows only while loading more is enabled.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterText.setText(mPullLoading ? "正在加载..." : "加载更多");
			mFooterText.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderText.setText("下拉刷新");
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("加载更多");
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getVisibleHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights, for example from an upward drag of a partly open header, are clamped
		// to 0.
		lp.height = height < 0 ? 0 : height;
		mHeaderText.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderText.setText("正在刷新...");
		setVisibleHeight(mRefreshHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses a second load while one runs, and any load while loading more is disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A drag down while the header row is showing pulls the header open by half the
			// finger's way.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a move of 400 px down adds 200 px. At density 2 the threshold is 100
				// px, so the text switches to the release prompt.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / 2));
				mHeaderText.setText(getVisibleHeight() > mRefreshHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		// Every other action, including UP and CANCEL, ends the gesture. An open header past the
		// threshold starts a refresh, otherwise the header collapses to 0.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				if (mEnablePullRefresh && getVisibleHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		// A MOVE the header consumed returns above, so every other event still reaches ListView
		// for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling stopped with the footer in sight loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
