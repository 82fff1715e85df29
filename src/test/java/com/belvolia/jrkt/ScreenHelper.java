package com.belvolia.jrkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TabHost;

import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.net.JrktServerApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Shared by the screen tests: the real TabHost, polling, signing in, dragging. */
public final class ScreenHelper {

	/** Pass-through shadows: the real TabActivity, TabHost and TabSpec, so each tab's screen starts. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * The app's share listener (ShowDetailActivity.onComplete, empty in the app) seen by the test:
	 * it keeps what the share reported.
	 */
	@Implements(ShowDetailActivity.class)
	public static class ShareSeen extends ShadowActivity {
		public static Platform platform;
		public static HashMap<String, Object> result;

		@Implementation
		public void onComplete(Platform p, int action, HashMap<String, Object> res) {
			platform = p;
			result = res;
		}
	}

	/** MainActivity as Welcome starts it; its tabs really start (with the shadows above). */
	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the tab's radio button and answers the tab's own screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The ids of a course list, in order. */
	public static List<Long> ids(List<CourseEntity> list) {
		List<Long> ids = new ArrayList<Long>();
		for (CourseEntity c : list)
			ids.add(c.getId());
		return ids;
	}

	/** The ids the adapter shows, in order. */
	public static List<Long> ids(Adapter a) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof CourseEntity)
				ids.add(((CourseEntity) o).getId());
		}
		return ids;
	}

	/** The server's click count of a course, read from its detail (which does not count a view). */
	public static long clicks(long courseId) {
		return JrktServerApi.getCourseDetail("" + courseId, "").getClickCount();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Registers a new user on the server and stores it as LoginActivity does. */
	public static UserInfoEntity signInNew(Context c, String grade) {
		String phone = AccountHelper.newPhone();
		UserInfoEntity u = JrktServerApi.register(phone, "pw1234", "u" + phone.substring(7), "1", "海淀区");
		if (grade != null)
			u = JrktServerApi.modifyUserInfo("" + u.getId(), grade, null, null, null, null, null, null);
		store(c, u, phone, "pw1234");
		return u;
	}

	/** The seed user (ID 1, grade 3), stored as LoginActivity does. */
	public static UserInfoEntity signInSeed(Context c) {
		UserInfoEntity u = JrktServerApi.login("13800000000", "123456");
		store(c, u, "13800000000", "123456");
		return u;
	}

	private static void store(Context c, UserInfoEntity u, String phone, String pwd) {
		String id = "" + u.getId();
		DBDataStorage.addAccount(c, id);
		DBDataStorage.setUserData(c, "PhoneNo", u.getPhoneNumber(), id);
		DBDataStorage.setUserData(c, "Nickname", u.getNickName(), id);
		DBDataStorage.setUserData(c, "Grade", u.getGrade(), id);
		DBDataStorage.setUserData(c, "username", phone, id);
		DBDataStorage.setUserData(c, "password", pwd, id);
	}

	/** A finger drag on the view by dy pixels (down when positive), then release. */
	public static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private ScreenHelper() {
	}
}
