/*
 * Opens the side drawer from the main screen's title button and taps each entry, first with no
 * account and then with one. Three parallel arrays pair each entry with the screen it should start
 * and whether it needs an account. Without an account, a gated entry must start LoginActivity
 * instead. After sign-in with a saved portrait, a new MainActivity shows the nickname and a round
 * picture. Once the account is removed, a pause and resume bring back the prompt and the default
 * picture.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.view.CircleImageDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The side menu, without an account and with one. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * ENTRIES, SCREENS and GATED are read by the same index and must keep the same length and
	 * order.
	 */
	private static final int[] ENTRIES = { R.id.playrecord_layout, R.id.myattention_layout, R.id.download_layout,
			R.id.mymessage_layout, R.id.mycomment_layout, R.id.setting_layout, R.id.info_layout };
	private static final Class<?>[] SCREENS = { PlayRecordActivity.class, MyAttentionActivity.class,
			MyCacheActivity.class, MyMessageActivity.class, MyCommentActivity.class, SettingActivity.class,
			UserInfoActivity.class };
	/**
	 * True marks the entries that need an account: attention, messages, comments and user info.
	 */
	private static final boolean[] GATED = { false, true, false, true, true, false, true };

	@Before
	public void server() {
		Server.start();
	}

	/**
	 * Each tap's intent is popped right away, so every check sees only that entry's screen; an
	 * entry that starts nothing leaves null and fails.
	 */
	private static void opens(MainActivity main, boolean signedIn) {
		for (int i = 0; i < ENTRIES.length; i++) {
			main.findViewById(ENTRIES[i]).performClick();
			// Signed out, entry 1 (attention) is gated and gives LoginActivity, while entry 0
			// (play record) still gives PlayRecordActivity.
			Class<?> want = signedIn || !GATED[i] ? SCREENS[i] : LoginActivity.class;
			assertEquals(want.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void loginPromptOrNicknameAndEntries() throws Exception {
		MainActivity main = startMain();
		// The same button opens the drawer here and closes it after the entries are tried.
		main.findViewById(R.id.base_title_imb).performClick();
		assertTrue(main.side_drawer.isMenuShowing());
		TextView name = (TextView) main.findViewById(R.id.login_rightnow);
		assertEquals(main.getString(R.string.login_rightnow), name.getText().toString());
		opens(main, false);
		main.findViewById(R.id.base_title_imb).performClick();
		assertFalse(main.side_drawer.isMenuShowing());

		// signed in, with a cached portrait: a new main screen shows them and logs in again
		UserInfoEntity u = signInNew(main, null);
		String id = "" + u.getId();
		// Any small bitmap will do; a cached portrait must appear wrapped in a
		// CircleImageDrawable.
		FileUtil.savePortrait(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), id);
		ActivityController<MainActivity> signedIn = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity signed = signedIn.get();
		assertEquals(u.getNickName(), ((TextView) signed.findViewById(R.id.login_rightnow)).getText().toString());
		assertTrue(((ImageView) signed.findViewById(R.id.login_pic)).getDrawable() instanceof CircleImageDrawable);
		// The user was registered with area 海淀区, but signInNew stores no area, so this value can
		// only come from the main screen's own new login, which arrives in the background.
		waitFor(() -> "海淀区".equals(DBDataStorage.getUserData(signed, "Area", id)));
		opens(signed, true);

		// signed out: back on the main screen the prompt and the default picture return
		DBDataStorage.removeAccount(signed, id);
		// Pausing and resuming makes the screen read the account state again.
		signedIn.pause().resume();
		assertEquals(main.getString(R.string.login_rightnow), ((TextView) signed.findViewById(R.id.login_rightnow)).getText().toString());
		assertEquals(R.drawable.user_default_login,
				shadowOf(((ImageView) signed.findViewById(R.id.login_pic)).getDrawable()).getCreatedFromResId());
	}
}
