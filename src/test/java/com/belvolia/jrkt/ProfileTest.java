/*
 * Tests the profile screen against the test server. It shows the fields the user was created with,
 * and each row opens ModifyUserInfoActivity with its own infoType. A school edit saves only that
 * field. A grade edit saves the grade and sends exactly one "modify_userinfo_grade" broadcast.
 * Logout clears the saved account and closes the screen. After each edit the profile is paused and
 * resumed, and the test expects it to show the new value.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.net.JrktServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The profile, its edits, the grade broadcast and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Before
	public void server() {
		Server.start();
	}

	/**
	 * Reads the text of a TextView on the profile by id.
	 */
	private static String text(UserInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row, checks the editor it opens, and starts that editor. */
	private static ModifyUserInfoActivity edit(UserInfoActivity info, int row, int infoType) {
		// next returns the intent the tap started, and edit checks that intent before building the
		// editor from it.
		info.findViewById(row).performClick();
		Intent intent = next(info);
		assertEquals(ModifyUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The default -1 makes a missing extra fail. The row types used here are: name 0, area 1,
		// school 2, grade 3, class 4.
		assertEquals(infoType, intent.getIntExtra("infoType", -1));
		return Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
	}

	@Test
	public void profileShowsEditsBroadcastsAndLogsOut() {
		String phone = newPhone();
		newUser(phone, "3", "西城区", "实验二小", "三年级一班", "张三");
		login(phone, PWD);
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = controller.get();
		assertEquals("张三", text(info, R.id.username));
		assertEquals("西城区", text(info, R.id.school_area_text));
		assertEquals("实验二小", text(info, R.id.school_text));
		assertEquals("三年级", text(info, R.id.grade_text));
		assertEquals("三年级一班", text(info, R.id.class_text));
		edit(info, R.id.usename_layout, 0);
		edit(info, R.id.shcool_area_layout, 1);
		edit(info, R.id.class_layout, 4);

		ModifyUserInfoActivity school = edit(info, R.id.shcool_layout, 2);
		school.findViewById(R.id.ok_btn).performClick();
		// An empty school is rejected locally with the error_wrong_empty toast before anything is
		// sent.
		assertEquals(school.getString(R.string.error_wrong_empty), ShadowToast.getTextOfLatestToast());
		((EditText) school.findViewById(R.id.edit_text)).setText("育才学校");
		school.findViewById(R.id.ok_btn).performClick();
		waitFor(school::isFinishing);
		UserInfoEntity onServer = JrktServerApi.login(phone, PWD);
		assertEquals("育才学校", onServer.getSchoolName());
		// Grade and area keep their earlier values, which shows the update carried only the
		// school.
		assertEquals("3", onServer.getGrade()); // only the edited field is sent
		assertEquals("西城区", onServer.getArea());
		// Pausing and resuming makes the profile reread its fields; without it the old school
		// would still be shown.
		controller.pause().resume();
		assertEquals("育才学校", text(info, R.id.school_text));

		// Broadcast count taken before the grade edit, so exactly one new broadcast can be
		// counted.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		ModifyUserInfoActivity grade = edit(info, R.id.grade_layout, 3);
		((Spinner) grade.findViewById(R.id.Spinner_grade)).setSelection(4);
		// Lets the spinner's selection of position 4 reach its listener before OK, so grade "5" is
		// what is saved.
		shadowOf(Looper.getMainLooper()).idle();
		grade.findViewById(R.id.ok_btn).performClick();
		waitFor(grade::isFinishing);
		assertEquals("5", JrktServerApi.login(phone, PWD).getGrade());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(before + 1, sent.size());
		assertEquals("modify_userinfo_grade", sent.get(before).getAction());
		controller.pause().resume();
		// After resuming, grade "5" shows as the label "五年级".
		assertEquals("五年级", text(info, R.id.grade_text));

		info.findViewById(R.id.btn_logout).performClick();
		assertNull(account());
		assertTrue(info.isFinishing());
	}
}
