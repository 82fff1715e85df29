/*
 * Shows the stored video downloads as a list and lets the user play, pause, resume, select and
 * delete them. The adapter is built on the application's download list, and its constructor
 * creates or pauses a DownloadManager handler for each entry so the handlers match the stored
 * states. Broadcasts received between onResume and onPause update the matching visible row, which
 * is found through the item that getView sets as the row's view tag. The isEditing flag and the
 * checkeNodes selection are shared by the click handlers and getView, so mode switches end with
 * notifyDataSetChanged to redraw the rows. State changes are written both to the row items and to
 * the stored list, which is then saved through AppApplication.
 */
package com.belvolia.jrkt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolia.jrkt.adapter.ViewHolder;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.DownloadVideoItem;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.ta.util.download.DownloadManager;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles plain view clicks for the title bar and bottom bar, and list row clicks; each row's
 * pause button has its own listener in the adapter.
 */
public class MyCacheActivity extends Activity implements OnClickListener, OnItemClickListener {
    private static final String TAG = "MyCacheActivity";
    private LinearLayout bottom_layout; // 底部布局
    private LinearLayout edit_layout;
    private ListView mListView;
    private ImageButton common_title_back;// 标题栏目
    private TextView rightTitleView;
    private TextView sdcard_space;// sd卡空间
    private ImageView used_img;// 所占空间图片
    private TextView checkedAll_tv, delete_tv, all_start;
    private MyCacheListAdapter adapter;
    /**
     * Rows selected in edit mode; it holds the item objects taken from the adapter list, so
     * contains and removeAll match rows through equals on those objects.
     */
    private List<DownloadVideoItem> checkeNodes = new ArrayList<DownloadVideoItem>();
    /**
     * True while the checkbox column is shown; getView, onItemClick and hideOrShowAllText all
     * branch on it.
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.download_section_layout);
	initView();
	adapter = new MyCacheListAdapter(this, AppApplication.getApp().getDownLoadList().getDownLoadList());
	mListView.setAdapter(adapter);
	// The start/pause label depends on handler counts, which the adapter constructor has just set
	// up, so this call must come after the adapter is created.
	hideOrShowAllText(getStartOrPauseTextName());
    }

    private void initView() {
	common_title_back = (ImageButton) findViewById(R.id.common_title_back);
	common_title_back.setOnClickListener(this);
	rightTitleView = (TextView) findViewById(R.id.edit_text);
	rightTitleView.setOnClickListener(this);
	mListView = (ListView) findViewById(R.id.mListView);
	mListView.setOnItemClickListener(this);

	// 设置底局控制
	bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
	edit_layout = (LinearLayout) findViewById(R.id.edit_layout);

	checkedAll_tv = (TextView) findViewById(R.id.checkedAll_tv);
	delete_tv = (TextView) findViewById(R.id.delete_tv);
	all_start = (TextView) findViewById(R.id.all_start);

	used_img = (ImageView) findViewById(R.id.used_img);
	sdcard_space = (TextView) findViewById(R.id.sdcard_space);
	showSdCardSpace();

	checkedAll_tv.setOnClickListener(this);
	delete_tv.setOnClickListener(this);
	all_start.setOnClickListener(this);
    }

    /**
     * 获取sd卡空间大小
     *
     */
    private void showSdCardSpace() {
	// Both sizes are read for the external storage root, and the used space is taken as total
	// minus available.
	long allsdcardsize = FileUtil.getAllSDSize(Environment.getExternalStorageDirectory().getPath());
	long allavailablesize = FileUtil.getAvailaleSDSize(Environment.getExternalStorageDirectory().getPath());
	sdcard_space.setText(getResources().getString(R.string.space_label, FileUtil.FormetFileSize(allsdcardsize - allavailablesize),
		FileUtil.FormetFileSize(allavailablesize)));
	LayoutParams mLayoutParams = used_img.getLayoutParams();
	// The bar width is the device width scaled by the used share of storage; for example, a 1080
	// pixel wide screen with 32 GB total and 8 GB free gives 1080 * 24 / 32 = 810 pixels.
	mLayoutParams.width = (int) (MCResolution.getInstance(this).getDevWidth(this) * (allsdcardsize - allavailablesize) / allsdcardsize);
	used_img.setLayoutParams(mLayoutParams);
    }

