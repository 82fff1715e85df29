/*
 * Shows the play records held by the application object in a plain ListView, with no paging or
 * refresh. initData copies the records into newsList before the adapter is created, so the adapter
 * starts with the full list. The fetch runs on the UI thread during onCreate.
 */
package com.belvolia.jrkt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvolia.jrkt.adapter.MyPlayRecordAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.PlayRecordEntity;
import com.belvolia.jrkt.bean.PlayRecordList;

import java.util.ArrayList;

public class PlayRecordActivity extends BaseActivity{
	
	private MyPlayRecordAdapter mAdapter;
	private ListView mListView;
	private ImageView detail_loading;
	private ArrayList<PlayRecordEntity> newsList = new ArrayList<PlayRecordEntity>();// 所有播放记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playrecord);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);		
		mListView = (ListView) findViewById(R.id.mListView);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		initData();
		
		if (mAdapter == null) {
			mAdapter = new MyPlayRecordAdapter(this,newsList);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= 0) {
						mAdapter.getCount();
					}
				}
			});
		}
	}
	
	private void initData(){
			// The result and its list are dereferenced directly, so both must be non-null; records
			// are appended in the order given.
			PlayRecordList get = AppApplication.getApp().GetPlayRecordList();
			newsList.addAll(get.getPlayRecordList());
    }
	
	
	/**
	 * 标题
	 */
	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.playrecord_text);
	}
	
	/**
	 * Search and left-menu hooks are left empty on this screen.
	 */
	@Override
	public void showSearchUi() {

	}
	
	@Override
	public void showLeftMenuUi() {

	}
	

}
