/*
 * Tests the account's list screens against the test server: favourites, the user's comments,
 * messages and play records. Favourites and comments load pages of 10 newest first. Tapping the
 * footer loads the next page, and a pull-down reloads the first page. The list positions clicked
 * are one higher than the adapter index because the XListView puts a header row at position 0.
 * Play records are checked after a new application instance is created on the same context.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.belvolia.jrkt.adapter.MyAttentionAdapter;
import com.belvolia.jrkt.adapter.MyCommentAdapter;
import com.belvolia.jrkt.adapter.MyMessageAdapter;
import com.belvolia.jrkt.adapter.MyPlayRecordAdapter;
import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.MessageCourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	@Before
	public void server() {
		Server.start();
	}

	/**
	 * The XListView wraps the screen's adapter in a HeaderViewListAdapter for its header and
	 * footer; this unwraps it to reach the screen's own adapter and its rows.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Favourites 10 a page, load more, refresh, the cached first page on reopening, a tap. */
	@Test
	public void myFavouritesPageRefreshCacheAndTap() {
		long user = newSignedInUser();
		// Eleven favourites is one more than a page of 10, so the footer stays visible after the
		// first load.
		for (int course = 1; course <= 11; course++) {
			assertTrue(JrktServerApi.addAttention(user + "", course + "") > 0);
		}
		MyAttentionActivity screen = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.mListView);
		waitFor(() -> screen.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
		assertEquals(10, rows(list).getCount());
		// Newest first: course 11, the last one added, is row 0.
		assertEquals(11, ((MyAttentionAdapter) rows(list)).getItem(0).getCourseId());
		assertEquals(JrktServerApi.getCourseDetail("11", "").getCourseName(), ((MyAttentionAdapter) rows(list)).getItem(0).getName());
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(11, rows(list).getCount());

		JrktServerApi.addAttention(user + "", "12");
		pullDown(list);
		waitFor(() -> ((MyAttentionAdapter) rows(list)).getItem(0).getCourseId() == 12);
		// A refresh goes back to a single page of 10, dropping the extra row that load-more had
		// added.
		assertEquals(10, rows(list).getCount());

		// Reopened: the cached first page shows while the refresh is still held back.
		JrktServerApi.addAttention(user + "", "13");
		// The latch holds async tasks back until counted down. The reopened screen can then only
		// show its cached first page, which still has course 12 on top and not the newly added 13.
		CountDownLatch gate = holdAsyncTasks();
		MyAttentionActivity again = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		XListView list2 = (XListView) again.findViewById(R.id.mListView);
		MyAttentionAdapter cached = (MyAttentionAdapter) rows(list2);
		assertEquals(10, cached.getCount());
		assertEquals(12, cached.getItem(0).getCourseId());
		gate.countDown();
		// After the gate opens, the refresh replaces the rows inside the same adapter, so the
		// cached adapter shows course 13.
		waitFor(() -> cached.getItem(0).getCourseId() == 13);

		// Position 1 is the first row after the header, so it opens course 13.
		list2.performItemClick(null, 1, 0);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13", next.getStringExtra("courseId"));
	}

	/** The user's own comments (private ones too), 10 a page, load more, refresh. */
	@Test
	public void myCommentsPageAndRefresh() {
		long user = newSignedInUser();
		for (int i = 1; i <= 11; i++) {
			// i % 2 alternates the last argument between "1" and "0", so private and public
			// comments are mixed and all 11 must appear.
			assertTrue(JrktServerApi.SubmitCouseComment(user + "", "2", "评论" + i, i % 2 + ""));
		}
		CountDownLatch gate = holdAsyncTasks();
		MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.mListView);
		// Clicked before any data has loaded; the existing comment gives the expected result.
		footer(list).performClick(); // on the still empty list: nothing to load, the footer is stopped
		finishAsyncTasks(gate);
		waitFor(() -> screen.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
		assertEquals(10, rows(list).getCount());
		assertEquals("评论11", ((MyCommentAdapter) rows(list)).getItem(0).getComment());
		footer(list).performClick();
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		// After loading more, index 10 holds the oldest comment, "评论1", since rows are ordered
		// newest first.
		assertEquals("评论1", ((MyCommentAdapter) rows(list)).getItem(10).getComment());

		JrktServerApi.SubmitCouseComment(user + "", "3", "新评论", "0");
		pullDown(list);
		waitFor(() -> "新评论".equals(((MyCommentAdapter) rows(list)).getItem(0).getComment()));
		assertEquals(10, rows(list).getCount());
		// A refresh with no network leaves the 10 rows in place.
		pullDownOffline(list);
		assertEquals(10, rows(list).getCount());
	}

	/** The user's messages from the server; a tapped message with a link opens it, one without opens nothing. */
	@Test
	public void myMessagesOpenTheirLink() {
		signIn(1);
		MessageCourseList server = JrktServerApi.GetMessageList(1, 10, 1);
		MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.mListView);
		waitFor(() -> screen.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
		MyMessageAdapter rows = (MyMessageAdapter) rows(list);
		// All of the server's messages fit on one page, so the footer is hidden.
		assertEquals(server.getTotalSize(), rows.getCount());
		assertEquals(View.GONE, footer(list).getVisibility());
		pullDownOffline(list);
		assertEquals(server.getTotalSize(), rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			// Position i + 1 skips the header row to reach message i. A message without a URL
			// starts nothing, and one with a URL starts an ACTION_VIEW intent for it.
			list.performItemClick(null, i + 1, 0);
			Intent view = shadowOf(screen).getNextStartedActivity();
			String url = server.getMessageList().get(i).getUrl();
			if (url == null || url.isEmpty()) {
				assertNull(view);
			} else {
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals(url, view.getDataString());
			}
		}
	}

	/** Sections played on the detail screen are recorded a course once, and read back by a new application. */
	@Test
	public void playRecordsKeptOnDisk() {
		signIn(1);
		wifi(true);
		ShowDetailActivity first = detail(1);
		first.findViewById(R.id.microclass_tv).performClick();
		idle();
		ListView sections = (ListView) page(first, 1).findViewById(R.id.media_list);
		sections.performItemClick(null, 1, 0);
		// Two sections of course 1 and then one of course 2 are played. The two records expected
		// afterwards show one record per course, in the order the courses were played.
		sections.performItemClick(null, 2, 0);
		ShowDetailActivity second = detail(2);
		second.findViewById(R.id.microclass_tv).performClick();
		idle();
		((ListView) page(second, 1).findViewById(R.id.media_list)).performItemClick(null, 1, 0);

		Application fresh = new AppApplication();
		// The fresh application is attached to the same base context through Application's hidden
		// attach method and then created. Records it shows can therefore only come from disk, not
		// from the first instance's memory.
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach", ClassParameter.from(Context.class, app().getApplicationContext()));
		fresh.onCreate();
		assertSame(fresh, AppApplication.getApp());
		PlayRecordActivity records = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		MyPlayRecordAdapter rows = (MyPlayRecordAdapter) ((ListView) records.findViewById(R.id.mListView)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals(1, rows.getItem(0).getCourseId());
		assertEquals(2, rows.getItem(1).getCourseId());
	}
}
