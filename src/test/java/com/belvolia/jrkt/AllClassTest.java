package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** All classes tab: grade and subject filters, two sorts, folding header, refresh, more, tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenHelper.RealTabActivity.class, ScreenHelper.RealTabHost.class,
		ScreenHelper.RealTabSpec.class, ScreenHelper.NoSandbox.class })
public class AllClassTest {
	private ListView list;

	@Before
	public void server() {
		Server.start();
	}

	/** Waits until the list shows what the server answers to the same question. */
	private void shows(String cType, String grade, String order, int pages) throws Exception {
		List<Long> want = new java.util.ArrayList<Long>();
		for (int p = 1; p <= pages; p++)
			want.addAll(ids(JrktServerApi.getCourseList(cType, grade, "", order, 10, p).getCourseList()));
		waitFor(() -> want.equals(ids(list.getAdapter())));
	}

	@Test
	public void filtersSortsFoldsPagesAndOpens() throws Exception {
		AllClassActivity all = tab(startMain(), R.id.main_tab_allclass);
		list = (ListView) all.findViewById(R.id.mListView);
		// the screen marks "all" in both filters 200 ms after it starts, before a user can tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		shows("", "", "OrderNum", 1);

		GridView grades = (GridView) all.findViewById(R.id.grade_grid);
		GridView subjects = (GridView) all.findViewById(R.id.course_grid);
		CountDownLatch gate = StepsHelper.holdAsyncTasks();
		grades.performItemClick(grades.getChildAt(3), 3, 3);
		StepsHelper.footer(list).performClick(); // on the emptied list: nothing to load, the footer is stopped
		StepsHelper.finishAsyncTasks(gate);
		shows("", "3", "OrderNum", 1);
		// a filter changed while a refresh loads lists the new filter's courses only
		gate = StepsHelper.holdAsyncTasks();
		StepsHelper.pullDown((XListView) list);
		subjects.performItemClick(subjects.getChildAt(2), 2, 2);
		StepsHelper.finishAsyncTasks(gate);
		shows("1002", "3", "OrderNum", 1);
		grades.performItemClick(grades.getChildAt(0), 0, 0);
		shows("1002", "", "OrderNum", 1);
		all.findViewById(R.id.sort_newest).performClick();
		shows("1002", "", "CreateDate_desc", 1);
		all.findViewById(R.id.sort_browse).performClick();
		shows("1002", "", "ClickCount_desc", 1);
		all.findViewById(R.id.sort_browse).performClick();
		shows("1002", "", "OrderNum", 1);
		all.findViewById(R.id.sort_browse).performClick();
		subjects.performItemClick(subjects.getChildAt(0), 0, 0);
		shows("", "", "ClickCount_desc", 1);

		View fold = all.findViewById(R.id.btn_toggleQueryWrap);
		fold.performClick();
		assertEquals(View.GONE, all.findViewById(R.id.header_top).getVisibility());
		fold.performClick();
		assertEquals(View.VISIBLE, all.findViewById(R.id.header_top).getVisibility());

		// load more: tap the footer (the list's last row)
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		ViewGroup footer = (ViewGroup) rows.getView(rows.getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		shows("", "", "ClickCount_desc", 2);

		// refresh: pull the header (row 0) down
		TextView header = (TextView) ((ViewGroup) rows.getView(0, null, list)).getChildAt(0);
		drag(list, 400);
		assertEquals("正在刷新...", header.getText().toString());
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));

		// row 0 is the header: row 2 is the second course
		long id = ids(list.getAdapter()).get(1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = nextStarted();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + id, detail.getStringExtra("courseId"));
	}
}
