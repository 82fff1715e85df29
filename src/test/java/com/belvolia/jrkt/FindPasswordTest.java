/*
 * Drives the two-screen password recovery against the test server started before each test. Step
 * one rejects a malformed phone with a toast; for a registered phone it starts step two, passing
 * the phone in the "findpwdAccount" extra. Step two is built from that same intent and given the
 * code the server holds for the phone. It rejects new passwords that differ only in case, and on a
 * match it starts the login screen. The server is then checked: the old password PWD no longer
 * signs in and the new one does.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.belvolia.jrkt.net.JrktServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find password in two steps. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
	@Before
	public void server() {
		// Runs before every test so each test talks to a started server.
		Server.start();
	}

	@Test
	public void findPasswordResetsItOnTheServer() {
		String phone = newPhone();
		// The user is created with the shared password PWD, which is what the final checks expect
		// to stop working after the reset.
		newUser(phone);
		FindPassWordOneStepActivity one = Robolectric.buildActivity(FindPassWordOneStepActivity.class).setup().get();
		EditText account = one.findViewById(R.id.et_findpwd_account);
		account.setText("2345678901");
		one.findViewById(R.id.btn_findpwd_next).performClick();
		// The toast is read straight after the click with no waiting, so the phone-format check
		// runs on the click itself.
		assertEquals(one.getString(R.string.error_wrong_phone), ShadowToast.getTextOfLatestToast());
		account.setText(phone);
		one.findViewById(R.id.btn_findpwd_next).performClick();
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] toTwo = new Intent[1];
		waitFor(() -> (toTwo[0] = next(one)) != null);
		assertEquals(FindPassWordTwoStepActivity.class.getName(), toTwo[0].getComponent().getClassName());
		assertEquals(phone, toTwo[0].getStringExtra("findpwdAccount"));

		// Building step two from the captured intent carries the phone extra over, just as a real
		// navigation would.
		FindPassWordTwoStepActivity two = Robolectric.buildActivity(FindPassWordTwoStepActivity.class, toTwo[0]).setup().get();
		EditText code = two.findViewById(R.id.et_findpwd_confirm_verify_code),
				pw1 = two.findViewById(R.id.et_findpwd_confirm_new_password),
				pw2 = two.findViewById(R.id.et_findpwd_confirm_new_password_again);
		// The code the server issued for this phone, so only the password check decides the next
		// click.
		code.setText(Server.code(phone));
		pw1.setText("Neu999");
		pw2.setText("neu999"); // differs only in case: still a mismatch
		two.findViewById(R.id.btn_findpwd_submit).performClick();
		assertEquals(two.getString(R.string.error_wrong_password_match), ShadowToast.getTextOfLatestToast());
		pw2.setText("Neu999");
		two.findViewById(R.id.btn_findpwd_submit).performClick();
		Intent[] toLogin = new Intent[1];
		waitFor(() -> (toLogin[0] = next(two)) != null);
		assertEquals(LoginActivity.class.getName(), toLogin[0].getComponent().getClassName());
		assertEquals("/UserInfo/RetrievePassword.action", Server.target("/UserInfo/RetrievePassword.action")); // password in the body
		// A rejected login comes back as null, so this shows the old password was replaced rather
		// than a second one added.
		assertNull(JrktServerApi.login(phone, PWD));
		assertNotNull(JrktServerApi.login(phone, "Neu999"));
	}
}