    /**
     * Does nothing while editing, so the edit layout is left alone; a null or empty label hides
     * the whole bottom bar, otherwise the label is shown and the edit row is hidden.
     */
    private void hideOrShowAllText(String text) {
	if (!isEditing) {
	    if (!TextUtils.isEmpty(text)) {
		all_start.setVisibility(View.VISIBLE);
		all_start.setText(text);
		edit_layout.setVisibility(View.GONE);
		bottom_layout.setVisibility(View.VISIBLE);
	    } else {
		bottom_layout.setVisibility(View.GONE);
	    }
	}
    }

    public String getStartOrPauseTextName() {
	String rzString = null;
	// The label offers the action: pause all while handlers download, start all while they are
	// paused. With nothing downloading and nothing paused this returns null, and
	// hideOrShowAllText then hides the bottom bar.
	if (DownloadManager.getDownloadManager().getDownloadinghandlerCount() > 0) {
	    rzString = this.getResources().getString(R.string.download_all_pause);
	} else if (DownloadManager.getDownloadManager().getPausinghandlerCount() > 0) {
	    rzString = this.getResources().getString(R.string.download_all_start);
	}
	return rzString;
    }

    /**
     * Toggles edit mode from the title bar. Leaving it drops the selection and resets the
     * select-all label; entering it shows the edit row and hides the start/pause label.
     */
    public void onRightViewClick() {
	if (isEditing) {
	    isEditing = false;
	    bottom_layout.setVisibility(View.VISIBLE);
	    edit_layout.setVisibility(View.GONE);
	    hideOrShowAllText(getStartOrPauseTextName());
	    checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
	    checkeNodes.clear();
	    rightTitleView.setText(R.string.download_edit_text);
	} else {
	    isEditing = true;
	    bottom_layout.setVisibility(View.VISIBLE);
	    edit_layout.setVisibility(View.VISIBLE);
	    all_start.setVisibility(View.GONE);
	    rightTitleView.setText(R.string.download_cancel_text);
	}
	// Redraws the rows so getView shows or hides the checkbox and pause button for the new mode.
	adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The receiver is registered here and removed in onPause, so rows are only updated from
	// broadcasts while the screen is in the foreground; only the two actions added here are
	// delivered.
	if (mBroadcastReceiver != null) {
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("downloadsuccess");
	    myIntentFilter.addAction("downloadprogress");
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (mBroadcastReceiver != null)
	    unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d("TAG", intent.getAction());
	    if ("startdownload".equals(intent.getAction())) {
	    }
	    if ("downloadprogress".equals(intent.getAction())) {

		// Both sizes default to 0 when the extras are missing, and the row shows them formatted as
		// current/total.
		long mcurrentsize = intent.getLongExtra("downloadcurrentsize", 0);
		long mallsize = intent.getLongExtra("downloadallsize", 0);
		String url = intent.getStringExtra("url");
		updateDownLoadProgress(url, FileUtil.formatFileSize(mcurrentsize) + "/" + FileUtil.formatFileSize(mallsize), "");
	    }
	    if ("downloadfailed".equals(intent.getAction())) {
	    }
	    if ("downloadsuccess".equals(intent.getAction())) {
		downLoadFinish(intent.getStringExtra("url"));
	    }
	}
    };

    /**
     * Acts only when the row for the URL is on screen: findViewWithTag matches the item that
     * getView stored as the tag, so a scrolled-off row gets neither the state change nor the text
     * update. The percent argument arrives empty from the receiver.
     */
    private void updateDownLoadProgress(String url, String progress, String percent) {
	if (mListView != null) {
	    DownloadVideoItem item = adapter.getItemByUrl(url);
	    View view = mListView.findViewWithTag(item);
	    if (view != null) {
		item.setDownloadState(2);
		ViewHolder holder = new ViewHolder(view);
		holder.setData(item.getVideoName(), progress, percent);
	    }
	}
    }

