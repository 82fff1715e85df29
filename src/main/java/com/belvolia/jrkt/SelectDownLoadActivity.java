/*
 * Lets the user pick which sections of a course to download. The intent extras supply a flat media
 * list of chapter headers (type 1) and sections (type 0) plus the course detail. initData counts
 * the sections, then initView lists them with pinned chapter headers and shows storage use. Row
 * taps and the select-all label toggle entries in checkedSectiones, and the adapter redraws check
 * marks from that list. The download button turns each checked section with a URL into a queued
 * item in the app-wide download list and the DownloadManager, saves the list and closes the
 * screen.
 */
package com.belvolia.jrkt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.DownloadVideoItem;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.view.PinnedSectionListView;
import com.ta.common.TAStringUtils;
import com.ta.util.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择下载界面
 */
public class SelectDownLoadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PinnedSectionListView mListView;
	private CourseMediaGroupList mDownLoadMedia;
	private CourseDetailEntity mCurCourse;
	private TextView checkedAll_tv,download_tv,sdcard_space;
	private ImageView used_img;
	private ProgressBar spacebar;
	private MyBaseAdapter adapter;
	/**
	 * Membership is tested with List.contains and remove, which go by the entities' equals.
	 */
	private List<CourseMediaEntity> checkedSectiones = new ArrayList<CourseMediaEntity>();
	/**
	 * Number of type 0 entries in the media list; the select-all label flips when the checked
	 * count reaches it.
	 */
	private int totalSections = 0;
	private DownloadManager downloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_download_layout);
		hideRightSearchButton();
		setLeftButtonImage(R.drawable.title_back_selector);
		// initData must run first, as initView builds the adapter from mDownLoadMedia.
		initData();
		initView();
	}

	private void initView() {
		checkedAll_tv = (TextView) findViewById(R.id.checkedAll_tv);
		// 多个章节一起下载
		download_tv = (TextView) findViewById(R.id.download_tv);
		
		used_img = (ImageView) findViewById(R.id.used_img);
		sdcard_space = (TextView) findViewById(R.id.sdcard_space);
		
		checkedAll_tv.setOnClickListener(this);
		download_tv.setOnClickListener(this);

		mListView = (PinnedSectionListView) findViewById(R.id.listview);
		adapter = new MyBaseAdapter(SelectDownLoadActivity.this,mDownLoadMedia.getMediaList());
        mListView.setAdapter(adapter);   
        mListView.setShadowVisible(false);
		mListView.setOnItemClickListener(this);
		
		long allsdcardsize = FileUtil.getAllSDSize(android.os.Environment
				.getExternalStorageDirectory().getPath());
		long allavailablesize = FileUtil.getAvailaleSDSize(android.os.Environment
				.getExternalStorageDirectory().getPath());

		// Used space is total minus available, both read from the external storage path.
		long usesize = allsdcardsize - allavailablesize;
		String strusesize = FileUtil.FormetFileSize(usesize);
		String strfreesize = FileUtil.FormetFileSize(allavailablesize);

		// Reads as "used X, Y remaining available".
		String diplayspace = "已占用" + strusesize + "," + "剩余" + strfreesize + "可用";

		sdcard_space.setText(diplayspace);

		spacebar = (ProgressBar) findViewById(R.id.space_bar);
		// The used share as a percentage: 64 GB total with 16 GB free gives 48 * 100 / 64 = 75.
		long usedPercent = ((allsdcardsize - allavailablesize) * 100L / allsdcardsize);
		spacebar.setProgress((int) usedPercent);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("medialist")) {
				mDownLoadMedia = (CourseMediaGroupList) bundle.getSerializable("medialist");
				// Only sections, type 0, are counted; chapter headers are not.
				for(CourseMediaEntity section:mDownLoadMedia.getMediaList()){
					if(section.getType() == 0){
						totalSections++;
					}
				}
			}
			if(bundle.containsKey("coursedetail")){
				mCurCourse = (CourseDetailEntity)bundle.getSerializable("coursedetail");				
			}			
		}
	}
	
	/**
	 * Holds the activity's media list directly, and reads the shared checkedSectiones to draw each
	 * section's check state.
	 */
	public class MyBaseAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private List<CourseMediaEntity> list;
		private Context mContext;

		public MyBaseAdapter(Context context, List<CourseMediaEntity> mediaList) {
			mContext = context;
			list = mediaList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; the code looks items up by position instead.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns getType() as is, so types must stay 0 or 1 to fit this
			// count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return ((CourseMediaEntity) getItem(position)).getType();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row view gets a Holder cached in its tag; recycled views reuse it and skip the
			// lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chapter_download_item_layout, null);
				holder.section_name = (TextView) convertView
						.findViewById(R.id.section_name);
				holder.chapter_name = (TextView) convertView
						.findViewById(R.id.chapter_name);
				holder.section_size = (TextView) convertView
						.findViewById(R.id.section_size);
				holder.download_status = (ImageView) convertView
						.findViewById(R.id.download_checked);
				holder.chapter_layout = (RelativeLayout) convertView
						.findViewById(R.id.chapter_layout);
				holder.section_layout = (RelativeLayout) convertView
						.findViewById(R.id.section_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}				

			CourseMediaEntity section = (CourseMediaEntity) getItem(position);
			// A header shows only its chapter name; a section row hides the header part and shows
			// title, size and check mark.
			if (section.getType() == 1) {
				holder.chapter_layout.setVisibility(View.VISIBLE);
				holder.chapter_layout.setBackgroundColor(mContext
						.getResources().getColor(R.color.base_white));
				holder.chapter_name.setText(section.getGroupName());
				holder.section_layout.setVisibility(View.GONE);
			} else {
				holder.section_layout.setVisibility(View.VISIBLE);
				holder.section_layout.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.download_section_item_bg));
				holder.section_name.setText(section.getTitle());
				
				holder.section_size.setText(
					 FileUtil.formatFileSize((long) section.getMediaSize()));
				
				holder.chapter_layout.setVisibility(View.GONE);
				holder.download_status.setVisibility(View.VISIBLE);
				
				// Background drawable level 1 draws the checked state and level 0 the unchecked
				// one, set on every bind because views are reused.
				if (checkedSectiones.contains(section)) {
					holder.download_status.getBackground().setLevel(1);
				} else {
					holder.download_status.getBackground().setLevel(0);
				}
			}
			return convertView;
		}

		class Holder {
			TextView section_name, section_size,chapter_name;
			RelativeLayout chapter_layout;
			RelativeLayout section_layout;
			ImageView download_status;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only chapter headers, view type 1, are pinned.
			if (viewType == 1) {
				return true;
			} else {
				return false;
			}
		}

	}

	@Override
	public String getCustomTitle() {
		return getResources().getString(R.string.selectdownloadtitle_text);
	}

	@Override
	public void showLeftMenuUi() {

	}

	@Override
	public void showSearchUi() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used as is, since this list has no offset row.
		CourseMediaEntity section = (CourseMediaEntity)parent.getAdapter().getItem(position);

		if (section != null && section.getType() == 0) {
			if (!checkedSectiones.contains(section)) {
				checkedSectiones.add(section);
			} else {
				checkedSectiones.remove(section);
			}
			// With 5 sections, the label offers "uncheck all" only after the fifth one is checked;
			// unchecking any one restores "check all".
			if (checkedSectiones.size() != totalSections) {
				checkedAll_tv.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			} else {
				checkedAll_tv
						.setText(getResources().getString(
								R.string.chapter_download_uncheckedall));
			}
			// Redraws visible rows so their check marks match checkedSectiones.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();	
		switch (id){
		case R.id.checkedAll_tv:
			// Both branches start from an empty selection: unchecking all stops here, checking all
			// refills it.
			checkedSectiones.clear();
			// The label's current text decides the mode, so it must stay in step with the
			// selection.
			if (checkedAll_tv.getText().equals(
					getResources().getString(R.string.chapter_download_uncheckedall))) {
				checkedAll_tv.setText(getResources().getString(
						R.string.chapter_download_checkedall));
				adapter.notifyDataSetChanged();
			} else {
				checkedAll_tv
						.setText(getResources().getString(
								R.string.chapter_download_uncheckedall));
				// This adds the sections alone, as a tap does, so the count compares with totalSections.
				for (CourseMediaEntity section : mDownLoadMedia.getMediaList())
					if (section.getType() == 0)
						checkedSectiones.add(section);
				adapter.notifyDataSetChanged();			
			}
		break;		
		case R.id.download_tv:
			// With nothing checked, the tap does nothing.
			if (checkedSectiones.size() > 0) {
				// When downloads without Wi-Fi are not allowed and Wi-Fi is unavailable, a toast
				// is shown and nothing is queued.
				if (!AppConfig.getAppConfig().getNoWifiDownLoad(
						SelectDownLoadActivity.this)) {// 如果仅wifi下载
					if (!NetworkUtil.checkWifiAvailable(SelectDownLoadActivity.this)) {
						Toast.makeText(SelectDownLoadActivity.this,getResources().getString(R.string.not_wifi_download_tip),Toast.LENGTH_LONG).show();
						return;
					}
				}
				downloadManager = DownloadManager.getDownloadManager();
				DownLoadVideoList downLoadVideoList = AppApplication.getApp().getDownLoadList();
				for(CourseMediaEntity courseMediaEntity : checkedSectiones){
					// Sections without a media URL are skipped.
					if(!TextUtils.isEmpty(courseMediaEntity.getMediaUrl())){
						DownloadVideoItem item = new DownloadVideoItem();
						item.setCourseid(""+mCurCourse.getId());
						item.setCourseName(mCurCourse.getCourseName());
						item.setId("" +courseMediaEntity.getMid());
						item.setDownloadUrl(courseMediaEntity.getMediaUrl());
						item.setVideoName(courseMediaEntity.getTitle());
						item.setProgressCount((long)courseMediaEntity.getMediaSize());
						item.setDownloadState(2);
						// Saved in the default download folder under the file name taken from the
						// URL.
						String filepath = AppConfig.getAppConfig().DEFAULT_SAVE_DOWNLOAD_PATH + TAStringUtils.getFileNameFromUrl(courseMediaEntity.getMediaUrl());
						item.setFilePath(filepath);
						downLoadVideoList.addDownLoadItem(item);
						// The manager is told of each URL right after its item joins the list.
						downloadManager.addHandler(courseMediaEntity.getMediaUrl());
					}
				}
				// The list is saved once, after all items are added, then the screen closes.
				AppApplication.getApp().saveDownLoadList(downLoadVideoList);
				finish();
				
			}
		break;		
		}
	}
}
