/*
 * A single Robolectric test walks through today's-class grid against a server started before each
 * test. Offline, the grid stays empty. Online, the grid must match the server's first page sorted
 * by descending click count. A pull-down refresh must keep those ten items, and a pull-up from the
 * last row must append page two. A tap must start the detail screen with the course id and raise
 * that course's click count by one. A rebuilt activity must show the first page while async work
 * is held.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Today's classes tab, sorted by clicks, refresh, next page, tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenHelper.RealTabActivity.class, ScreenHelper.RealTabHost.class,
		ScreenHelper.RealTabSpec.class, ScreenHelper.NoSandbox.class })
public class TodayClassTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void pagesRefreshAndOpenCourse() throws Exception {
		// With no network the grid stays empty, and a pull-up on it ends at once.
		StepsHelper.offline(() -> {
			TodayClassActivity empty = Robolectric.buildActivity(TodayClassActivity.class).setup().get();
			PullToRefreshGridView p = (PullToRefreshGridView) empty.findViewById(R.id.grid_today_class);
			// A latch made with count zero is already released, so no task is held back here.
			StepsHelper.finishAsyncTasks(new CountDownLatch(0));
			StepsHelper.idle();
			// A negative drag is the pull-up and a positive one the pull-down; this pull-up is the
			// one that must end at once.
			drag(p, -400);
			waitFor(() -> !p.isRefreshing());
			assertEquals(0, p.getRefreshableView().getAdapter().getCount());
		});
		MainActivity main = startMain();
		TodayClassActivity today = tab(main, R.id.main_tab_todayclass);
		final PullToRefreshGridView ptr = (PullToRefreshGridView) today.findViewById(R.id.grid_today_class);
		final GridView grid = ptr.getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 10);
		// The same query as the tab, with page size 10 and page 1; comparing id lists checks both
		// the items and their order.
		CourseList page1 = JrktServerApi.getCourseList("", "", "", "ClickCount_desc", 10, 1);
		assertEquals(ids(page1.getCourseList()), ids(grid.getAdapter()));

		TextView updated = (TextView) ptr.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
		drag(ptr, 400);
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());
		assertFalse(updated.getText().toString().isEmpty());
		// The refresh replaces the page instead of appending to it, so the count stays 10.
		assertEquals(10, grid.getAdapter().getCount());

		grid.setSelection(9);
		waitFor(() -> grid.getLastVisiblePosition() == 9);
		// Holding async tasks keeps the page-2 load from finishing, so the grid is still
		// refreshing at the next assertion.
		CountDownLatch held = StepsHelper.holdAsyncTasks();
		drag(ptr, -400);
		assertTrue(ptr.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StepsHelper.finishAsyncTasks(held);
		assertEquals(10, grid.getAdapter().getCount()); // page 2 is shown only on the UI thread
		// Page two fills the rest, so a total of 14 ends with 14 items, and positions 10 to 13
		// must equal page two.
		waitFor(() -> grid.getAdapter().getCount() == page1.getTotalSize());
		CourseList page2 = JrktServerApi.getCourseList("", "", "", "ClickCount_desc", 10, 2);
		assertEquals(ids(page2.getCourseList()), ids(grid.getAdapter()).subList(10, page1.getTotalSize()));
		waitFor(() -> !ptr.isRefreshing());

		long id = (Long) ids(grid.getAdapter()).get(3);
		long before = clicks(id);
		// Grid children exist only for visible rows, so the child index is the position minus the
		// first visible position; with row 2 first visible, position 3 is child 1.
		grid.performItemClick(grid.getChildAt(3 - grid.getFirstVisiblePosition()), 3, 3);
		Intent detail = nextStarted();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + id, detail.getStringExtra("courseId"));
		// Polled, because the click count may change after the detail intent is already started.
		waitFor(() -> clicks(id) == before + 1);

		// Reopened: the cached first page shows while the refresh is held back.
		CountDownLatch gate = StepsHelper.holdAsyncTasks();
		TodayClassActivity again = Robolectric.buildActivity(TodayClassActivity.class).setup().get();
		GridView cached = ((PullToRefreshGridView) again.findViewById(R.id.grid_today_class)).getRefreshableView();
		assertEquals(ids(page1.getCourseList()), ids(cached.getAdapter()));
		// Releases the held refresh so its tasks can complete.
		StepsHelper.finishAsyncTasks(gate);
	}
}