    /**
     * Uses the same lookup as updateDownLoadProgress; the visible item is set to state 6, which
     * onItemClick treats as playable and getView uses to hide the pause button.
     */
    private void downLoadFinish(String url) {
	if (mListView != null) {
	    DownloadVideoItem item = adapter.getItemByUrl(url);
	    View view = mListView.findViewWithTag(item);
	    if (view != null) {
		item.setDownloadState(6);
		ViewHolder holder = new ViewHolder(view);
		holder.setFinish();
	    }
	}
    }

    /**
     * 功能说明：针对于选择中的全选
     */
    private void checkedAllSectiones() {
	// Clears first so that a repeated select-all does not add duplicates.
	checkeNodes.clear();
	checkeNodes.addAll(adapter.getAdapterList());
    }

    /**
     * 功能说明：开启全部任务
     */
    private void startAllTask() {
	// Each item not in state 6 is set to state 2 in both the row list and the stored list and
	// given a DownloadManager handler; the stored list is saved once after the loop.
	if (adapter.getAdapterList() != null) {
	    DownLoadVideoList mDownLoadVideoList = AppApplication.getApp().getDownLoadList();
	    for (DownloadVideoItem node : adapter.getAdapterList()) {
		if (node.getDownloadState() != 6) {
		    node.setDownloadState(2);
		    DownloadManager.getDownloadManager().addHandler(node.getDownloadUrl());
		    DownloadVideoItem dbItem = mDownLoadVideoList.findDownLoadItemByUrl(node.getDownloadUrl());
		    dbItem.setDownloadState(2);
		}
	    }
	    AppApplication.getApp().saveDownLoadList(mDownLoadVideoList);

	}
    }

