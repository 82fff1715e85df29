/*
 * Two kinds of test run here, each against a server started before it. The first puts the video
 * fragment in a detail activity with course id "1" and feeds it a served media URL. It then
 * checks, in order, playing and pausing, tap-toggled controls that hide on their own, the
 * full-screen switch, locking, and the return to a 16:9 window. Last, it checks that the shown
 * time follows the main looper's clock. The other two tests check that the play-time counter only
 * counts while its supplier reports playing, and that asking for a counter while one runs returns
 * that same counter.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.video.VideoPlayFragment;
import com.belvolia.jrkt.video.VideoPlayTimeCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** VideoPlayFragment in ShowDetailActivity, and VideoPlayTimeCount. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void fragmentPlaysPausesAndSwitchesLayout() throws Exception {
		ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent().putExtra("courseId", "1")).setup().get();
		VideoPlayFragment player = new VideoPlayFragment();
		detail.getSupportFragmentManager().beginTransaction().add(R.id.player_layout, player).commit();
		// Runs the add at once, so the fragment's view exists for getView on the next line.
		detail.getSupportFragmentManager().executePendingTransactions();
		View view = player.getView();
		View thumb = view.findViewById(R.id.videothumb), controls = view.findViewById(R.id.bottom_layout);

		CourseMediaEntity section = new CourseMediaEntity();
		section.setMediaUrl(AppConfig.SERVER + "upload/medias/video/m101.mp4");
		player.setCourseMedia(section);
		waitFor(() -> thumb.getVisibility() == View.GONE); // prepared
		assertFalse(player.isPlaying());
		player.startPlayer();
		assertTrue(player.isPlaying());
		player.stopPlayer();
		assertFalse(player.isPlaying());

		View videoLayout = view.findViewById(R.id.video_layout);
		assertEquals(View.VISIBLE, controls.getVisibility());
		videoLayout.performClick();
		assertEquals(View.INVISIBLE, controls.getVisibility());
		videoLayout.performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// After the second tap shows the controls, six seconds of main-looper time must hide them
		// again without a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.INVISIBLE, controls.getVisibility());

		// Read before going full screen, since the full-screen video must take the height read
		// here and the window layout must use this width.
		int width = detail.getWindowManager().getDefaultDisplay().getWidth();
		int height = detail.getWindowManager().getDefaultDisplay().getHeight();
		view.findViewById(R.id.full_screen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.getIsFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		assertTrue((detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(height, view.findViewById(R.id.videoview).getLayoutParams().height);
		assertEquals(height, videoLayout.getLayoutParams().height);
		view.findViewById(R.id.lock).performClick(); // locked: a touch on the video shows no controls
		// A single ACTION_DOWN at (0, 0) with times 0 stands for a tap on the video.
		view.findViewById(R.id.videoview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.INVISIBLE, controls.getVisibility());

		player.setVideoFullOrWindow(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		assertEquals(0, detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window layout is 16:9 with integer division, so a 320-pixel-wide display gives a
		// height of 180.
		assertEquals(width * 9 / 16, videoLayout.getLayoutParams().height);
		assertEquals(width, view.findViewById(R.id.videoview).getLayoutParams().width);

		player.startPlayer(); // the shown time keeps up with the play: 35.5 s in, it reads 00:35
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35500));
		// The total reads 01:00, and 35.5 s shows as 00:35, so seconds are cut down, not rounded.
		assertEquals("00:35/01:00", ((TextView) view.findViewById(R.id.mediacontroller_time_current)).getText().toString());
	}

	@Test
	public void timeCountOnlyWhilePlaying() throws Exception {
		// A one-element array lets the lambda read a flag the test flips, since lambda captures
		// must be effectively final.
		boolean[] playing = { false };
		VideoPlayTimeCount count = VideoPlayTimeCount.newInstance(() -> playing[0]);
		count.startCount();
		try {
			Thread.sleep(1200);
			// With the supplier false for 1.2 s, nothing has been counted.
			assertEquals(0, count.getCount());
			playing[0] = true;
			waitFor(() -> count.getCount() >= 1);
			playing[0] = false;
			int counted = count.getCount();
			Thread.sleep(1200);
			// A further 1.2 s with playing false leaves the count where it was.
			assertEquals(counted, count.getCount());
		} finally {
			// Stopped in finally so the counter does not keep running after a failed assertion.
			count.stopCount();
		}
	}

	@Test
	public void timeCountResumedOnOneThread() throws Exception {
		VideoPlayTimeCount count = VideoPlayTimeCount.newInstance(() -> true);
		count.startCount();
		try {
			// asked again while counting (a resumed play): the same counter, no second thread adding to it
			VideoPlayTimeCount again = VideoPlayTimeCount.newInstance(() -> true);
			assertSame(count, again);
			// Starting the same counter again must not stop it; the wait below needs the count to
			// keep rising to at least 2.
			again.startCount();
			waitFor(() -> count.getCount() >= 2);
		} finally {
			count.stopCount();
		}
	}
}
