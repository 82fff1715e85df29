/*
 * Starts Welcome under ScreenHelper's pass-through shadows, so TabActivity, TabHost and TabSpec
 * run their real code and each tab's activity really starts. The test checks the application
 * object, disk cache and image loader, then moves the main looper 2100 ms ahead so Welcome's
 * delayed start of MainActivity fires. MainActivity is built from that very intent. Each tab
 * button is then clicked, and each click must switch the title, the content view and the current
 * local activity.
 */
package com.belvolia.jrkt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvolia.jrkt.app.AppApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Welcome fades in and opens MainActivity, whose three tabs really start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenHelper.RealTabActivity.class, ScreenHelper.RealTabHost.class,
		ScreenHelper.RealTabSpec.class, ScreenHelper.NoSandbox.class })
public class StartTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void welcomeOpensMainAndTabsSwitch() {
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		assertSame(app, AppApplication.getApp());
		assertTrue(app.getFileCache().getDiskCacheDir().isDirectory());
		assertTrue(ImageLoader.getInstance().isInited());
		// idleFor moves the looper's clock forward instead of sleeping, so the delayed start runs
		// at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.get().isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView title = (TextView) main.findViewById(R.id.custom_title);
		TabHost tabs = main.getTabHost();
		// Today's tab is the one shown first.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(main.getString(R.string.main_todayclass_text), title.getText().toString());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TodayClassActivity);

		// each tab shows its own screen's content: all (list), my (grid), today (grid)
		int[] buttons = { R.id.main_tab_allclass, R.id.main_tab_myclass, R.id.main_tab_todayclass };
		int[] titles = { R.string.main_allclass_text, R.string.main_myclass_text, R.string.main_todayclass_text };
		Class<?>[] screens = { AllClassActivity.class, MyClassActivity.class, TodayClassActivity.class };
		// Clicked in the order all, my, today, so the loop ends on the tab it started from.
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(main.getString(titles[i]), title.getText().toString());
			// Only the all-classes tab holds a list; the other two both hold a grid with the same
			// id.
			assertNotNull(tabs.getCurrentView().findViewById(i == 0 ? R.id.mListView : R.id.grid_today_class));
			assertTrue(screens[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
		}
	}
}