    /**
     * 功能说明：暂停全部任务
     */
    private void pauseAllTask() {
	// Mirrors startAllTask with state 3; pauseAllHandler pauses every handler at once and is
	// called once for each item not in state 6.
	if (adapter.getAdapterList() != null) {
	    DownLoadVideoList mDownLoadVideoList = AppApplication.getApp().getDownLoadList();
	    for (DownloadVideoItem node : adapter.getAdapterList()) {
		if (node.getDownloadState() != 6) {
		    node.setDownloadState(3);
		    DownloadManager.getDownloadManager().pauseAllHandler();
		    DownloadVideoItem dbItem = mDownLoadVideoList.findDownLoadItemByUrl(node.getDownloadUrl());
		    dbItem.setDownloadState(3);
		}
	    }
	    AppApplication.getApp().saveDownLoadList(mDownLoadVideoList);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.checkedAll_tv:
	    // The current label text picks the action: if it reads uncheck-all the selection is
	    // cleared, otherwise every row is selected, and then the label flips.
	    if (checkedAll_tv.getText().equals(getResources().getString(R.string.chapter_download_uncheckedall))) {
		checkeNodes.clear();
		adapter.notifyDataSetChanged();
		checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
	    } else {
		checkedAllSectiones();
		adapter.notifyDataSetChanged();
		checkedAll_tv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
	    }

	    break;
	case R.id.common_title_back:
	    finish();
	    break;
	case R.id.edit_text:
	    onRightViewClick();
	    break;
	case R.id.delete_tv:
	    // Does nothing when the selection is empty. Each selected item is removed from the stored
	    // list, its handler is deleted, and both its file and the file with ".download" appended
	    // are deleted; a failure while deleting one item's files is printed and the loop moves on.
	    if (checkeNodes.size() > 0) {
		DownLoadVideoList mDownLoadVideoList = AppApplication.getApp().getDownLoadList();
		for (DownloadVideoItem devitem : checkeNodes) {
		    mDownLoadVideoList.removeDownLoadItemByUrl(devitem.getDownloadUrl());
		    DownloadManager.getDownloadManager().deleteHandler(devitem.getDownloadUrl());
		    try {
			File delFile = new File(devitem.getFilePath());
			if (delFile.exists()) {
			    delFile.delete();
			}
			File tempFile = new File(devitem.getFilePath() + ".download");
			if (tempFile.exists()) {
			    tempFile.delete();
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		AppApplication.getApp().saveDownLoadList(mDownLoadVideoList);
		// The adapter rows are removed only after the stored list is saved, and then the selection
		// is cleared, edit mode ends and the space is measured again.
		adapter.removeAll(checkeNodes);
		checkeNodes.clear();
		isEditing = false;
		bottom_layout.setVisibility(View.VISIBLE);
		edit_layout.setVisibility(View.GONE);
		hideOrShowAllText(getStartOrPauseTextName());
		checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
		rightTitleView.setText(R.string.download_edit_text);
		showSdCardSpace();
	    }
	    break;
	case R.id.all_start:
	    // As with select-all, the label now shown picks the action, and the label then flips to
	    // the other action.
	    if (all_start.getText().equals(getResources().getString(R.string.download_all_start))) {
		startAllTask();
		all_start.setText(getResources().getString(R.string.download_all_pause));
		adapter.notifyDataSetChanged();
	    } else {
		pauseAllTask();
		adapter.notifyDataSetChanged();
		all_start.setText(getResources().getString(R.string.download_all_start));
	    }
	    break;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	DownloadVideoItem node = (DownloadVideoItem) parent.getAdapter().getItem(position);
	if (node != null) {
	    if (isEditing) {
		// Selection is drawn by setting the check drawable's level directly on the clicked row, so
		// no full redraw is needed; 1 marks selected and 0 unselected, matching getView.
		if (checkeNodes.contains(node)) {
		    checkeNodes.remove(node);
		    ((ImageView) view.findViewById(R.id.check)).getBackground().setLevel(0);
		} else {
		    checkeNodes.add(node);
		    ((ImageView) view.findViewById(R.id.check)).getBackground().setLevel(1);
		}
		// The select-all label flips to uncheck-all only when every row is selected.
		if (checkeNodes.size() == adapter.getAdapterList().size()) {
		    checkedAll_tv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
		} else {
		    checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
		}
	    }

	    // Playback is checked whether or not edit mode is on, so tapping a state-6 row while
	    // selecting also opens the player, but only if its file still exists on disk.
	    if (node.getDownloadState() == 6) {
		String path = node.getFilePath();
		try {
		    File file = new File(path);
		    if (file.exists()) {
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("localvideopath", path);
			startActivity(intent);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * An inner class, so getView reads the activity's isEditing and checkeNodes directly.
     */
    public class MyCacheListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadVideoItem> dataList;

	public MyCacheListAdapter(Context context, List<DownloadVideoItem> dataList) {
	    this.mContext = context;
	    this.dataList = dataList;
	    // Brings handlers in line with the stored states: a state-2 item gets a handler only if
	    // none exists yet, and an item in any state other than 2 or 6 gets a handler that is
	    // paused at once.
	    if (this.dataList.size() > 0) {
		for (DownloadVideoItem itemData : this.dataList) {
		    if (itemData.getDownloadState() == 2) {
			if (!DownloadManager.getDownloadManager().hasHandler(itemData.getDownloadUrl())) {
			    DownloadManager.getDownloadManager().addHandler(itemData.getDownloadUrl());
			}
		    } else {
			if (itemData.getDownloadState() != 6) {
			    DownloadManager.getDownloadManager().addHandler(itemData.getDownloadUrl());
			    DownloadManager.getDownloadManager().pauseHandler(itemData.getDownloadUrl());
			}
		    }
		}
	    }
	}

	public List<DownloadVideoItem> getAdapterList() {
	    return dataList;
	}

	public void removeAll(List<DownloadVideoItem> removelist) {
	    dataList.removeAll(removelist);
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return dataList.size();
	}

	@Override
	public Object getItem(int position) {
	    return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	public void addItem(DownloadVideoItem item) {
	    dataList.add(item);
	    notifyDataSetChanged();
	}

	/**
	 * Matches the download URL ignoring case and returns the first matching item, or null if none
	 * matches.
	 */
	public DownloadVideoItem getItemByUrl(String url) {
	    DownloadVideoItem itemData = null;
	    for (DownloadVideoItem item : dataList) {
		if (url.compareToIgnoreCase(item.getDownloadUrl()) == 0) {
		    itemData = item;
		    break;
		}
	    }
	    return itemData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup groupView) {
	    if (convertView == null) {
		// Rows are recycled: a fresh layout is inflated only when no convertView is offered, and
		// every field below is reset so a reused view shows nothing from its previous item.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.download_sections_item_layout, null);
	    }
	    DownloadVideoItem itemData = dataList.get(position);
	    // The tag is the item itself; the broadcast handlers rely on it to find a URL's row with
	    // findViewWithTag.
	    convertView.setTag(itemData);
	    ViewHolder holder = new ViewHolder(convertView);
	    // The progress field starts as the stored progress count; progress broadcasts overwrite it
	    // while the row is visible.
	    holder.setData(itemData.getVideoName(), FileUtil.formatFileSize(itemData.getProgressCount()), "0");
	    holder.pauseButton.setOnClickListener(new DownloadBtnListener(itemData, holder));
	    if (isEditing) {
		holder.pauseButton.setVisibility(View.GONE);
		holder.check.setVisibility(View.VISIBLE);
		if (checkeNodes.contains(itemData)) {
		    holder.check.getBackground().setLevel(1);
		} else {
		    holder.check.getBackground().setLevel(0);
		}
	    } else {
		holder.pauseButton.setVisibility(View.VISIBLE);
		holder.check.setVisibility(View.GONE);
	    }

	    // This runs after the edit-mode branch, so state 6 hides the pause button in both modes;
	    // level 2 is drawn for state 2 and level 1 for other states.
	    if (itemData.getDownloadState() == 6) {
		holder.pauseButton.setVisibility(View.GONE);
	    } else if (itemData.getDownloadState() == 2) {
		holder.pauseButton.getBackground().setLevel(2);
	    } else {
		holder.pauseButton.getBackground().setLevel(1);
	    }
	    return convertView;
	}

	/**
	 * Bound to one item and one row holder; getView creates a new one on each bind, so a recycled
	 * row's button acts on its current item.
	 */
	private class DownloadBtnListener implements OnClickListener {
	    private DownloadVideoItem item;
	    private ViewHolder mViewHolder;

	    public DownloadBtnListener(DownloadVideoItem item, ViewHolder mViewHolder) {
		this.item = item;
		this.mViewHolder = mViewHolder;
	    }

	    @Override
	    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_controll:
		    // Pausing sets the row item and the stored item to state 3 and saves before pausing
		    // the handler, and the handler is paused only if one exists.
		    if (item.getDownloadState() == 2) {
			DownLoadVideoList mDownLoadVideoList = AppApplication.getApp().getDownLoadList();
			item.setDownloadState(3);
			DownloadVideoItem dbItem = mDownLoadVideoList.findDownLoadItemByUrl(item.getDownloadUrl());
			dbItem.setDownloadState(3);
			AppApplication.getApp().saveDownLoadList(mDownLoadVideoList);
			if (DownloadManager.getDownloadManager().hasHandler(item.getDownloadUrl())) {
			    DownloadManager.getDownloadManager().pauseHandler(item.getDownloadUrl());
			}
			mViewHolder.pauseButton.getBackground().setLevel(1);
		    } else if (item.getDownloadState() != 6) {
			DownLoadVideoList mDownLoadVideoList = AppApplication.getApp().getDownLoadList();
			DownloadVideoItem dbItem = mDownLoadVideoList.findDownLoadItemByUrl(item.getDownloadUrl());
			dbItem.setDownloadState(2);
			DownloadManager.getDownloadManager().continueHandler(item.getDownloadUrl());
			AppApplication.getApp().saveDownLoadList(mDownLoadVideoList);
			item.setDownloadState(2);
			mViewHolder.pauseButton.getBackground().setLevel(2);
		    }
		    break;
		default:
		    break;
		}
	    }
	}
    }
}
