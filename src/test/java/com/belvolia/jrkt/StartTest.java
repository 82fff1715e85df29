package com.belvolia.jrkt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvolia.jrkt.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void welcomeOpensMain() {
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(main.getString(R.string.main_todayclass_text), ((TextView) main.findViewById(R.id.custom_title)).getText().toString());
	}
}
