/*
 * Checks the my-classes tab. Its grid shows the course ids the server lists for the user's grade
 * and keeps them after an offline pull-to-refresh. When the grade is changed through the profile
 * editor, the still-open grid reloads the new grade's list. Along the way it checks that a
 * destroyed MyClassActivity leaves the receiver count for "modify_userinfo_grade" as it was. The
 * @Config installs ScreenHelper's shadows for the tab activity, host and spec.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** My classes tab lists the user's grade and reloads when the profile's grade changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenHelper.RealTabActivity.class, ScreenHelper.RealTabHost.class,
		ScreenHelper.RealTabSpec.class, ScreenHelper.NoSandbox.class })
public class MyClassTest {
	@Before
	public void server() {
		Server.start();
	}

	// Asks the server for the first 10 courses of grade g, ordered by ClickCount_desc, and keeps
	// only their ids. The grid must show exactly this list in this order.
	private static List<Long> grade(String g) {
		return ids(JrktServerApi.getCourseList("", g, "", "ClickCount_desc", 10, 1).getCourseList());
	}

	@Test
	public void gradeListReloadsOnGradeChange() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Signs in a new user in grade "3", so the tab first shows the grade-3 list.
		UserInfoEntity u = signInNew(app, "3");
		MyClassActivity my = tab(startMain(), R.id.main_tab_myclass);
		PullToRefreshGridView ptr = (PullToRefreshGridView) my.findViewById(R.id.grid_today_class);
		GridView grid = ptr.getRefreshableView();
		List<Long> grade3 = grade("3");
		waitFor(() -> grade3.equals(ids(grid.getAdapter())));
		// a refresh with no network keeps the grid
		StepsHelper.offline(() -> {
			// Dragging the pull-to-refresh grid by 400 starts a refresh. Waiting until it stops
			// refreshing makes sure the failed request has finished before the grid is compared.
			drag(ptr, 400);
			waitFor(() -> !ptr.isRefreshing());
		});
		assertEquals(grade3, ids(grid.getAdapter()));
		// a closed screen no longer hears the grade change
		Intent change = new Intent("modify_userinfo_grade");
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		// Counts the receivers before building and destroying a second screen; an equal count
		// afterwards shows the destroyed screen took its receiver away.
		int hearing = shadow.getReceiversForIntent(change).size();
		Robolectric.buildActivity(MyClassActivity.class).setup().destroy();
		assertEquals(hearing, shadow.getReceiversForIntent(change).size());

		// the profile's grade row opens the editor; 七年级 is saved on the server
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.grade_layout).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, edit).setup().get();
		((Spinner) modify.findViewById(R.id.Spinner_grade)).setSelection(6);
		// Idling lets the spinner's selection listener run before OK is pressed, so position 6 is
		// the value that is saved: grade "7".
		shadowOf(Looper.getMainLooper()).idle();
		modify.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> modify.isFinishing());
		assertEquals("7", JrktServerApi.login(u.getPhoneNumber(), "pw1234").getGrade());
		// The local copy of the grade is kept per user id and must match the server.
		assertEquals("7", DBDataStorage.getUserData(app, "Grade", "" + u.getId()));
		List<Long> grade7 = grade("7");
		// Makes sure the two grades' lists differ, so the grid's change can be seen.
		assertNotEquals(grade3, grade7);
		// The grid of the tab opened earlier reloads to grade 7 because of the broadcast sent by
		// the editor.
		waitFor(() -> grade7.equals(ids(grid.getAdapter())));
	}
}
