/*
 * Shows a course's comments in a pull-to-refresh XListView, fetched ten at a time through the
 * application object's GetCourseCommentList. setId has to supply the user and course ids before
 * the fragment becomes visible. Becoming visible posts SET_COMMENT_LIST, whose handler runs
 * initData and starts a NewsListDataTask. The task builds the new list off the UI thread and swaps
 * it into commentList; onPostExecute then gives that list to the adapter. It also turns load-more
 * on or off by comparing the held count with the server total, and refresh and load-more start
 * further tasks over the same fields.
 */
package com.belvolia.jrkt.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.adapter.MyCommentAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseCommentEntity;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;

public class CommentsFragment extends Fragment implements XListView.IXListViewListener {
	
	private static final String TAG = "CommentsFragment";
	private static final int SET_COMMENT_LIST = 300;
	
	private XListView mListView;
    private MyCommentAdapter mAdapter;
    /**
     * Replaced as a whole by each task rather than edited in place; the adapter is pointed at the
     * new list afterwards.
     */
    private ArrayList<CourseCommentEntity> commentList = new ArrayList<CourseCommentEntity>();
    /**
     * Set to commentList's size after each task and used to work out the next page index in
     * onLoadMore.
     */
    private int lvNewsSumData = 0;
    /**
     * Total reported by the last response that returned a result; kept unchanged when a request
     * yields null.
     */
    private int totalNewsCount = 0;
    private ImageView detail_loading;
    private Activity activity;
    /**
     * Zero until setId is called; both ids go into every comment request and the cache key.
     */
    private long myuserid = 0;
    private long mcourseid = 0;

    /**
     * On SET_COMMENT_LIST it always starts a load, but creates the adapter and binds the listeners
     * only while mAdapter is still null.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_COMMENT_LIST:
				initData();
				if(mAdapter == null)
				{
					mAdapter = new MyCommentAdapter(getActivity(), commentList);
					mListView.setAdapter(mAdapter);// 绑定滚动数据源
					mListView.setOnScrollListener(mAdapter);// 绑定滚动监听器
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							if(position>0)
							{
								mAdapter.getCount();
							}
						}
					});
				}
				break;
			}
			super.handleMessage(msg);
		}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

    public void notityDataChanged()
    {
    }

    /**
     * Must run before the fragment is first shown, since the load triggered by visibility reads
     * these ids.
     */
    public void setId(long uid, long cid)
    {
    	myuserid = uid;
    	mcourseid = cid;
    }
    
