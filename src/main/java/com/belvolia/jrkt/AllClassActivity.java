/*
 * Shows a pull-to-refresh list of courses, filtered by a grade grid and a course grid and ordered
 * by one of two sort labels, and opens a detail screen for a tapped course. Every filter or sort
 * change clears the shown list and runs NewsListDataTask for page 1 of 10 items. Pull-to-refresh
 * asks for page 1 again, and load-more asks for the next page. The task fetches through
 * AppApplication.getCourseList and merges the result into a copy of newsList. It stores that copy
 * and the server total back into the activity's fields, then hands the list to the adapter and
 * switches load-more on or off.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.jrkt.adapter.AllClassAdapter;
import com.belvolia.jrkt.adapter.CourseAdapter;
import com.belvolia.jrkt.adapter.GradeAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;

/**
 * Receives the XListView's pull-to-refresh and load-more gestures through onRefresh and
 * onLoadMore.
 */
public class AllClassActivity extends Activity implements XListView.IXListViewListener{
	private final static String TAG = "AllClassActivity";

	private XListView mListView;
	private AllClassAdapter mAdapter;
	/** 记录资讯条数 */
	ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>();
	/** listview新闻列表加载的数据量 */
	private int lvNewsSumData = 0;
	/** 数据库中总共资讯条数 */
	private int totalNewsCount = 0;

