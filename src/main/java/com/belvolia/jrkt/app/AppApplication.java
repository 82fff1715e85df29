package com.belvolia.jrkt.app;

import com.belvolia.jrkt.bean.AttentionCourseList;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.MessageCourseList;
import com.belvolia.jrkt.bean.PlayRecordEntity;
import com.belvolia.jrkt.bean.PlayRecordList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ta.TAApplication;
import com.ta.util.cache.TAFileCache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's single instance: the image loader, the network check, the server calls behind a
 * cache of files in the cache folder (one per key; only first pages are kept, so a later page
 * always comes from the server), and the play records and download list kept in the files folder.
 */
public class AppApplication extends TAApplication {
	private static final String SYSTEMCACHE = "thinkandroid";
	private static final String PLAY_RECORD_FILE = "playrecord";
	private static final String DOWNLOAD_LIST_FILE = "downloadlist";

	private static AppApplication app;

	public static AppApplication getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		setFileCache(new TAFileCache(new TAFileCache.TACacheParams(this, SYSTEMCACHE)));
		// A loader set up by an earlier instance is dropped so this one's folders are used.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isNetworkConnected() {
		return NetworkUtil.hasNetwork(this);
	}

	/** 缓存中是否有此键的数据 */
	public boolean isExistDataCache(String key) {
		return new File(getCacheDir(), key).exists();
	}

	/**
	 * The grade's list sorted by clicks (or unsorted) is kept under "couselist_<grade><page>_<size>",
	 * the key MyClassActivity checks; other filters and sorts get their own key.
	 */
	public CourseList getCourseList(String cType, String gradeType, String queryKeywords,
			String orderKeywords, int pageSize, int pageIndex, boolean isFresh) {
		String key = "couselist_" + gradeType + pageIndex + "_" + pageSize;
		if (!TextUtils.isEmpty(cType) || !TextUtils.isEmpty(queryKeywords)
				|| !(TextUtils.isEmpty(orderKeywords) || "ClickCount_desc".equals(orderKeywords))) {
			key += "_" + cType + "_" + queryKeywords + "_" + orderKeywords;
		}
		return cached(key, isFresh, pageIndex,
				() -> JrktServerApi.getCourseList(cType, gradeType, queryKeywords, orderKeywords, pageSize, pageIndex));
	}

	/**
	 * Always asks the server; when it gives no course (id 0), the last stored detail of this
	 * course and user is answered instead, if there is one.
	 */
	public CourseDetailEntity getCourseDetail(String cid, String userId) {
		String key = "coursedetail_" + cid + "_" + userId;
		CourseDetailEntity detail = JrktServerApi.getCourseDetail(cid, userId);
		if (detail != null && detail.getId() != 0) {
			saveCache(key, detail);
			return detail;
		}
		CourseDetailEntity cached = (CourseDetailEntity) readCache(key);
		return cached != null ? cached : detail;
	}

	public AttentionCourseList GetCourseAttentionList(long userId, int pageSize, int pageIndex, boolean isFresh) {
		String key = "attentionList_" + userId + "_" + pageIndex + "_" + pageSize;
		return cached(key, isFresh, pageIndex, () -> JrktServerApi.GetAttentionList(userId, pageSize, pageIndex));
	}

	public CommentCourseList GetCourseCommentList(long userId, long courseId, String queryKeywords,
			String orderKeywords, int pageSize, int pageIndex, boolean isFresh) {
		String key = "commentList_" + userId + "_" + courseId + pageIndex + "_" + pageSize;
		return cached(key, isFresh, pageIndex,
				() -> JrktServerApi.GetCourseCommentList(userId, courseId, queryKeywords, orderKeywords, pageSize, pageIndex));
	}

	public MessageCourseList GetCourseMessageList(long userId, int pageSize, int pageIndex, boolean isFresh) {
		String key = "messageList_" + userId + "_" + pageIndex + "_" + pageSize;
		return cached(key, isFresh, pageIndex, () -> JrktServerApi.GetMessageList(userId, pageSize, pageIndex));
	}

	/** 播放记录，没有时为空列表 */
	public synchronized PlayRecordList GetPlayRecordList() {
		PlayRecordList list = (PlayRecordList) readObject(new File(getFilesDir(), PLAY_RECORD_FILE));
		return list != null ? list : new PlayRecordList();
	}

	/** Adds the record unless its course is already recorded. */
	public synchronized void addPlayRecordItem(PlayRecordEntity item) {
		PlayRecordList list = GetPlayRecordList();
		if (list.addPlayListItem(item)) {
			writeObject(new File(getFilesDir(), PLAY_RECORD_FILE), list);
		}
	}

	/** 下载列表，每次从磁盘读出新的一份，没有时为空列表 */
	public synchronized DownLoadVideoList getDownLoadList() {
		DownLoadVideoList list = (DownLoadVideoList) readObject(new File(getFilesDir(), DOWNLOAD_LIST_FILE));
		return list != null ? list : new DownLoadVideoList();
	}

	public synchronized void saveDownLoadList(DownLoadVideoList list) {
		writeObject(new File(getFilesDir(), DOWNLOAD_LIST_FILE), list);
	}

	/** What the server answers to a page request. */
	private interface Fetch<T extends Serializable> {
		T fetch();
	}

	/**
	 * Answers the page from the cache when isFresh is false and the cache holds it; otherwise asks
	 * the server, and keeps a first page for the next time.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Serializable> T cached(String key, boolean isFresh, int pageIndex, Fetch<T> fetch) {
		T data = isFresh ? null : (T) readCache(key);
		if (data == null) {
			data = fetch.fetch();
			saveCache(key, pageIndex == 1 ? data : null);
		}
		return data;
	}

	private Serializable readCache(String key) {
		return readObject(new File(getCacheDir(), key));
	}

	/** A null answer (no reply from the server) is not stored. */
	private void saveCache(String key, Serializable data) {
		if (data != null) {
			writeObject(new File(getCacheDir(), key), data);
		}
	}

	private static Serializable readObject(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static synchronized void writeObject(File file, Serializable data) {
		try {
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
