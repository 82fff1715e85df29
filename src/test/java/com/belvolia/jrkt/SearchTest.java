/*
 * Drives search from the main screen against the course server replacement: the title's right
 * button starts SearchActivity, which is then built from that intent. The test exercises the
 * screen's keyword box, search button and list in turn. Each expected result comes straight from
 * JrktServerApi.getCourseList, called with the same keyword and 10 per page. The test then polls
 * with waitFor until the ids in the list's adapter equal that result. Last, a held AsyncTask queue
 * makes two searches overlap, and a tapped row must start the detail screen for the first course
 * shown.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belvolia.jrkt.bean.CourseList;
import com.belvolia.jrkt.net.JrktServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Search from the main screen: empty keyword, matches with paging, clear, a second keyword, tap. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void server() {
		// Only the first call in the JVM starts the server; later calls get the same one back from
		// the system properties.
		Server.start();
	}

	@Test
	public void keywordListsMatchesAndOpensCourse() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.base_title_right).performClick();
		// nextStarted pops the intent the title button started, so this SearchActivity gets
		// exactly that intent; a second call would give a later intent or null.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_content);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		View go = search.findViewById(R.id.search_btn);

		go.performClick();
		assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
		// With an empty keyword nothing may reach the list, so the test gives any stray request
		// time to land before checking that the list is empty.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ids(list.getAdapter()).isEmpty());

		// Both keywords must match more than one course, and the loop runs the same steps for
		// each.
		for (String word : new String[] { "的", "数" }) {
			box.setText(word);
			// Typing alone makes the clear button's layout visible.
			assertEquals(View.VISIBLE, search.findViewById(R.id.search_delete_layout).getVisibility());
			go.performClick();
			CourseList found = JrktServerApi.getCourseList("", "", word, "", 10, 1);
			List<Long> want = ids(found.getCourseList());
			assertTrue(want.size() > 1);
			// ids(Adapter) skips anything that is not a CourseEntity, so the header and footer
			// rows do not break the comparison.
			waitFor(() -> want.equals(ids(list.getAdapter())));
			if (found.getTotalSize() > 10) {
				// "的" matches 11 courses: the footer's tap brings page 2
				want.addAll(ids(JrktServerApi.getCourseList("", "", word, "", 10, 2).getCourseList()));
				// The load-more footer is the adapter's last row, and its first child takes the
				// tap.
				ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
				footer.getChildAt(0).performClick();
				waitFor(() -> want.equals(ids(list.getAdapter())));
			}
			// every match has arrived, so no further page is offered
			assertEquals(found.getTotalSize(), want.size());
			// The list counts a header and a footer row beside the courses, so 11 courses give a
			// count of 13.
			assertEquals(list.getCount() - 2, want.size());
			// Clearing empties the box and hides its layout as INVISIBLE, not GONE.
			search.findViewById(R.id.search_delete).performClick();
			assertEquals("", box.getText().toString());
			assertEquals(View.INVISIBLE, search.findViewById(R.id.search_delete_layout).getVisibility());
		}

		// a second word searched before the first one's page came lists the second word's matches only
		CountDownLatch gate = StepsHelper.holdAsyncTasks();
		// With the AsyncTask queue held, both searches are made before either one's page can come
		// back.
		box.setText("的");
		go.performClick();
		box.setText("数");
		go.performClick();
		// Once the gate opens, the queued work runs in order, but its results still reach the list
		// through the main looper, hence the polling below.
		StepsHelper.finishAsyncTasks(gate);
		List<Long> want = ids(JrktServerApi.getCourseList("", "", "数", "", 10, 1).getCourseList());
		waitFor(() -> want.equals(ids(list.getAdapter())));

		long first = ids(list.getAdapter()).get(0);
		// Position 1 is the first course, after the header row at 0, so the intent must carry the
		// id at index 0 of the course ids.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = nextStarted();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The course id travels as a string extra.
		assertEquals("" + first, detail.getStringExtra("courseId"));
	}
}
