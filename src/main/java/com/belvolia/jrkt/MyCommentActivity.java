/*
 * Lists the signed-in user's comments in an XListView, ten per page, showing a cached first page
 * when one exists and then refreshing page 1 from the server. NewsListDataTask fetches a page on a
 * worker thread, merges it into a copy of newsList and stores the copy back. On the UI thread it
 * passes the list to the adapter, stops the pull indicator and enables pull-up only while fewer
 * comments are loaded than the server's total. Pull-down reloads page 1, and pull-up asks for the
 * page after the loaded items.
 */
package com.belvolia.jrkt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belvolia.jrkt.adapter.MyCommentAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseCommentEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;

public class MyCommentActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private static final String TAG = "MyCommentActivity";
	private MyCommentAdapter mAdapter;
	private XListView mListView;
	private ImageView detail_loading;
	private ArrayList<CourseCommentEntity> newsList = new ArrayList<CourseCommentEntity>();// 所有评论列表
	private int lvNewsSumData = 0;    // ListView中现在有多少条数据
	private int totalNewsCount = 0;   // 评论列表总共有多少条数据
	private long myuserid=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);		
		mListView = (XListView) findViewById(R.id.mListView);
		// Pull-up stays off until initData finds an account; afterwards each finished load turns
		// it on or off by the count.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		// initData runs before the adapter is built, so a cached list it assigns to newsList is
		// what the adapter starts with.
		initData();
		
		if (mAdapter == null) {
			mAdapter = new MyCommentAdapter(this,newsList);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= 0 && position <= mAdapter.getCount()) {
						mAdapter.getItem(position-1);
					}
				}
			});
		}
	}
	
	/**
	 * Needs a stored account whose first entry parses as a long user id, since Long.parseLong
	 * throws otherwise; with no account nothing is loaded. The cache key is "commentList_" + id +
	 * "_01_10", so id 42 gives "commentList_42_01_10".
	 */
	private void initData(){
		//先从缓存中取数据，再从网络刷新。
        if(DBDataStorage.getAccounts(this)!=null){
        	 this.myuserid=Long.parseLong(DBDataStorage.getAccounts(this)[0]);
        	String url="commentList_"+myuserid+"_01"+"_"+String.valueOf(10);
			   if(AppApplication.getApp().isExistDataCache(url))
			   {
				   CommentCourseList get = AppApplication.getApp().GetCourseCommentList(myuserid,0L,"", "", 10, 1, false);
				   newsList = (ArrayList<CourseCommentEntity>) get.getCommentList();
				   new NewsListDataTask("", String.valueOf(10),"1", true).execute();
			   }else{
				   new NewsListDataTask("", String.valueOf(10),"1", true).execute();
			   }
			   mListView.setPullLoadEnable(true);
			   mListView.setPullRefreshEnable(true);
        }    
    }
	
	

	
	/**
	 * 标题
	 */
	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.mycomment_text);
	}
	
	@Override
	public void showSearchUi() {

	}
	
	@Override
	public void showLeftMenuUi() {

	}
	
	@Override
	public void onRefresh() {		
		new NewsListDataTask("", String.valueOf(10),String.valueOf(1), true).execute();	
	}

	@Override
	public void onLoadMore() {

		// With nothing loaded there is no page to continue from, so only the load-more indicator
		// is stopped.
		if(newsList.isEmpty()){
			mListView.stopLoadMore();
			return;
		}
		// Example: 10 loaded of 35 asks for page 2; once 35 are loaded the indicator is just
		// stopped.
		if (lvNewsSumData < totalNewsCount) {
			// 上拉分页实现
			int idx = lvNewsSumData / 10 + 1;
			new NewsListDataTask("", String.valueOf(10), String.valueOf(idx), false).execute();
		} else {
			   mListView.stopLoadMore();
		}
	
	}	
	
	/**
	 * One page load; isFresh picks the merge rule in doInBackground and which indicator
	 * onPostExecute stops.
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		
		private boolean isFresh = false;
		private String newsid,pagesize,pageindex;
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
			// Works on a copy: the list the adapter shows changes only on the UI thread, in onPostExecute.
			ArrayList<CourseCommentEntity> newsList = new ArrayList<CourseCommentEntity>(MyCommentActivity.this.newsList);
			   CommentCourseList get = AppApplication.getApp().GetCourseCommentList(myuserid,0L,"", "", Integer.parseInt(pagesize), Integer.parseInt(pageindex),isFresh);
				ArrayList<CourseCommentEntity> newaddlist=new ArrayList<CourseCommentEntity>();
				// A fresh page with any unknown id replaces the whole list, and a page of known
				// ids leaves it as is. A load into an empty list, or any later page, is appended.
				// Example: ids 5,6 loaded and page 7,5 gives 7,5.
				if(isFresh)
				{
					if(newsList.size()>0&&get!=null&&get.getCommentList()!=null)
					{
						for(CourseCommentEntity news:get.getCommentList())
						{
							boolean equal=false;
							for(CourseCommentEntity txt:newsList)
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
							newsList=(ArrayList<CourseCommentEntity>) get.getCommentList();
						}
					}else{
						if(get!=null&&get.getCommentList()!=null)
						{
							newsList.addAll(get.getCommentList());
						}
					}
				}
				else{
					if(get!=null&&get.getCommentList()!=null)
						newsList.addAll(newsList.size(), get.getCommentList());
				}
				// A null response keeps the old total, and the size written here is what
				// onLoadMore divides by ten.
				if(get!=null)
				  totalNewsCount = get.getTotalSize();
				lvNewsSumData = newsList.size();
				
			MyCommentActivity.this.newsList = newsList;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(isFresh)
			{
				if (mListView != null) {
					mListView.stopRefresh();
				}
			}
			else{
				if (mListView != null) {
					 mListView.stopLoadMore();
			     }
			}
			
			if (mAdapter == null) {
				mAdapter = new MyCommentAdapter(MyCommentActivity.this,newsList);
			} else {
				mAdapter.setNewsData(newsList);
			}
			detail_loading.setVisibility(View.GONE);
			// Equal counts turn pull-up off: 20 loaded of 20 disables it, while 10 of 20 enables
			// it.
			if (lvNewsSumData == totalNewsCount) {

				mListView.setPullLoadEnable(false);
			
			}else{
				mListView.setPullLoadEnable(true);				
			}

		}
	}
}
