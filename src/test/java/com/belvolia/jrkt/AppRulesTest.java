/*
 * Robolectric tests of rules the screens depend on, each run against a freshly started Server and
 * the running AppApplication. The tests cover how MyCommentActivity pages and refreshes its
 * XListView, when the app's cache answers instead of the server, how the download list and play
 * records reject duplicates, that DBDataStorage returns null without accounts, and how
 * connectivity maps to the network helpers. The list test drives real gestures and uses the header
 * and footer status texts to know when each background load has ended.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvolia.jrkt.adapter.MyCommentAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.DownloadVideoItem;
import com.belvolia.jrkt.bean.PlayRecordEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.NetworkUtil;
import com.belvolia.jrkt.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Rules the screens rest on: list paging and refresh, the cache, stored lists, accounts, network. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
	private AppApplication app;

	@Before
	public void setUp() {
		Server.start();
		app = AppApplication.getApp();
	}

	private static void comment(UserInfoEntity user, String text) {
		assertTrue(JrktServerApi.SubmitCouseComment(user.getId() + "", "1", text, "0"));
	}

	/** MyCommentActivity: page = loaded / 10 + 1; a refresh keeps the list unless page 1 brings a new id. */
	@Test
	public void listPagingAndRefreshRule() throws Exception {
		// Twelve comments make two pages of ten.
		UserInfoEntity user = ServerDataHelper.newUser("123456");
		for (int i = 0; i < 12; i++) {
			comment(user, "c" + i);
		}
		DBDataStorage.addAccount(app, user.getId() + "");
		// A finger on the screen: in touch mode the list keeps its 0-high header row 0 on relayout.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.mListView);
		ListAdapter all = list.getAdapter();
		MyCommentAdapter rows = (MyCommentAdapter) ((HeaderViewListAdapter) all).getWrappedAdapter();
		// In the wrapping HeaderViewListAdapter the footer is the last row and the header is row
		// 0. Their inner text views are the ones XListView rewrites while it works.
		TextView more = (TextView) ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
		TextView header = (TextView) ((ViewGroup) all.getView(0, null, list)).getChildAt(0);
		View loading = screen.findViewById(R.id.detail_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(10, rows.getCount());
		assertEquals(View.VISIBLE, more.getVisibility());

		gesture(more, more::performClick);
		// loaded = 10 gives page 10 / 10 + 1 = 2, which brings the remaining two comments, and the
		// footer hides.
		assertEquals(12, rows.getCount());
		assertEquals(View.GONE, more.getVisibility());

		gesture(header, () -> pullDown(list));
		// Page 1 brings no id the list lacks, so the refresh keeps all 12 rows.
		assertEquals(12, rows.getCount());

		comment(user, "newest");
		gesture(header, () -> pullDown(list));
		// A new comment on page 1 makes the refresh replace the list with page 1 alone, so the
		// footer offers more again.
		assertEquals(10, rows.getCount());
		assertEquals("newest", rows.getItem(0).getComment());
		assertEquals(View.VISIBLE, more.getVisibility());
		gesture(more, more::performClick);
		// Again loaded = 10, so page 2 brings the other three of the 13 comments.
		assertEquals(13, rows.getCount());
	}

	/** Runs the gesture and waits until the status text it changed is back (the task has ended). */
	private static void gesture(TextView status, Runnable gesture) throws InterruptedException {
		String idle = status.getText().toString();
		gesture.run();
		// The text must change first, so a gesture that starts nothing fails here instead of
		// passing at once.
		assertNotEquals(idle, status.getText().toString());
		waitFor(() -> idle.equals(status.getText().toString()));
	}

	/** A pull down at the top of the list, far enough to refresh. */
	private static void pullDown(XListView list) {
		// All three events carry y 0, then 400. The move adds 400 / 2 = 200 px to the header,
		// which is past the 50 dp threshold at densities up to 4, and the UP starts the refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** isFresh false answers from the cache under the key the screens check; true asks the server. */
	@Test
	public void cacheAnswersWhenNotFresh() {
		UserInfoEntity user = ServerDataHelper.newUser("123456");
		long id = user.getId();
		// The fresh call fetches the empty page and stores it under the key checked next.
		assertEquals(0, app.GetCourseCommentList(id, 0, "", "", 10, 1, true).getTotalSize());
		assertTrue(app.isExistDataCache("commentList_" + id + "_01_10"));
		comment(user, "later");
		// Not fresh: the cached empty answer still comes back after the new comment.
		assertEquals(0, app.GetCourseCommentList(id, 0, "", "", 10, 1, false).getTotalSize());
		// The fresh call sees the comment and rewrites the cache, so the next cached call returns
		// 1.
		assertEquals(1, app.GetCourseCommentList(id, 0, "", "", 10, 1, true).getTotalSize());
		assertEquals(1, app.GetCourseCommentList(id, 0, "", "", 10, 1, false).getTotalSize());
	}

	/** The download list matches URLs without case; play records keep one record a course. */
	@Test
	public void storedListsKeepOneEntryEach() {
		DownLoadVideoList downloads = app.getDownLoadList();
		DownloadVideoItem item = new DownloadVideoItem();
		item.setDownloadUrl("http://Host/Upload/A.MP4");
		assertTrue(downloads.addDownLoadItem(item));
		app.saveDownLoadList(downloads);
		downloads = app.getDownLoadList();
		DownloadVideoItem same = new DownloadVideoItem();
		same.setDownloadUrl("http://host/upload/a.mp4");
		// The same URL in another case is rejected even after the list is saved and read back.
		assertFalse(downloads.addDownLoadItem(same));
		assertNotNull(downloads.findDownLoadItemByUrl("HTTP://HOST/UPLOAD/A.mp4"));
		// Removal also matches URLs without case, which leaves the list empty.
		downloads.removeDownLoadItemByUrl("http://host/upload/A.mp4");
		assertTrue(downloads.getDownLoadList().isEmpty());

		app.addPlayRecordItem(record(5, "first"));
		app.addPlayRecordItem(record(5, "again"));
		app.addPlayRecordItem(record(6, "other"));
		assertEquals(2, app.GetPlayRecordList().getPlayRecordList().size());
		// The second record for course 5 does not replace the first, so the stored one keeps
		// "first".
		assertEquals("first", app.GetPlayRecordList().getPlayRecordList().get(0).getDescription());
	}

	private static PlayRecordEntity record(long course, String description) {
		PlayRecordEntity r = new PlayRecordEntity();
		r.setCourseId(course);
		r.setDescription(description);
		return r;
	}

	/** Without an account getAccounts is null (the screens' test), also after the last one is removed. */
	@Test
	public void noAccount() {
		assertNull(DBDataStorage.getAccounts(app));
		DBDataStorage.addAccount(app, "8");
		DBDataStorage.setUserData(app, "Nickname", "n", "8");
		// Removing the last account also drops that account's user data.
		DBDataStorage.removeAccount(app, "8");
		assertNull(DBDataStorage.getAccounts(app));
		assertNull(DBDataStorage.getUserData(app, "Nickname", "8"));
	}

	@Test
	public void networkStates() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkConnected());
		assertFalse(NetworkUtil.checkWifiAvailable(app));
		assertEquals("", NetworkUtil.whichNetWorkConnexted(app));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// whichNetWorkConnexted returns the type name, which the test sets to WIFI through
		// reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The Wi-Fi info is registered by type as well as as the active network, so lookups of
		// either kind find it.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(app.isNetworkConnected());
		assertTrue(NetworkUtil.checkWifiAvailable(app));
		assertEquals("WIFI", NetworkUtil.whichNetWorkConnexted(app));
	}
}
