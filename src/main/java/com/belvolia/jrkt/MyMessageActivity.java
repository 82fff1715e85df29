/*
 * Lists the signed-in user's messages ten per page in an XListView, showing a cached first page
 * when there is one and refreshing page 1 from the server; tapping a message opens its link.
 * NewsListDataTask fetches a page on a worker thread, merges it into a copy of messagelist and
 * stores the copy back. On the UI thread it feeds the list to the adapter, stops the pull
 * indicator and enables pull-up only while the loaded count differs from the server's total.
 * Pull-down reloads page 1, and pull-up requests the page after the loaded messages.
 */
package com.belvolia.jrkt;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belvolia.jrkt.adapter.MyMessageAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseMessageEntity;
import com.belvolia.jrkt.bean.MessageCourseList;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private static final String TAG = "MyMessageActivity";
	private MyMessageAdapter mAdapter;
	private XListView mListView;
	private ImageView detail_loading;
	private ArrayList<CourseMessageEntity> messagelist = new ArrayList<CourseMessageEntity>();// 所有消息列表
	private int lvNewsSumData = 0;    // ListView中现在有多少条数据
	private int totalNewsCount = 0;   // 消息列表总共有多少条数据
	private long myuserid=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);		
		mListView = (XListView) findViewById(R.id.mListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		// Runs before the adapter is made, so a cached list placed in messagelist is what the
		// adapter starts with.
		initData();
		
		if (mAdapter == null) {
			mAdapter = new MyMessageAdapter(this,messagelist);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= 0 && position <= mAdapter.getCount()) {
						//打开消息中的链接
						final CourseMessageEntity courseMessage = mAdapter.getItem(position-1);
						// Only a non-empty URL is opened, through an ACTION_VIEW intent. If
						// starting it throws, such as when no app handles the link, the error is
						// printed and the tap does nothing.
						if(!TextUtils.isEmpty(courseMessage.getUrl())){
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(courseMessage.getUrl()));
								startActivity(intent);
							} catch (Exception e) {								
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Loads only when an account is stored, and its first entry must parse as a long user id. The
	 * cache key is "messageList_" + id + "_1_10", so id 42 gives "messageList_42_1_10". A fresh
	 * page-1 load follows either way.
	 */
	private void initData(){
		//先从缓存中取数据，再从网络刷新。
        if(DBDataStorage.getAccounts(this)!=null){
        	 this.myuserid=Long.parseLong(DBDataStorage.getAccounts(this)[0]);
		   String url="messageList_"+myuserid+"_1"+"_"+String.valueOf(10);
		   if(AppApplication.getApp().isExistDataCache(url))
		   {
			   MessageCourseList get =AppApplication.getApp().GetCourseMessageList(myuserid,10,1,false);
			   messagelist = (ArrayList<CourseMessageEntity>) get.getMessageList();
			   new NewsListDataTask("", String.valueOf(10),"1", true).execute();
		   }else{
			   new NewsListDataTask("", String.valueOf(10),"1", true).execute();
		   }   
        }
    }
	
	

	
	/**
	 * 标题
	 */
	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.mymessage);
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

		if(messagelist.isEmpty()){
					
			return;
		}
		// Example: 15 loaded of 40 gives page 15/10+1 = 2.
		if (lvNewsSumData < totalNewsCount) {
			// 上拉分页实现
			int idx = lvNewsSumData / 10 + 1;
			new NewsListDataTask("", String.valueOf(10), String.valueOf(idx), false).execute();
		} else {
			   mListView.stopLoadMore();
		}
	
	}	
	
	/**
	 * One page load; isFresh selects the merge rule and whether onPostExecute stops the refresh or
	 * the load-more indicator.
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
			ArrayList<CourseMessageEntity> messagelist = new ArrayList<CourseMessageEntity>(MyMessageActivity.this.messagelist);
			   //获取消息列表
			   MessageCourseList get = AppApplication.getApp().GetCourseMessageList(myuserid, Integer.parseInt(pagesize), Integer.parseInt(pageindex),isFresh);
				ArrayList<CourseMessageEntity> newaddlist=new ArrayList<CourseMessageEntity>();
				// A fresh page that holds any id not yet listed replaces the whole list, while a
				// page of known ids leaves it unchanged; an empty list or a later page is appended
				// to. Example: listed 1,2 with page 3,1 gives 3,1, while page 2,1 keeps 1,2.
				if(isFresh)
				{
					if(messagelist.size()>0&&get!=null&&get.getMessageList()!=null)
					{
						for(CourseMessageEntity news:get.getMessageList())
						{
							boolean equal=false;
							for(CourseMessageEntity txt:messagelist)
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
							messagelist=(ArrayList<CourseMessageEntity>) get.getMessageList();
						}
					}else{
						if(get!=null&&get.getMessageList()!=null)
						{
							messagelist.addAll(get.getMessageList());
						}
					}
				}
				else{
					if(get!=null&&get.getMessageList()!=null)
						messagelist.addAll(messagelist.size(), get.getMessageList());
				}
				// The total updates only on a non-null response; the size stored next drives the
				// page onLoadMore asks for.
				if(get!=null)
				  totalNewsCount = get.getTotalSize();
				lvNewsSumData = messagelist.size();
			MyMessageActivity.this.messagelist = messagelist;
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
				mAdapter = new MyMessageAdapter(MyMessageActivity.this,messagelist);
			} else {
				mAdapter.setNewsData(messagelist);
			}
			detail_loading.setVisibility(View.GONE);
			// Pull-up is disabled when loaded equals total, as with 30 of 30, and enabled
			// otherwise, as with 10 of 30.
			if (lvNewsSumData == totalNewsCount) {

				mListView.setPullLoadEnable(false);
			
			}else{
				mListView.setPullLoadEnable(true);				
			}

		}
	}
}