	/**
	 * Each time the fragment becomes visible, a page-1 load is queued again, so returning to it
	 * reloads the first page.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			handler.obtainMessage(SET_COMMENT_LIST).sendToTarget();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.mycomment, null);
		mListView = (XListView) view.findViewById(R.id.mListView);
		// Load-more starts off; onPostExecute switches it on once the count differs from the
		// total.
		mListView.setPullLoadEnable(false);// 上拉刷新
		mListView.setPullRefreshEnable(true);// 允许
		mListView.setXListViewListener(this);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
        return view;
    }

    /**
     * If a cached first page exists, it is read synchronously into commentList so something can
     * show at once; a page-1 refresh task runs in either case.
     */
    private void initData()
    {
    	// String concatenation puts the literal 1 right after the course id: user 5, course 7
    	// gives "commentList_5_71_10".
    	String news_file = "commentList_"+myuserid+"_"+mcourseid+1+"_"+10;
	    if(AppApplication.getApp().isExistDataCache(news_file))
	    {
			CommentCourseList temp = null;
	    	temp = AppApplication.getApp().GetCourseCommentList(myuserid, mcourseid, "", "", 10, 1, false);
    		commentList = (ArrayList<CourseCommentEntity>) temp.getCommentList();
    		new NewsListDataTask("", String.valueOf(10), "1", true).execute();
	    }else{
	    	new NewsListDataTask("", String.valueOf(10), "1", true).execute();
	    }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onRefresh() {
    	new NewsListDataTask("", String.valueOf(10), String.valueOf(1), true).execute();
	}

	@Override
	public void onLoadMore() {
		// With an empty list nothing is requested and the footer is left as it is.
		if(!commentList.isEmpty())
		{
			if(lvNewsSumData<totalNewsCount)
			{
				// Integer division turns the held count into the next page: 20 held gives 20/10+1
				// = 3, and 25 held also gives 3.
				int pageIndex = lvNewsSumData/10+1;
				new NewsListDataTask("", String.valueOf(10), String.valueOf(pageIndex), false).execute();
			}else
				mListView.stopLoadMore();
		}
	}                    

    /**
     * Its behaviour comes from the constructor values; the execute parameters are ignored. isFresh
     * true merges page 1 into the list, and false appends a page.
     */
    public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		private boolean isFresh = false;
		private String newsid;
		private String pagesize;
		private String pageindex;

		public NewsListDataTask(String newsid, String pagesize,
				String pageindex, boolean isFresh) {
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
			// This runs off the UI thread and writes commentList, totalNewsCount and
			// lvNewsSumData. onPostExecute reads them on the UI thread.
			// Works on a copy, made the screen's list at the end: the list the adapter shows
			// is never changed off the UI thread.
			ArrayList<CourseCommentEntity> commentList = new ArrayList<CourseCommentEntity>(CommentsFragment.this.commentList);
			CommentCourseList temp = null;
			temp = AppApplication.getApp().GetCourseCommentList(myuserid, mcourseid, "", "", Integer
					.parseInt(pagesize), Integer.parseInt(pageindex), isFresh);
			ArrayList<CourseCommentEntity> newaddlist = new ArrayList<CourseCommentEntity>();
			if (isFresh) {
				// When the list already has items, each fetched id is looked up among them; any
				// unseen id replaces the whole list with the fetched page. Example: held {1,2,3}
				// and fetched {4,1,2} gives {4,1,2}; fetched {1,2} leaves {1,2,3} unchanged.
				if (commentList.size() > 0 && temp != null && temp.getCommentList() != null) {
					for (CourseCommentEntity news1 : temp.getCommentList()) {
						boolean b = false;
						for (CourseCommentEntity news2 : commentList) {
							if (news1.getId() == news2.getId()) {
								b = true;
								break;
							}
						}
						if(!b)
						{
							newaddlist.add(news1);
						}
					}
					if(newaddlist.size()>0)
					{
						commentList = (ArrayList<CourseCommentEntity>) temp
								.getCommentList();
					}
				} else {
					if (temp != null && temp.getCommentList() != null) {
						commentList.addAll(temp.getCommentList());
					}
				}
			} else {
				if (temp != null && temp.getCommentList() != null) {
					// Load-more appends the fetched page after the existing items.
					commentList.addAll(commentList.size(),temp.getCommentList());
				}
			}
			if (temp != null) {
				totalNewsCount = temp.getTotalSize();
			}
			lvNewsSumData = commentList.size();
			CommentsFragment.this.commentList = commentList;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean tValue) {
			// Stops only the indicator that matches this task's kind.
			if (isFresh) {
				if (mListView != null)
					mListView.stopRefresh();
			} else {
				if (mListView != null)
					mListView.stopLoadMore();
			}
			if(mAdapter==null)
			{
				mAdapter = new MyCommentAdapter(activity, commentList);
			}else{
				mAdapter.setNewsData(commentList);
			}
			mListView.setAdapter(mAdapter);
			detail_loading.setVisibility(View.GONE);
				
			// Example: total 25 with 25 held disables load-more, and 20 held enables it; any
			// mismatch, even more held than the total, enables it.
			if(lvNewsSumData==totalNewsCount)
			{
				mListView.setPullLoadEnable(false);// 上拉刷新
			}else{
				mListView.setPullLoadEnable(true);// 上拉刷新
			}
    	}
	}

}