	private GridView mCourseGridView, mGradeGridView;
	/**
	 * Index of the highlighted grade cell, or -1 before any cell is highlighted. The click handler
	 * uses it to clear the old highlight and to skip a reload when the same cell is tapped again.
	 */
	private int selectGradePos = -1;
	private int selectCoursePos = -1;
	private CourseAdapter mCourseAdapter = null;
	private GradeAdapter mGradeAdapter = null;
	private TextView sortNewTv,sortBrowserTv;
	private boolean mbBrowserSort = false;   //是否游览量排序
	/**
	 * Sort key sent to the server: "OrderNum" by default, or "CreateDate_desc" or
	 * "ClickCount_desc" while a sort label is selected.
	 */
	private  String orderKeywords="OrderNum";  //查询排序关键字
	/**
	 * The course and grade filter values are the part before the first ':' of the tapped grid
	 * item; they are empty strings until a cell is tapped.
	 */
	private String cType = "";
	private String gradeTyp = "";
	private  RelativeLayout header_top;
	private ImageView btn_toggleQueryWrap;
	/**
	 * True while the filter header is shown; btn_toggleQueryWrap flips it and swaps its arrow icon
	 * to match.
	 */
	private boolean bexpandheader = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_class_main);

		mListView = (XListView) findViewById(R.id.mListView);
		// Load-more stays off until a fetch reports more items on the server than are loaded (see
		// onPostExecute).
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		header_top = (RelativeLayout) findViewById(R.id.header_top);
		btn_toggleQueryWrap = (ImageView) findViewById(R.id.btn_toggleQueryWrap);
		btn_toggleQueryWrap.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				bexpandheader = !bexpandheader;
				if(bexpandheader){
					header_top.setVisibility(View.VISIBLE);
					btn_toggleQueryWrap.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
				}
				else {
					header_top.setVisibility(View.GONE);
					btn_toggleQueryWrap.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
				}
			}
		});
		
		
		mGradeGridView = (GridView) findViewById(R.id.grade_grid);
		mCourseGridView = (GridView) findViewById(R.id.course_grid);
		//grade
		mGradeAdapter = new GradeAdapter(this);
		mGradeGridView.setAdapter(mGradeAdapter);
		mGradeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The old highlight is cleared before the new one is painted; the cell is
				// repainted even when it is the same one, but data reloads only when the position
				// changed.
				if (selectGradePos != -1) {
					setUiStatusNormal(mGradeGridView, selectGradePos);
				}
				setUiStatusChoosed(mGradeGridView, position);
				if (selectGradePos != position) {
					selectGradePos = position;
					String tmp = mGradeAdapter.getItem(position);
					// An item "a:b" gives "a" as the grade filter; an item without ':' is used
					// whole.
					String[] g = tmp.split(":");
					gradeTyp = g[0];
					// 过滤条件改变, 刷新数据
					filterSearch();
				}
			}
		});
		//course
		mCourseAdapter = new CourseAdapter(this);
		mCourseGridView.setAdapter(mCourseAdapter);
		mCourseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (selectCoursePos != -1) {
					setUiStatusNormal(mCourseGridView, selectCoursePos);
				}
				setUiStatusChoosed(mCourseGridView, position);
				if (selectCoursePos != position) {
					selectCoursePos = position;
					String tmp = mCourseAdapter.getItem(position);
					String[] g = tmp.split(":");
					cType = g[0];
					// 过滤条件改变, 刷新数据
					filterSearch();
				}
			}
		});

		// After 200 ms, highlights the first cell of each grid and records position 0 for both,
		// giving the grids time to create the child views that setUiStatusChoosed reads with
		// getChildAt. The filter strings are left unchanged.
		handler.postDelayed(myRunnable, 200);

        /*排序标签*/
		sortNewTv = (TextView)findViewById(R.id.sort_newest);
		sortBrowserTv = (TextView)findViewById(R.id.sort_browse);
		sortNewTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// A null background marks the label as unselected, so each tap toggles it.
				// Selecting "newest" also unselects the browse label and sorts by creation date;
				// tapping it again falls back to "OrderNum".
				if (sortNewTv.getBackground() == null) {
					mbBrowserSort=false;
					checkSortTv(sortNewTv);
					uncheckSortTv(sortBrowserTv);
					//创建时间排序
					orderKeywords = "CreateDate_desc";
					filterSearch();
				}else{
					uncheckSortTv(sortNewTv);
					orderKeywords = "OrderNum";
					filterSearch();
				}
			}
		});
		sortBrowserTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (sortBrowserTv.getBackground() == null) {
					checkSortTv(sortBrowserTv);
					uncheckSortTv(sortNewTv);
					//浏览量排序
					orderKeywords = "ClickCount_desc";
					filterSearch();
				}else{
					uncheckSortTv(sortBrowserTv);
					orderKeywords = "OrderNum";
					filterSearch();
				}
			}
		});
		// Starts the browse label unselected so its first tap takes the select branch.
		sortBrowserTv.setBackground(null);
		// initData may replace newsList with cached courses before the adapter below is built from
		// that list.
		initData();
		
		if (mAdapter == null) {
			mAdapter = new AllClassAdapter(this, newsList);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter index is position minus one, so list position 1 maps to adapter
					// item 0.
					if(position >=0 && position <= mAdapter.getCount()){
						//增加浏览量
						final CourseEntity item = mAdapter.getItem(position-1);
						// The read count is raised on a separate thread so the network call stays
						// off the UI thread; any failure is ignored and the detail screen still
						// opens.
						new Thread(){
							public void run(){
								try {
									String poid = item.getId()+"";
									JrktServerApi.adddReadCount(poid);
								} catch (Exception e) {
							
								}	
							}	
						}.start();
		    			//进入详情
						Intent intent = new Intent(AllClassActivity.this, ShowDetailActivity.class);
						// The detail screen gets the course id as a string, plus the cover URL.
						intent.putExtra("courseId", item.getId() + "");
						intent.putExtra("coverurl", item.getCoverUrl());
						startActivity(intent);
					}
				}
			});
		}
	}

	private void checkSortTv(TextView tv) {
		tv.setBackground(getResources().getDrawable(R.drawable.shape_orderitem_selected));
		tv.setTextColor(Color.parseColor("#ffffff"));
	}

	private void uncheckSortTv(TextView tv) {
		tv.setBackground(null);
		tv.setTextColor(Color.parseColor("#191919"));
	}

	/**
	 * Empties the list and the adapter first, so the task built next copies an empty list and
	 * takes its fresh-on-empty branch, showing page 1 of the new filter as returned.
	 */
	private void filterSearch() {
		if (mAdapter != null) {
			newsList.clear();
			mAdapter.setNewsData(newsList);
		}
		new NewsListDataTask(cType, gradeTyp, orderKeywords, String.valueOf(10), String.valueOf(1), true).execute();
	}

	
	private Handler handler = new Handler();
	private Runnable myRunnable = new Runnable() {
   	 	@Override
   	 	public void run() {
   		 	setUiStatusChoosed(mGradeGridView, 0);
   		 	setUiStatusChoosed(mCourseGridView, 0);
   		 	selectGradePos = 0;
   		 	selectCoursePos = 0;
   	 	}   
	};
	
	/**
	 * Both grids' cell layouts must contain grade_bg and grade_text. position is passed to
	 * getChildAt, so it must be the index of an existing child view.
	 */
	private void setUiStatusNormal(GridView gridview, int position) {
		View view = gridview.getChildAt(position);
		view.findViewById(R.id.grade_bg).setBackground(null);
		TextView tv = (TextView) view.findViewById(R.id.grade_text);
		tv.setTextColor(Color.parseColor("#666666"));
	}

	/**
	 * Counterpart of setUiStatusNormal that paints the selected shape and blue text.
	 */
	private void setUiStatusChoosed(GridView gridview, int position) {
		View view = gridview.getChildAt(position);
		View bgView = view.findViewById(R.id.grade_bg);
		bgView.setBackground(getResources().getDrawable(R.drawable.shape_queryitem_selected));
		TextView tv = (TextView) view.findViewById(R.id.grade_text);
		tv.setTextColor(Color.parseColor("#0099ff"));
	}
	
 	
	
	/**
	 * Runs only on an empty list. If a first page is cached under "couselist_1_10", it shows that
	 * unfiltered page at once (fetched with the fresh flag false) and still requests a fresh page
	 * 1 with the current filters. Otherwise it only starts that request.
	 */
	private void initData() {
		if (newsList.isEmpty()) {
			String key = "couselist_1_" + String.valueOf(10);
			if (AppApplication.getApp().isExistDataCache(key)) {
				CourseList result = AppApplication.getApp().getCourseList(
									"", "", "", "", 10, 1, false);
				newsList = (ArrayList<CourseEntity>) result.getCourseList();
				new NewsListDataTask(cType, gradeTyp, orderKeywords, String.valueOf(10), "1", true).execute();
			} else {
				new NewsListDataTask(cType, gradeTyp, orderKeywords, String.valueOf(10), "1", true).execute();
			}
		}
	}

	/**
	 * Requests page 1 of 10 again with the current filter and sort; the task keeps the shown list
	 * unless the page holds an id that is not already in it.
	 */
	@Override
	public void onRefresh() {
		new NewsListDataTask(cType, gradeTyp, orderKeywords, String.valueOf(10), String.valueOf(1), true).execute();
	}


	@Override
	public void onLoadMore() {
		// The page index comes from the count already loaded: with 20 of 35 loaded it asks for
		// page 20/10+1 = 3. When nothing or everything is loaded, it only stops the load-more
		// spinner.
		if (!newsList.isEmpty()) {
			if (lvNewsSumData < totalNewsCount) {
                int pageIndex =  lvNewsSumData/10 + 1;
				new NewsListDataTask(cType, gradeTyp, orderKeywords , String.valueOf(10), String.valueOf(pageIndex), false).execute();
			} else {
				mListView.stopLoadMore();
			}
		} else {
			mListView.stopLoadMore();
		}
	}
	

	/**
	 * Fetches one page: isFresh chooses refresh (page 1, merged by id) or append (load more). Each
	 * call builds a new task, and these fields shadow the activity's filter values, so a later
	 * filter change leaves a running request as it was.
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		private boolean isFresh = false;
		private String pagesize;
		private String pageindex;
		private String orderKeywords = "";
		private String cType="";
		private String gradeType="";
		// Works on a copy of the list as the task is made (on the UI thread), made the screen's list
		// at the end: the list the adapter shows is never changed off the UI thread, and a task made
		// after a filter change starts from the emptied list.
		private ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>(AllClassActivity.this.newsList);
		
		public NewsListDataTask(String cType, String gradeType, String orderKeyword, String pageSize, String pageIndex, boolean isFresh){
			this.cType = cType;
			this.gradeType = gradeType;
			this.orderKeywords = orderKeyword;
			this.isFresh = isFresh;
			this.pagesize = pageSize;
			this.pageindex = pageIndex;
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// pagesize and pageindex must be decimal strings, because Integer.parseInt throws on
			// anything else.
			CourseList result = AppApplication.getApp().getCourseList(
									cType, gradeType, "", orderKeywords, Integer.parseInt(pagesize), 
									Integer.parseInt(pageindex), isFresh);
			ArrayList<CourseEntity> newaddlist = new ArrayList<CourseEntity>();

			if (isFresh) {
				// On a refresh of a non-empty list, the whole list is replaced by the returned
				// page if any returned id is absent from it; otherwise it is kept. With 30 loaded
				// and a page of 10 holding one new id, the list drops to those 10.
				if(newsList.size()> 0){
					
					if (result != null && result.getCourseList() != null) {
						for (CourseEntity news : result.getCourseList()) {
							boolean bexist=false;
							for (CourseEntity oldnews :newsList) {
								if(news.getId() == oldnews.getId()){
									bexist=true;
									break;
								}
							}
							
							if(bexist==false){
								newaddlist.add(news);
							}
						}
					}
					
					if(newaddlist.size()>0){
						newsList = (ArrayList<CourseEntity>) result.getCourseList();
					}
				}
				else{
					if (result != null && result.getCourseList() != null) {
						newsList.addAll(result.getCourseList());
					}
				}
				
			} else {
				// Load-more appends the page after the items already in the copied list.
				if (result != null && result.getCourseList() != null) {
					newsList.addAll(newsList.size(), result.getCourseList());
				}
			}

			// A null result keeps the previous total, while lvNewsSumData always becomes the
			// merged list's size.
			if(result != null)
				totalNewsCount = result.getTotalSize();
			lvNewsSumData = newsList.size();

			AllClassActivity.this.newsList = newsList;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Stops the spinner of whichever gesture started this task.
			if(isFresh){
				if (mListView != null)
					mListView.stopRefresh();
			}
			else {
				if (mListView != null) {
					mListView.stopLoadMore();
				}
			}

			if (mAdapter == null) {
				mAdapter = new AllClassAdapter(AllClassActivity.this, newsList);
			} else {
				mAdapter.setNewsData(newsList);
			}
			
			// Load-more is enabled only while the loaded count differs from the server total, for
			// example 10 of 35.
			if (lvNewsSumData == totalNewsCount) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			
		}
		
	}

}
