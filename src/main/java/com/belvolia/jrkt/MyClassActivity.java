/*
 * Shows courses in a pull-to-refresh grid, ten per page, filled first from a cached first page and
 * then from the server. NewsListDataTask fetches a page on a worker thread, merges it into a copy
 * of courselist, makes the copy the activity's list and hands it to the adapter. Pull-down reloads
 * page 1, and pull-up asks for the page after the loaded items. A "modify_userinfo_grade"
 * broadcast rereads the grade and reloads from an empty list. Tapping a course bumps its read
 * count and opens ShowDetailActivity.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvolia.jrkt.adapter.MyClassAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class MyClassActivity extends Activity {
	private static final String TAG = "MyClassActivity";
	Activity activity;
	private MyClassAdapter mAdapter;
	private PullToRefreshGridView mPullRefreshListView;
	ArrayList<CourseEntity> courselist=new ArrayList<CourseEntity>();
	private int lvNewsSumData = 0;    // ListView中现在有多少条数据
	/**
	 * Total the server reports for the current grade, taken from the last non-null response;
	 * pull-up stops loading once lvNewsSumData reaches it.
	 */
	private int totalNewsCount = 0; 
	/**
	 * Grade value stored for the first account, or empty without one; it goes into every course
	 * request and into the cache key.
	 */
	private String grade="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_class_main);
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.grid_today_class);
		registerBoradcastReceiver();
		// initData runs before the adapter is built, so any cached list it assigns to courselist
		// is the one the adapter is given.
		this.initData();
		if (mAdapter == null) {
			mAdapter = new MyClassAdapter(this,courselist);
			mPullRefreshListView.setAdapter(mAdapter);
			mPullRefreshListView.setOnScrollListener(mAdapter);
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if (position >= 0
								&& position <= mAdapter.getCount()) {
							final CourseEntity item = mAdapter.getItem(position);
							// The read count is sent on a plain thread with all errors dropped;
							// the detail screen opens at once without waiting for it.
							new Thread()
							{
								public void run()
								{
									try{
										JrktServerApi.adddReadCount(""+item.getId());
									}catch(Exception e){}
								}
							}.start();  //更新阅读量
							Intent intent=new Intent(MyClassActivity.this,ShowDetailActivity.class);
							intent.putExtra("courseId",""+item.getId());
							intent.putExtra("coverurl", item.getCoverUrl());
							startActivity(intent);
						}
					}
	            });

			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							// Stamps the header with the current date and time, abbreviated, then
							// reloads page 1 as a fresh load.
							String label = DateUtils.formatDateTime(getApplicationContext(),
	                                System.currentTimeMillis(),
	                                DateUtils.FORMAT_SHOW_TIME
	                                        | DateUtils.FORMAT_SHOW_DATE
	                                        | DateUtils.FORMAT_ABBREV_ALL);
	                        refreshView.getLoadingLayoutProxy()
	                        .setLastUpdatedLabel(label);
	                         new NewsListDataTask("", String.valueOf(10),String.valueOf(1), true)
	                        .execute();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							// Nothing is loaded yet, so there is no page to continue from: the
							// indicator is only stopped.
							if(courselist.isEmpty()){
								mPullRefreshListView.onRefreshComplete();
								return;
							}
							if (lvNewsSumData < totalNewsCount) {
	
								// Ten per page: 20 loaded asks for page 3, and 25 loaded also asks
								// for page 3 by integer division.
								int idx = lvNewsSumData / 10 + 1;
								new NewsListDataTask("", String.valueOf(10),String.valueOf(idx), false)
								.execute();
							} else {
							      mPullRefreshListView.onRefreshComplete();
							}
						}
			});
		}
	}
	
	/**
	 * Only the first page of ten is taken from cache, under the key "couselist_" + grade + "1_10"
	 * (grade "7" gives "couselist_71_10"). Either way a fresh network load of page 1 follows and
	 * merges into whatever the cache gave.
	 */
	private void initData(){
		//先从缓存中取数据，再从网络刷新。
        if(DBDataStorage.getAccounts(this)!=null)
       	 this.grade=DBDataStorage.getUserData(this,"Grade", DBDataStorage.getAccounts(this)[0]);   	   	
        if(courselist.isEmpty()){
        	 String url="couselist_"+grade+""+1+"_"+String.valueOf(10);
        	 if(AppApplication.getApp().isExistDataCache(url))
        	 {
        		 CourseList course=AppApplication.getApp().getCourseList("", grade, "", "", 10, 1,false);
				 courselist=(ArrayList<CourseEntity>) course.getCourseList();
				 new NewsListDataTask("", String.valueOf(10),"1", true).execute();
        	 }else{
				 new NewsListDataTask("", String.valueOf(10),"1", true).execute();
        	 }
		}	
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("modify_userinfo_grade");
		// 注册广播		
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Reacts only to "modify_userinfo_grade". It rereads the grade, which is empty when no account
	 * is stored, and reloads page 1 for it, from cache first when a cached page exists. Any
	 * exception is caught and dropped.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			
			try {
				
				if (action.equals("modify_userinfo_grade")) {
					
					if(DBDataStorage.getAccounts(MyClassActivity.this)!=null)
						grade=DBDataStorage.getUserData(MyClassActivity.this,"Grade", DBDataStorage.getAccounts(MyClassActivity.this)[0]);
					else 
						grade="";				
					// A new empty list is taken (the grid keeps its own until the reload lands), so
					// the check below always reloads for the new grade.
					courselist = new ArrayList<CourseEntity>();
					if(courselist.isEmpty()){
						  String url="couselist_"+grade+""+1+"_"+String.valueOf(10);
			        	 if(AppApplication.getApp().isExistDataCache(url))
			        	 {
							 CourseList course=AppApplication.getApp().getCourseList("", grade, "", "", 10, 1,false);
							 courselist=(ArrayList<CourseEntity>) course.getCourseList();	
							 new NewsListDataTask("", String.valueOf(10),"1", true).execute();
			        	 }else{
							 new NewsListDataTask("", String.valueOf(10),"1", true).execute();
			        	 }
					}
				}
			} catch (Exception e) {

			}
		}
	};
	
	/**
	 * Loads one page of courses on a worker thread; isFresh true merges a page-1 reload, false
	 * appends a later page. Page size and index arrive as strings and must parse as integers.
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		private String newsid,pagesize,pageindex;
		private boolean isFresh = false;
		// Works on a copy of the list as the task is made (on the UI thread), made the screen's list
		// at the end: the list the grid shows is never changed off the UI thread.
		private ArrayList<CourseEntity> courselist = new ArrayList<CourseEntity>(MyClassActivity.this.courselist);

		public NewsListDataTask(String newsid,String pagesize,String pageindex, boolean isFresh) {
			this.isFresh = isFresh;
			this.newsid = newsid;
			this.pagesize=pagesize;
			this.pageindex=pageindex;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {			
			CourseList course=AppApplication.getApp().getCourseList("", grade, "", "ClickCount_desc", Integer.parseInt(pagesize), Integer.parseInt(pageindex),isFresh);
			ArrayList<CourseEntity> newaddlist=new ArrayList<CourseEntity>();
			// Fresh load rule: if any course on the new page has an id not in the list, the list
			// becomes that page alone; if every id is known, the list is kept. Example: ids 1,2,3
			// with page 4,1,2 gives 4,1,2; page 1,2 keeps 1,2,3. An empty list just takes the
			// page.
			if(isFresh)
			{
				if(courselist.size()>0&&course!=null&&course.getCourseList()!=null)
				{
					for(CourseEntity news:course.getCourseList())
					{
						boolean equal=false;
						for(CourseEntity txt:courselist)
						{
							if(news.getId()==txt.getId())
							{
								equal=true;
								break;
							}
						}
				    	if(equal==false)
				    	{
				    		newaddlist.add(news);
				    	}				    	
					}
					if(newaddlist.size()>0)	
					{			      
						courselist=(ArrayList<CourseEntity>) course.getCourseList();
					}
				}else{
					if(course!=null&&course.getCourseList()!=null)
					{
						courselist.addAll(course.getCourseList());
					}
				}
			}
			else{
				if(course!=null&&course.getCourseList()!=null)
					courselist.addAll(courselist.size(), course.getCourseList());
			}
			// On a null response the previous total is kept, so paging goes on against the last
			// known total.
			if(course!=null)
			  totalNewsCount = course.getTotalSize();
			// lvNewsSumData becomes the merged size, which the next pull-up divides by ten to pick
			// its page; the task's copy then replaces the activity's list.
			lvNewsSumData = courselist.size();
			MyClassActivity.this.courselist = courselist;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The adapter gets the same list object now held in courselist; the refresh indicator
			// is stopped for pull-down and pull-up alike.
			if (mAdapter == null) {
				mAdapter = new MyClassAdapter(MyClassActivity.this,courselist);
			} else {
				mAdapter.setNewsData(courselist);
			}
			mPullRefreshListView.onRefreshComplete();	
		}
	}
}
