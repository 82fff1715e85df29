package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Shared steps of the account tests: login, register, find password, profile, portrait, settings. */
final class AccountHelper {
	static final String PWD = "pw9999";

	/** A phone number no other test registered. */
	static String newPhone() {
		return String.format("159%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** A new user on the server with the given profile fields (grade, area, school, class, name). */
	static UserInfoEntity newUser(String phone, String... profile) {
		UserInfoEntity u = JrktServerApi.register(phone, PWD, "昵称" + phone.substring(7), "1", "海淀区");
		if (profile.length == 5) {
			u = JrktServerApi.modifyUserInfo(u.getId() + "", profile[0], profile[1], profile[2], profile[3], profile[4], "", "");
		}
		return u;
	}

	/** Signs in through the real login screen; returns the screen it opened. */
	static Intent login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.at_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.b_login).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	static String account() {
		String[] accounts = DBDataStorage.getAccounts(RuntimeEnvironment.getApplication());
		return accounts == null ? null : accounts[0];
	}

	static String stored(String key) {
		return DBDataStorage.getUserData(RuntimeEnvironment.getApplication(), key, account());
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private AccountHelper() {
	}
}
