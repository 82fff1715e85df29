/*
 * Walks the three-screen registration against the test server, then opens the service terms.
 * Screen one checks the phone format, and with no network it stays put. Online it asks the server
 * for a code and opens screen two with the phone. Screen two keeps resend disabled for about a
 * minute, rejects a wrong code with the server's message, and opens screen three on the right one.
 * Screen three checks nickname, then password, then the match. It registers the user with the
 * chosen type and area, stores the account and opens the main screen; a second submit gets the
 * server's duplicate message.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.net.JrktServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Register in three steps, and the service terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Before
	public void server() {
		Server.start();
	}

	/**
	 * Waits until the activity starts another one, checks which class was started and returns that
	 * intent for building the next screen.
	 */
	private static Intent started(Activity a, Class<?> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = next(a)) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/**
	 * Checks that the latest toast is the given string resource of the activity.
	 */
	private static void toast(Activity a, int id) {
		assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerInThreeSteps() {
		String phone = newPhone();
		RegisterPhoneOneStepActivity one = Robolectric.buildActivity(RegisterPhoneOneStepActivity.class).setup().get();
		EditText phoneText = one.findViewById(R.id.phone_etext);
		// A five-digit number fails the phone check.
		phoneText.setText("12345");
		one.findViewById(R.id.regist_btn).performClick();
		toast(one, R.string.error_wrong_phone);
		phoneText.setText(phone);
		// with no network no code is sent: the screen stays
		offline(() -> {
			// The held tasks are released while still offline, so the code request runs and fails
			// with no network before the connection returns.
			CountDownLatch gate = holdAsyncTasks();
			one.findViewById(R.id.regist_btn).performClick();
			finishAsyncTasks(gate);
		});
		// Idling lets the failed request's callbacks finish before checking that no screen was
		// started.
		idle();
		assertNull(next(one));
		one.findViewById(R.id.regist_btn).performClick();
		Intent toTwo = started(one, RegisterPhoneTwoStepActivity.class);
		String code = Server.code(phone);
		assertNotNull(code);

		RegisterPhoneTwoStepActivity two = Robolectric.buildActivity(RegisterPhoneTwoStepActivity.class, toTwo).setup().get();
		assertFalse(two.findViewById(R.id.resend_btn).isEnabled());
		// Moving the main looper's clock past 61 seconds ends the countdown that keeps resend
		// disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(two.findViewById(R.id.resend_btn).isEnabled());
		EditText codeText = two.findViewById(R.id.verify_code_etext);
		// Picks a code certain to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		codeText.setText(code.equals("000000") ? "111111" : "000000");
		two.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(two));
		codeText.setText(code);
		two.findViewById(R.id.commit_btn).performClick();
		Intent toThree = started(two, RegisterPhoneThreeStepActivity.class);

		RegisterPhoneThreeStepActivity three = Robolectric.buildActivity(RegisterPhoneThreeStepActivity.class, toThree).setup().get();
		EditText nick = three.findViewById(R.id.et_set_username), pw1 = three.findViewById(R.id.et_set_pwd_newpwd),
				pw2 = three.findViewById(R.id.et_set_pwd_newpwd_confirm);
		// The checks run in order, one toast each: empty nickname, then a missing password, then
		// passwords that don't match.
		three.findViewById(R.id.commit_btn).performClick();
		toast(three, R.string.error_wrong_nickname);
		nick.setText("新同学");
		three.findViewById(R.id.commit_btn).performClick();
		toast(three, R.string.error_wrong_password);
		pw1.setText(PWD);
		pw2.setText(PWD + "x");
		three.findViewById(R.id.commit_btn).performClick();
		toast(three, R.string.error_wrong_password_match);
		pw2.setText(PWD);
		((Spinner) three.findViewById(R.id.user_type)).setSelection(2);
		((Spinner) three.findViewById(R.id.area)).setSelection(2);
		// Lets the spinners' selections reach their listeners before submitting.
		shadowOf(Looper.getMainLooper()).idle();
		three.findViewById(R.id.commit_btn).performClick();
		started(three, MainActivity.class);
		assertEquals("/UserInfo/AccountRegister.action", Server.target("/UserInfo/AccountRegister.action")); // password in the body

		UserInfoEntity user = JrktServerApi.login(phone, PWD);
		assertEquals("新同学", user.getNickName());
		// User type position 2 is saved as "3" and area position 2 as "朝阳区", as the server reports
		// them back.
		assertEquals("3", user.getUserType());
		assertEquals("朝阳区", user.getArea());
		assertEquals(user.getId() + "", account());
		assertEquals(phone, stored("username"));
		// The phone and the plain password are saved locally after registering.
		assertEquals(PWD, stored("password"));

		// the same phone again: the server's message
		three.findViewById(R.id.commit_btn).performClick();
		// The same phone registered again is refused by the server, and its message is shown as a
		// toast.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		three.findViewById(R.id.service_protocol).performClick();
		// The terms link starts ServiceProtocalActivity, and the screen is then built from that
		// intent to check that it opens.
		Intent terms = started(three, ServiceProtocalActivity.class);
		Robolectric.buildActivity(ServiceProtocalActivity.class, terms).setup();
	}
}
