/*
 * Shows courses in a pull-to-refresh grid, sorted by click count and fetched 10 at a time. Pulling
 * down refetches page 1 and merges it into the list, and pulling up appends the next page while
 * fewer items are loaded than the server's total. Each fetch runs in a NewsListDataTask that
 * updates newsList, lvNewsSumData and totalNewsCount, then passes the list to the adapter and
 * stops the spinner. Tapping a course bumps its read count on a background thread and opens its
 * detail screen.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvolia.jrkt.adapter.TodayClassAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class TodayClassActivity extends Activity {

    private static final String TAG = "TodayClassActivity";
    private PullToRefreshGridView mPullRefreshListView;
    private TodayClassAdapter mAdapter;
    /**
     * The list the grid shows; tasks reassign this field to their own list instead of editing it
     * in place.
     */
    ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>();
    int channel_id = 1;
    /**
     * lvNewsSumData counts the items loaded and totalNewsCount is the server's total; pulling up
     * compares the two to decide whether another page exists.
     */
    private int lvNewsSumData = 0;
    private int totalNewsCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_today_class_main);
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.grid_today_class);
        // Runs before the adapter is created, so a cached first page is already in newsList when
        // the adapter receives it.
        initData();
		if (mAdapter == null) {
			mAdapter = new TodayClassAdapter(this, newsList);
			mPullRefreshListView.setAdapter(mAdapter);

	    	// The adapter also gets the grid's scroll events.
	    	mPullRefreshListView.setOnScrollListener(mAdapter);
	    	mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					if (position >= 0 && position <= mAdapter.getCount()) {
						final CourseEntity item = mAdapter.getItem(position);
				        {
				        	// The read-count call is fire-and-forget: failures are swallowed and
				        	// the detail screen opens without waiting for it.
				        	new Thread(){
				        		public void run() {
									try {
										JrktServerApi.adddReadCount(""+item.getId());
									} catch (Exception e) {
									}
								};
				        	}.start();
				        	Intent intent = new Intent(TodayClassActivity.this, ShowDetailActivity.class);
				        	intent.putExtra("courseId", ""+item.getId());
				        	intent.putExtra("coverurl", item.getCoverUrl());
				        	startActivity(intent);
				        }
						
					}
				}
	    	});
	    	
	    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Do work to refresh the list here.
					NewsListDataTask task = new NewsListDataTask("", String.valueOf(10), String.valueOf(1),
							true);
					task.execute();
					
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					// Nothing is requested while the list is empty: the spinner is only stopped.
					if (!newsList.isEmpty()) {
						if (lvNewsSumData < totalNewsCount) {
							// Next page from the count loaded at 10 per page; for example, 20
							// items gives 20 / 10 + 1 = 3.
							int pageIndex = lvNewsSumData / 10 + 1;
							NewsListDataTask task = new NewsListDataTask("", String.valueOf(10),
									String.valueOf(pageIndex), false);
							task.execute();
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			});
		}
        
    }
    
    
    private void initData() {
		// The key is the one the cache keeps page 1 of size 10 under. A cached first page is shown
		// at once, and in both branches a refreshing fetch of page 1 follows.
		String key = "couselist_" + 1 + "_" + String.valueOf(10);
		if (AppApplication.getApp().isExistDataCache(key)) {
			// Reads page 1 of size 10 with the same sort the tasks use, passing false for the flag
			// the tasks pass isFresh in.
			CourseList cacheList = AppApplication.getApp().getCourseList("", "", "", "ClickCount_desc", 10, 1, false);
			newsList = (ArrayList<CourseEntity>) cacheList.getCourseList();
			NewsListDataTask task = new NewsListDataTask(String.valueOf(channel_id),
					String.valueOf(10), "1", true);
			task.execute();
		} else {
			NewsListDataTask task = new NewsListDataTask(String.valueOf(channel_id),
					String.valueOf(10), "1", true);
			task.execute();
		}
	}
    
    
    

	/**
	 * The execute arguments are unused: the constructor fields alone decide which page is
	 * requested and how it is merged.
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		private boolean isFresh = false;
		private String newsid;
		private String pagesize;
		private String pageindex;
		// Works on a copy of the list as the task is made (on the UI thread), made the screen's list
		// at the end: the list the grid shows is never changed off the UI thread.
		private ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>(TodayClassActivity.this.newsList);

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

			// pagesize and pageindex are parsed from strings here, so a non-numeric value would
			// throw NumberFormatException.
			CourseList list = AppApplication.getApp().getCourseList("", "", "", "ClickCount_desc", Integer.parseInt(pagesize), Integer.parseInt(pageindex),
					isFresh);
			ArrayList<CourseEntity> newaddlist = new ArrayList<CourseEntity>();
			// If any fetched id is missing from the current list, the whole list becomes the
			// fetched page, and later pages are dropped; for example, old {1,2,3} and fetched
			// {4,1,2} give {4,1,2}. If every id is already known, the list is kept. An empty list
			// is simply filled.
			if (isFresh) {
				if (newsList.size() > 0 && list != null && list.getCourseList() != null) {
					for (CourseEntity news : list.getCourseList()) {
						boolean bexist = false;
						for (CourseEntity oldnews : newsList) {
							if (news.getId() == oldnews.getId()) {
								bexist = true;
								break;
							}
						}
						if (!bexist) {
							newaddlist.add(news);
						}
					}
					if (newaddlist.size() > 0) {
						newsList = (ArrayList<CourseEntity>) list.getCourseList();
					}
				} else if (newsList.isEmpty()) {
					if (list != null && list.getCourseList() != null) {
						newsList.addAll(list.getCourseList());
					}
				}

			} else { // 加载更多
				// Loading more appends the fetched page after the items already held.
				if (list != null && list.getCourseList() != null) {
					newsList.addAll(newsList.size(), list.getCourseList());
				}
			}

			// A null response leaves the previous total in place.
			if (list != null) {
				totalNewsCount = list.getTotalSize();
			}

			lvNewsSumData = newsList.size();

			TodayClassActivity.this.newsList = newsList;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Creates the adapter if it is missing, otherwise hands the new list to the existing
			// one.
			if (mAdapter == null) {
				mAdapter = new TodayClassAdapter(TodayClassActivity.this, newsList);
			} else {
					mAdapter.setNewsData(newsList);
			}

			// doInBackground always returns true, so the spinner is stopped even when the fetch
			// brought nothing back.
			mPullRefreshListView.onRefreshComplete();

		}
	}
}
