/*
 * Lets the user search courses by keyword and page through the matches in a list. A search-button
 * tap starts a NewsListDataTask for page 1 of a new word, and each XListView load-more call starts
 * one for the next page. Each task fetches a page of ten, appends it to a copy of the current list
 * and hands the result to the adapter. The shared counters lvNewsSumData and totalNewsCount decide
 * whether pull-to-load stays enabled. Tapping a row bumps the course's read count on a separate
 * thread and opens ShowDetailActivity.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvolia.jrkt.adapter.SearchAdapter;
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private Button backBtn;
	private EditText searchEt;
	private RelativeLayout search_delete_layout;
	private ImageView search_delete;
	private XListView mListView;
	private SearchAdapter mAdapter;
	/**
	 * Replaced, not cleared, when a new word is searched; each finished task swaps in its own
	 * grown copy.
	 */
	private ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>();
	/**
	 * Items loaded so far, set by each task after appending; compared with totalNewsCount to pick
	 * the next page and to toggle loading.
	 */
	private int lvNewsSumData = 0;
	private int totalNewsCount = 0;
	/**
	 * The last searched word, compared ignoring case to skip repeat searches.
	 */
	private String searchWord = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_layout);
        
        initView();
    }
    
    void initView(){
    	backBtn = (Button)findViewById(R.id.back_btn);
    	backBtn.setOnClickListener(this);
    	
        search_delete_layout = (RelativeLayout) findViewById(R.id.search_delete_layout);

        searchEt = (EditText) findViewById(R.id.search_content);

		search_delete = (ImageView) findViewById(R.id.search_delete);
		search_delete.setOnClickListener(this);

        Button tempBtn;
        // 开始搜索
        tempBtn = (Button) findViewById(R.id.search_btn);
        tempBtn.setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
                // The clear control shows only while the field holds text.
                if (!"".equalsIgnoreCase(s.toString())) {
                    search_delete_layout.setVisibility(View.VISIBLE);
                } else {
                    search_delete_layout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        
        mListView = (XListView)findViewById(R.id.search_listview);
        // Loading stays off until a task finds fewer items loaded than the server's total.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        
        if(mAdapter == null){
        	mAdapter = new SearchAdapter(this, newsList);

        	mListView.setAdapter(mAdapter);
        	mListView.setOnScrollListener(mAdapter);
        	
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions 1..getCount() map to adapter items 0..getCount()-1, so position 0
					// opens nothing; a tap at position 1 opens item 0.
					if (position > 0 && position <= mAdapter.getCount()) {
						final CourseEntity item = mAdapter.getItem(position - 1);
						// Any exception from the count call is dropped, and the detail screen
						// opens without waiting for it.
						Thread addReadCount = new Thread(){
							@Override
							public void run() {
								try{
									JrktServerApi.adddReadCount(item.getId()+"");
								}catch(Exception ex){}
							}
						};
						
						addReadCount.start();
						Intent i = new Intent(SearchActivity.this, ShowDetailActivity.class);
						i.putExtra("courseId", item.getId()+"");
						i.putExtra("coverurl", item.getCoverUrl());
						startActivity(i);
					}
				}
			});
        }
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.back_btn:
			finish();
		break;
		case R.id.search_delete:
			searchEt.setText("");
		break;
		case R.id.search_btn:
			String tmpword = searchEt.getText().toString();
			if(!TextUtils.isEmpty(tmpword)){
				// Pressing search again with the same word, ignoring case, starts no new request
				// unless its list is empty (as after a failed request).
				if(tmpword.compareToIgnoreCase(searchWord)!=0 || newsList.isEmpty()){
					searchWord = tmpword;
					// A new word lists only its own matches.
					newsList = new ArrayList<CourseEntity>();
					// The first page of a new word: ten items, page index 1.
					new NewsListDataTask(searchWord,String.valueOf(10),String.valueOf(1)).execute();
				}
			}else{
				Toast.makeText(this, "请输入查询关键字", Toast.LENGTH_SHORT).show();
			}
		break;
		}
	}
    
	/**
	 * Fetches one page for its word and page index in the background, then refreshes the adapter
	 * and the load-more state on the UI thread.
	 */
	public class NewsListDataTask extends AsyncTask<String, Boolean, Boolean> {
		private String searchWord = "";
		private String pagesize;// 在一页或一次性读出的记录条数
		private String pageindex;// 第几页数据
		// Works on a copy of the list as the task is made (on the UI thread), made the screen's list
		// at the end: the list the adapter shows is never changed off the UI thread, and a task made
		// for a new word starts from that word's empty list.
		private ArrayList<CourseEntity> newsList = new ArrayList<CourseEntity>(SearchActivity.this.newsList);
		public NewsListDataTask(String searchWord,String pagesize,String pageindex){
			this.searchWord = searchWord;
			this.pagesize = pagesize;
			this.pageindex = pageindex;
		}
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The other filter arguments are passed empty; pagesize and pageindex were built from
			// ints, so parsing them back cannot fail.
			CourseList tempList = JrktServerApi.getCourseList("", "", this.searchWord, "", Integer.parseInt(pagesize), Integer.parseInt(pageindex));
			List<CourseEntity> courseList = new ArrayList<CourseEntity>();

			if(tempList!=null){
				if (tempList.getCourseList() != null) {
					// Appends the new page after the rows already held, keeping the earlier pages'
					// order.
					newsList.addAll(newsList.size(), tempList.getCourseList());
				}
			}
			
			if (tempList != null) {
				// A null reply leaves the previous total in place.
				totalNewsCount = tempList.getTotalSize();
			}
			lvNewsSumData = newsList.size();

			SearchActivity.this.newsList = newsList;
			// Always true; onPostExecute ignores the value.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mListView != null) {
				mListView.stopLoadMore();
			}
			mAdapter.setNewsData(newsList);
			// Equal counts mean everything is loaded: 10 loaded of 25 enables loading, 25 of 25
			// disables it. A failed first search gives 0 == 0 and leaves loading off.
			if (lvNewsSumData == totalNewsCount) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		// An empty list means there is no search to continue, so the call does nothing.
		if (!newsList.isEmpty()) {
			if(lvNewsSumData<totalNewsCount){
				// Assumes pages of ten: 20 items loaded gives 20 / 10 + 1 = page 3.
				int pageindex = lvNewsSumData/10+1;
				new NewsListDataTask(searchWord,String.valueOf(10),String.valueOf(pageindex)).execute();
			}else{
				// All items are loaded, so only the footer's loading state is ended.
				mListView.stopLoadMore();
			}
		}
	}
}
