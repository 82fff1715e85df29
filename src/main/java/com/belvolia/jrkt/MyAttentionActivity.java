/*
 * Shows the user's followed courses in a pull-to-refresh list. On start it shows a cached first
 * page if one exists, then always fetches page 1. NewsListDataTask builds a new list in the
 * background, either merging a refresh or appending the next page. It then records the loaded and
 * total counts, and in onPostExecute gives the list to the adapter. Tapping an item bumps the
 * course's read count on a separate thread and opens its detail screen.
 */
package com.belvolia.jrkt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belvolia.jrkt.adapter.MyAttentionAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.AttentionCourseList;
import com.belvolia.jrkt.bean.CourseAttentionEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;

public class MyAttentionActivity extends BaseActivity implements XListView.IXListViewListener {
	/** 调试标记 */
	private static final String TAG = "MyAttentionActivity";

	private XListView mListView;
	private MyAttentionAdapter mAdapter;
	private ImageView detail_loading;
	/**
	 * Replaced as a whole by each task, never edited in place; the adapter gets the new list
	 * through setNewsData.
	 */
	private ArrayList<CourseAttentionEntity> newsList = new ArrayList<CourseAttentionEntity>();
	/**
	 * Number of loaded items against the server's total; together they set the next page and
	 * whether pull-load stays enabled.
	 */
	private int lvNewsSumData = 0;
	private int totalNewsCount = 0;
	/**
	 * Stays 0 when no account is stored.
	 */
	private long myuserid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.attention);

		hideRightSearchButton();

		setLeftButtonImage(R.drawable.title_back_selector);

		mListView = (XListView) findViewById(R.id.mListView);
		// Pull-to-load starts off and is turned on only after a fetch shows fewer items loaded
		// than the total.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		// initData runs before the adapter is built, so a cached list assigned there is the one
		// first shown.
		initData();
		if (null == mAdapter) {
		
			mAdapter = new MyAttentionAdapter(this, newsList);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The lookup uses position - 1, so list position 1 maps to adapter item 0.
					if (position >= 0 && position <= mAdapter.getCount()) {
						final CourseAttentionEntity item = mAdapter.getItem(position - 1);
						// The read-count call runs on its own thread with errors ignored, so it
						// never delays or blocks opening the detail screen.
						new Thread() {
							@Override
							public void run() {
								try {
									JrktServerApi.adddReadCount(item.getCourseId() + "");
								} catch (Exception e) {

								}
							}

						}.start();
						//通过点击事件跳转到课程详情界面
						Intent intent = new Intent(MyAttentionActivity.this, ShowDetailActivity.class);
						intent.putExtra("courseId", item.getCourseId() + "");
						intent.putExtra("coverurl", item.getCoverUrl());
						startActivity(intent);
					}
				}
			});
		}

	}

	private void initData() {
	
		// With no stored accounts nothing is fetched and the loading image stays visible.
		if (DBDataStorage.getAccounts(this) != null) {
			myuserid = Long.parseLong(DBDataStorage.getAccounts(this)[0]);
			// Cache key for page 1 with size 10; for user 42 it is "attentionList_42_1_10".
			String key = "attentionList_" + myuserid + "_1_10";

			if (AppApplication.getApp().isExistDataCache(key)) {
				// Cached data is shown at once, and a refresh still follows to get current data.
				AttentionCourseList lists = AppApplication.getApp().GetCourseAttentionList(myuserid, 10, 1, false);
				newsList = (ArrayList<CourseAttentionEntity>) lists.getAttentionList();

			
			new NewsListDataTask("", String.valueOf(10), String.valueOf(1), true).execute();
			
			} else {
				// 下载数据
				new NewsListDataTask("", String.valueOf(10), String.valueOf(1), true).execute();
			}
		}
	}

	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.myattention_text);
	}



	@Override
	public void onRefresh() {
		new NewsListDataTask("", String.valueOf(10), String.valueOf(1), true).execute();
	}

	@Override
	public void onLoadMore() {
		if (!newsList.isEmpty()) {
			if (lvNewsSumData < totalNewsCount) {

				// With 20 items loaded the next page is 20 / 10 + 1 = 3; with 15 loaded it is 2.
				int page = lvNewsSumData / 10 + 1;
				new NewsListDataTask("", String.valueOf(10), String.valueOf(page), false).execute();
			} else {
				mListView.stopLoadMore();
			}
		}

	}

	/**
	 * 数据加载和刷新
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		/**
		 * True for a refresh of page 1, which merges and stops the refresh indicator; false for
		 * load-more, which appends and stops the load-more indicator.
		 */
		private boolean isFresh = false;
		private String newsid;
		private String pagesize;
		private String pageindex;

		public NewsListDataTask(String newsid, String pagesize, String pageindex, boolean isFresh) {
			this.isFresh = isFresh;
			this.newsid = newsid;
			this.pagesize = pagesize;
			this.pageindex = pageindex;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Works on a copy: the list the adapter shows changes only on the UI thread, in onPostExecute.
			ArrayList<CourseAttentionEntity> newsList = new ArrayList<CourseAttentionEntity>(MyAttentionActivity.this.newsList);

			AttentionCourseList lists = AppApplication.getApp().GetCourseAttentionList(myuserid, Integer.parseInt(pagesize), Integer.parseInt(pageindex),
					isFresh);
			ArrayList<CourseAttentionEntity> newaddlist = new ArrayList<CourseAttentionEntity>();
			// If the list already has items, the fetched page replaces it only when it holds an id
			// not yet present. For example, old ids {1,2,3} with fetched {4,1,2} gives {4,1,2};
			// fetched {1,2} leaves the list unchanged.
			if (isFresh) {
				if (newsList.size() > 0 && lists != null && lists.getAttentionList() != null) {
					for (CourseAttentionEntity newcontent : lists.getAttentionList()) {
						boolean bexist = false;
						for (CourseAttentionEntity oldcontent : newsList) {
							if (newcontent.getId() == oldcontent.getId()) {
								bexist = true; // 存在相同的内容
								break;
							}

						}
						if (!bexist) {
							newaddlist.add(newcontent);
						}

					}

					if (newaddlist.size() > 0) {
						newsList = (ArrayList<CourseAttentionEntity>) lists.getAttentionList();
					}
				} else {
					if (lists != null && lists.getAttentionList() != null)
						newsList.addAll(lists.getAttentionList());
				}
			} else {
				if (lists != null && lists.getAttentionList() != null)
					newsList.addAll(newsList.size(), lists.getAttentionList());
			}

			// If the request returns nothing, the previous total is kept.
			if (lists != null)
				totalNewsCount = lists.getTotalSize();
			lvNewsSumData = newsList.size();

			MyAttentionActivity.this.newsList = newsList;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFresh) {
				if (mListView != null)
					mListView.stopRefresh();
			} else {
				if (mListView != null)
					mListView.stopLoadMore();
			}

			if (mAdapter == null) {
				mAdapter = new MyAttentionAdapter(MyAttentionActivity.this, newsList);
			} else {
				mAdapter.setNewsData(newsList);
			}
			detail_loading.setVisibility(View.GONE);
			// With 10 of 25 loaded, pull-load is enabled; it is disabled once the counts are
			// equal.
			if (lvNewsSumData == totalNewsCount) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}

	}

	@Override
	public void showLeftMenuUi() {

	}

	@Override
	public void showSearchUi() {

	}
}
