/*
 * Tests the login screen against the test server. Local input errors appear in the error text
 * view. A wrong password brings the server's message as a toast. A correct sign-in starts the main
 * screen, stores the account fields and sends the grade broadcast. The first two clicks stop at
 * local checks: an empty account gives login_error5, and an account with no password gives
 * login_error4.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolia.jrkt.bean.UserInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void loginChecksInputShowsServerErrorStoresAccount() {
		String phone = newPhone();
		// The grade, area and class passed here come back as the stored "Grade", "Area" and
		// "ClassName" values at the end.
		UserInfoEntity user = newUser(phone, "4", "朝阳区", "二小", "四年级一班", "李四");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = login.findViewById(R.id.at_account), password = login.findViewById(R.id.et_password);
		TextView error = login.findViewById(R.id.tv_commonError);
		login.findViewById(R.id.b_login).performClick();
		assertEquals(login.getString(R.string.login_error5), error.getText().toString());
		account.setText(phone);
		login.findViewById(R.id.b_login).performClick();
		assertEquals(login.getString(R.string.login_error4), error.getText().toString());
		// Idling the main looper lets any posted work run first, so the missing toast and missing
		// intent show that no request or navigation followed the local errors.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(next(login));

		password.setText("wrong");
		login.findViewById(R.id.b_login).performClick();
		// The server's reply arrives on another thread, so the test waits for its toast instead of
		// reading it at once.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login leaves no account saved.
		assertNull(account());

		password.setText(PWD);
		login.findViewById(R.id.b_login).performClick();
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = next(login)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertEquals("/UserInfo/Login.action", Server.target("/UserInfo/Login.action")); // password in the body
		// The saved account is the user's id as text, not the phone.
		assertEquals(user.getId() + "", account());
		assertEquals(phone, stored("username"));
		assertEquals(PWD, stored("password"));
		assertEquals(user.getNickName(), stored("Nickname"));
		assertEquals("4", stored("Grade"));
		assertEquals("朝阳区", stored("Area"));
		assertEquals("四年级一班", stored("ClassName"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the grade change, which screens listening for
		// "modify_userinfo_grade" act on.
		assertEquals("modify_userinfo_grade", sent.get(sent.size() - 1).getAction());
	}
}
