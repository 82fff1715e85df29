/*
 * Robolectric tests of ShowDetailActivity with and without an account. Each test first calls open,
 * which builds the screen and stores both the activity and its controller in fields; page, tap and
 * the tests read these fields afterwards. page finds a tab's fragment by the tag that
 * FragmentPagerAdapter gives it. The @Config instruments ShowDetailActivity and installs
 * ScreenHelper.ShareSeen, whose static fields record what a share passed on. Expected values come
 * from JrktServerApi and are compared with the tabs, the started intents, the favourite icon and
 * the video view.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.ScreenHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseAttentionEntity;
import com.belvolia.jrkt.bean.CourseCommentEntity;
import com.belvolia.jrkt.bean.CourseDetailEntity;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.bean.PlayRecordEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.video.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The course detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belvolia.jrkt.ShowDetailActivity", shadows = ScreenHelper.ShareSeen.class)
public class CourseDetailTest {
	/**
	 * Both fields are set by open. The controller is kept so a test can destroy the screen.
	 */
	private ShowDetailActivity detail;
	private ActivityController<ShowDetailActivity> screen;

	@Before
	public void server() {
		Server.start();
	}

	/**
	 * The cover URL comes from the course detail fetched with an empty user id, and goes in as the
	 * "coverurl" extra.
	 */
	private ShowDetailActivity open(String courseId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class);
		i.putExtra("courseId", courseId);
		i.putExtra("coverurl", JrktServerApi.getCourseDetail(courseId, "").getCoverUrl());
		return detail = (screen = Robolectric.buildActivity(ShowDetailActivity.class, i)).setup().get();
	}

	private View page(int n) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; for
		// example, position 3 is the comments tab.
		Fragment f = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + n);
		return f.getView();
	}

	/**
	 * Casts every item to CourseMediaEntity, so the adapter must hold media entities only, in the
	 * order they are shown.
	 */
	private static List<String> titles(Adapter a) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			t.add(((CourseMediaEntity) a.getItem(i)).getTitle());
		return t;
	}

	private static List<String> titles(CourseMediaGroupList g) {
		List<String> t = new ArrayList<String>();
		for (CourseMediaEntity m : g.getMediaList())
			t.add(m.getTitle());
		return t;
	}

	/**
	 * Rows that are not CourseCommentEntity are skipped, leaving only comment ids in adapter
	 * order.
	 */
	private static List<Long> commentIds(Adapter a) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof CourseCommentEntity)
				ids.add(((CourseCommentEntity) a.getItem(i)).getId());
		return ids;
	}

	/**
	 * Reads only the first page of up to 100 favourites.
	 */
	private static List<Long> favourites(long userId) {
		List<Long> ids = new ArrayList<Long>();
		for (CourseAttentionEntity a : JrktServerApi.GetAttentionList(userId, 100, 1).getAttentionList())
			ids.add(a.getCourseId());
		return ids;
	}

	/**
	 * Robolectric's getNextStartedActivity consumes the intent, so each tap sees only what its own
	 * click started.
	 */
	private Intent tap(int id) {
		detail.findViewById(id).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void withoutAccountTabsAndActionsOpenLogin() throws Exception {
		open("1");
		int[] gated = { R.id.microclass_tv, R.id.animation_tv, R.id.comment_tv, R.id.action_comment, R.id.action_message };
		// Each of these tabs and actions must start LoginActivity when no one is signed in, and
		// the pager must stay on tab 0.
		for (int id : gated)
			assertEquals(LoginActivity.class.getName(), tap(id).getComponent().getClassName());
		assertEquals(0, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
		// it hears network changes while open, and leaves no receiver once closed
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// A receiver for CONNECTIVITY_ACTION must exist while the screen is open and be gone after
		// destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
	}

	@Test
	public void favouriteCourseOpensWithFilledIcon() throws Exception {
		signInSeed(RuntimeEnvironment.getApplication());
		// Opens the first favourite of user 1, so the icon must turn to toolbar_fav_fill once the
		// state is loaded. The loop first waits for a background to exist.
		open(String.valueOf(JrktServerApi.GetAttentionList(1, 1, 1).getAttentionList().get(0).getCourseId()));
		View fav = detail.findViewById(R.id.action_message);
		waitFor(() -> fav.getBackground() != null
				&& shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.toolbar_fav_fill);
	}

	@Test
	public void detailWithAccount() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserInfoEntity u = signInNew(app, null);
		String uid = "" + u.getId();
		// The expected detail is fetched with the new user's id, the same user the screen is
		// signed in as.
		CourseDetailEntity server = JrktServerApi.getCourseDetail("1", uid);
		open("1");

		ImageView cover = (ImageView) detail.findViewById(R.id.cover_img);
		waitFor(() -> cover.getDrawable() != null);
		// key points, then the two section lists and the comments, each in its tab
		WebView web = (WebView) page(0).findViewById(R.id.main_point_web);
		// The key points arrive asynchronously, so the wait must end before the HTML is compared
		// with the server's content.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(server.getContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);
		detail.findViewById(R.id.microclass_tv).performClick();
		ListView micro = (ListView) page(1).findViewById(R.id.media_list);
		assertEquals(titles(server.getMicroClassList()), titles(micro.getAdapter()));
		// The download action sends the list of the tab now shown: micro-classes here, animations
		// after animation_tv below.
		Intent pick = tap(R.id.action_download);
		assertEquals(SelectDownLoadActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(titles(server.getMicroClassList()), titles((CourseMediaGroupList) pick.getSerializableExtra("medialist")));
		detail.findViewById(R.id.animation_tv).performClick();
		ListView anim = (ListView) page(2).findViewById(R.id.media_list);
		assertEquals(titles(server.getAnimatinList()), titles(anim.getAdapter()));
		pick = tap(R.id.action_download);
		assertEquals(titles(server.getAnimatinList()), titles((CourseMediaGroupList) pick.getSerializableExtra("medialist")));
		detail.findViewById(R.id.comment_tv).performClick();
		// Ids come from the first page of 10 of this user's comments on course 1. The wait
		// compares them in order with the comment rows of the tab.
		List<Long> comments = new ArrayList<Long>();
		for (CourseCommentEntity c : JrktServerApi.GetCourseCommentList(u.getId(), 1, "", "", 10, 1).getCommentList())
			comments.add(c.getId());
		ListView commentList = (ListView) page(3).findViewById(R.id.mListView);
		waitFor(() -> comments.equals(commentIds(commentList.getAdapter())));

		Intent write = tap(R.id.action_comment);
		assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("1", write.getStringExtra("courseId"));

		// favourite on, then off, on the server and in the icon
		View fav = detail.findViewById(R.id.action_message);
		// Each click must change the server's favourites and the icon: first to toolbar_fav_fill,
		// then back to toolbar_fav_selector.
		fav.performClick();
		waitFor(() -> favourites(u.getId()).contains(1L));
		waitFor(() -> shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.toolbar_fav_fill);
		fav.performClick();
		waitFor(() -> !favourites(u.getId()).contains(1L));
		waitFor(() -> shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.toolbar_fav_selector);

		// share: the pick goes through the app's customise callback to its listener
		ShareSeen.platform = null;
		detail.findViewById(R.id.action_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Wechat", ShareSeen.platform.getName());
		// The shared link is AppConfig.SERVER + "mob/course.html?cid=1" for course 1.
		assertEquals(AppConfig.SERVER + "mob/course.html?cid=1", ShareSeen.result.get("url"));
		detail.findViewById(R.id.action_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The title is the app name, a dash and the course name, and imagePath must name an
		// existing file.
		assertEquals(detail.getString(R.string.app_name) + "-" + server.getCourseName(), ShareSeen.result.get("title"));
		assertTrue(new File((String) ShareSeen.result.get("imagePath")).isFile());

		// Baseline for the toast count. At the end, exactly one new toast must have appeared: the
		// refusal below.
		int toasts = ShadowToast.shownToastCount();
		// play: refused with neither Wi-Fi nor the setting, then loaded and played when Wi-Fi
		// comes; the receiver's pause and play keep the position; played with the setting; the
		// course is recorded once
		AppConfig.getAppConfig().setAutoPlay(app, true);
		detail.findViewById(R.id.microclass_tv).performClick();
		MyVideoView video = (MyVideoView) detail.findViewById(R.id.buffer);
		micro.performItemClick(null, 1, 0);
		// With no Wi-Fi and the no-Wi-Fi setting off, the pick is refused with not_wifi_play_tip,
		// nothing plays, and no play record is kept.
		assertEquals(detail.getString(R.string.not_wifi_play_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(video.isPlaying());
		assertTrue(AppApplication.getApp().GetPlayRecordList().getPlayRecordList().isEmpty());
		StepsHelper.wifi(true);
		// The connectivity broadcast alone must make the pending pick load and play, and add one
		// play record.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> video.isPlaying());
		assertEquals(1, AppApplication.getApp().GetPlayRecordList().getPlayRecordList().size());
		// Advancing the main looper's clock by 5 seconds moves playback to 5000 ms. stopPlayer and
		// startPlayer must then resume from exactly there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		detail.stopPlayer();
		long position = video.getCurrentPosition();
		assertEquals(5000, position);
		detail.startPlayer();
		assertTrue(video.isPlaying());
		assertEquals(position, video.getCurrentPosition());
		StepsHelper.wifi(false);
		// With setNoWifiDownLoad on, a pick plays without Wi-Fi, though not at once. The play
		// record list must still hold one record, for course 1.
		AppConfig.getAppConfig().setNoWifiDownLoad(app, true);
		micro.performItemClick(null, 2, 0);
		assertFalse(video.isPlaying());
		waitFor(() -> video.isPlaying());
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		List<PlayRecordEntity> records = AppApplication.getApp().GetPlayRecordList().getPlayRecordList();
		assertEquals(1, records.size());
		assertEquals(1L, records.get(0).getCourseId());

		// full screen and back through the controller's button
		View full = detail.findViewById(R.id.full_screen);
		// The height is saved so the second click must restore it, along with portrait orientation
		// and a cleared FLAG_FULLSCREEN.
		int window = video.getLayoutParams().height;
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		assertTrue((detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotEquals(window, video.getLayoutParams().height);
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		assertEquals(0, detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(window, video.getLayoutParams().height);

		// with no network, an add is not shown as done
		StepsHelper.offline(() -> {
			// The icon is off here after the two toggles. Sleeping half a second of real time
			// inside the offline block lets the click's work run while offline.
			fav.performClick();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Running the main looper's pending work first means any late callback would already have
		// changed the icon before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.toolbar_fav_selector, shadowOf(fav.getBackground()).getCreatedFromResId());
	}
}
