/*
 * Robolectric tests of writing a course comment, of the comments tab on the course detail screen,
 * and of the "my" lists that depend on an account. Each test runs after Server.start, drives
 * screens by clicks, and checks the result both on screen and through JrktServerApi queries. write
 * builds a WriteCommentActivity for a course id. commentsTab opens a detail screen's comments page
 * and waits for its first load. rows unwraps the XListView's adapter, so indexes count comments
 * only. The latch from holdAsyncTasks lets a list be laid out between a page's arrival and its
 * display.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.belvolia.jrkt.adapter.MyCommentAdapter;
import com.belvolia.jrkt.bean.CommentCourseList;
import com.belvolia.jrkt.bean.CourseCommentEntity;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	@Before
	public void server() {
		Server.start();
	}

	/**
	 * Keeps the server's list order, so a comparison with List.of also checks that the newest
	 * comment comes first.
	 */
	private static List<String> texts(CommentCourseList list) {
		List<String> texts = new ArrayList<String>();
		for (CourseCommentEntity c : list.getCommentList()) {
			texts.add(c.getComment());
		}
		return texts;
	}

	/**
	 * The id travels as a string extra under "courseId"; for example, 4 becomes "4".
	 */
	private static WriteCommentActivity write(long course) {
		Intent intent = new Intent(app(), WriteCommentActivity.class).putExtra("courseId", course + "");
		return Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
	}

	/** Opens the course's comments tab and waits for its first load. */
	private static XListView commentsTab(long course) {
		ShowDetailActivity detail = detail(course);
		detail.findViewById(R.id.comment_tv).performClick();
		idle();
		// Page index 3 is the comments tab, the one that comment_tv switched to above.
		View page = page(detail, 3);
		// Returning before the loading view is GONE would hand callers a list with no rows yet.
		waitFor(() -> page.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
		return (XListView) page.findViewById(R.id.mListView);
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter; unwrapping it makes getItem(0) the first
	 * comment rather than a header or footer view.
	 */
	private static MyCommentAdapter rows(XListView list) {
		return (MyCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The count left, public / private, nothing sent when empty, sent with its state, a public one listed on the course. */
	@Test
	public void writeCommentCountsTogglesAndSends() {
		long user = newSignedInUser();
		WriteCommentActivity screen = write(4);
		EditText content = (EditText) screen.findViewById(R.id.content);
		TextView left = (TextView) screen.findViewById(R.id.write_prompt);
		// Three characters leave 400 - 3 = 397; clearing the text restores 400.
		content.setText("二十五");
		assertEquals("397", left.getText().toString());
		content.setText("");
		assertEquals("400", left.getText().toString());
		// An empty submit must neither close the screen nor store anything: the user-scoped query
		// (course 0) still reports 0 comments.
		screen.findViewById(R.id.submit_text).performClick();
		idle();
		assertFalse(screen.isFinishing());
		assertEquals(0, JrktServerApi.GetCourseCommentList(user, 0, "", "", 10, 1).getTotalSize());

		// Toggling marks the comment private, and the check shows note_send_open_uncheck.
		screen.findViewById(R.id.note_check_layout).performClick();
		assertEquals(R.drawable.note_send_open_uncheck,
				shadowOf(screen.findViewById(R.id.note_check).getBackground()).getCreatedFromResId());
		content.setText("只给自己看");
		screen.findViewById(R.id.submit_text).performClick();
		waitFor(screen::isFinishing);

		WriteCommentActivity second = write(4);
		((EditText) second.findViewById(R.id.content)).setText("大家好" + user);
		second.findViewById(R.id.submit_text).performClick();
		waitFor(second::isFinishing);

		// The user's own list holds both comments, newest first. The course-wide query (user 0,
		// page of 100) below must show only the public one.
		assertEquals(List.of("大家好" + user, "只给自己看"), texts(JrktServerApi.GetCourseCommentList(user, 0, "", "", 10, 1)));
		List<String> course = texts(JrktServerApi.GetCourseCommentList(0, 4, "", "", 100, 1));
		assertTrue(course.contains("大家好" + user));
		assertFalse(course.contains("只给自己看"));
		assertEquals("大家好" + user, rows(commentsTab(4)).getItem(0).getComment());
	}

	/** The comments tab lists the course's public comments 10 a page, loads more and refreshes. */
	@Test
	public void courseCommentsTabPagesAndRefreshes() {
		long user = newSignedInUser();
		// The last argument "1" marks the 11 comments public; "0" below adds one private comment
		// that the tab must not list.
		for (int i = 1; i <= 11; i++) {
			JrktServerApi.SubmitCouseComment(user + "", "5", "第" + i + "条", "1");
		}
		JrktServerApi.SubmitCouseComment(user + "", "5", "私下说", "0");
		// Reading the total from the server keeps the paging checks right if course 5 already has
		// public comments besides these 11.
		int total = JrktServerApi.GetCourseCommentList(0, 5, "", "", 10, 1).getTotalSize();
		XListView list = commentsTab(5);
		assertEquals(10, rows(list).getCount());
		// Newest first, so the last comment sent fills row 0 of the first page of 10.
		assertEquals("第11条", rows(list).getItem(0).getComment());
		footer(list).performClick();
		// The second page makes min(total, 20) rows, and the footer stays only if more remain.
		// With total 11, that gives 11 rows and a GONE footer.
		waitFor(() -> rows(list).getCount() == Math.min(total, 20) && footer(list).getVisibility() == (total > 20 ? View.VISIBLE : View.GONE));
		// This test's 11 comments are the newest, so they occupy rows 0 to 10 and the first one
		// sent lands at row 10.
		assertEquals("第1条", rows(list).getItem(10).getComment());

		JrktServerApi.SubmitCouseComment(user + "", "5", "刚发的", "1");
		pullDown(list);
		waitFor(() -> "刚发的".equals(rows(list).getItem(0).getComment()));
		// A refresh that fails offline must leave the rows already shown in place.
		pullDownOffline(list);
		assertEquals("刚发的", rows(list).getItem(0).getComment());
	}

	/** Without an account the three "my" lists stay empty and ask nothing, and a comment is not sent. */
	@Test
	public void noAccountListsStayEmptyAndNothingIsSent() {
		for (Class<? extends BaseActivity> type : List.of(MyAttentionActivity.class, MyCommentActivity.class, MyMessageActivity.class)) {
			BaseActivity screen = Robolectric.buildActivity(type).setup().get();
			idle();
			XListView list = (XListView) screen.findViewById(R.id.mListView);
			// The adapter counts a header and a footer, so subtracting 2 leaves the comment rows,
			// which must be 0. The loading view staying VISIBLE shows no load finished.
			assertEquals(0, list.getAdapter().getCount() - 2);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_loading).getVisibility());
		}
		// The count is taken before and after, so only the missing account can explain an
		// unchanged total.
		int before = JrktServerApi.GetCourseCommentList(0, 6, "", "", 10, 1).getTotalSize();
		WriteCommentActivity screen = write(6);
		((EditText) screen.findViewById(R.id.content)).setText("没有登录");
		screen.findViewById(R.id.submit_text).performClick();
		idle();
		assertFalse(screen.isFinishing());
		assertEquals(before, JrktServerApi.GetCourseCommentList(0, 6, "", "", 10, 1).getTotalSize());
	}

	/**
	 * The favourites, my comments, messages and comments tab lists are laid out (here at a new height)
	 * after a page came from the server but before it is shown: the rows the list holds must not change
	 * under it.
	 */
	@Test
	public void listsStayConsistentWhileAPageLoads() {
		signIn(1);
		for (Class<? extends BaseActivity> type : List.of(MyAttentionActivity.class, MyCommentActivity.class, MyMessageActivity.class)) {
			// The latch is taken before the screen is built, so the screen's first load is held
			// until layOutWhileLoading releases it.
			CountDownLatch gate = holdAsyncTasks();
			BaseActivity screen = Robolectric.buildActivity(type).setup().get();
			layOutWhileLoading((XListView) screen.findViewById(R.id.mListView), gate);
		}
		ShowDetailActivity detail = detail(1);
		CountDownLatch gate = holdAsyncTasks();
		detail.findViewById(R.id.comment_tv).performClick();
		idle();
		layOutWhileLoading((XListView) page(detail, 3).findViewById(R.id.mListView), gate);
	}

	/**
	 * Notes the row count, releases the held load, then lays the list out again one pixel shorter,
	 * so a layout pass runs at a new height before the page is shown. After idling, the list must
	 * hold more rows than before; a lost page would leave the count unchanged.
	 */
	private static void layOutWhileLoading(XListView list, CountDownLatch gate) {
		int rows = list.getAdapter().getCount();
		finishAsyncTasks(gate);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		idle();
		assertTrue(list.getAdapter().getCount() > rows);
	}
}
