/*
 * Robolectric tests of picking sections to download, of the My cache screen, and of an actual
 * fetch into the save path. item builds a DownloadVideoItem whose URL and local path end in the
 * same file name. store saves items into the application's download list, and stored reads one
 * back by URL, so state changes are checked in the saved list. Tests build MainActivity before any
 * download screen. Because DownloadManager is a singleton, the @After step deletes the handler of
 * each stored URL and clears its callback.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.StepsHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolia.jrkt.app.AppApplication;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.DownLoadVideoList;
import com.belvolia.jrkt.bean.DownloadVideoItem;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.tool.FileUtil;
import com.belvolia.jrkt.tool.MCResolution;
import com.ta.util.download.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	@Before
	public void server() {
		Server.start();
	}

	/** The download manager outlives the test: drop what this test queued and the callback it set. */
	@After
	public void cleanUp() {
		// Handlers are looked up by download URL, so an item whose URL changed after it was stored
		// is still found.
		for (DownloadVideoItem item : AppApplication.getApp().getDownLoadList().getDownLoadList()) {
			DownloadManager.getDownloadManager().deleteHandler(item.getDownloadUrl());
		}
		DownloadManager.getDownloadManager().setDownLoadCallback(null);
	}

	/**
	 * Every item belongs to course "1" and has a progress count of 1000. For example, "m104.mp4"
	 * gives AppConfig.SERVER + "upload/medias/video/m104.mp4" and DEFAULT_SAVE_DOWNLOAD_PATH +
	 * "m104.mp4".
	 */
	private static DownloadVideoItem item(String name, String file, int state) throws IOException {
		DownloadVideoItem item = new DownloadVideoItem();
		item.setCourseid("1");
		item.setVideoName(name);
		item.setDownloadUrl(AppConfig.SERVER + "upload/medias/video/" + file);
		item.setFilePath(AppConfig.getAppConfig().DEFAULT_SAVE_DOWNLOAD_PATH + file);
		item.setProgressCount(1000);
		item.setDownloadState(state);
		return item;
	}

	/**
	 * Appends all items and then saves the list once, so the stored order is the argument order.
	 */
	private static void store(DownloadVideoItem... items) {
		DownLoadVideoList list = AppApplication.getApp().getDownLoadList();
		for (DownloadVideoItem item : items) {
			list.addDownLoadItem(item);
		}
		AppApplication.getApp().saveDownLoadList(list);
	}

	private static DownloadVideoItem stored(DownloadVideoItem item) {
		return AppApplication.getApp().getDownLoadList().findDownLoadItemByUrl(item.getDownloadUrl());
	}

	/**
	 * Creates missing parent directories, then writes three bytes so the file exists with content.
	 */
	private static void write(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] { 1, 2, 3 });
		}
	}

	/** The tab's sections under their headers, ticking and (un)tick all, the Wi-Fi rule, then queued and fetched. */
	@Test
	public void pickDownloadsTicksWifiRuleAndQueues() {
		signIn(1);
		Robolectric.buildActivity(MainActivity.class).setup();
		ShowDetailActivity detail = detail(1);
		detail.findViewById(R.id.microclass_tv).performClick();
		idle();
		detail.findViewById(R.id.action_download).performClick();
		// The download action's intent carries the media list, and the pick screen is built from
		// it.
		Intent next = shadowOf(detail).getNextStartedActivity();
		SelectDownLoadActivity pick = Robolectric.buildActivity(SelectDownLoadActivity.class, next).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		List<CourseMediaEntity> media = detail.getMicroClassData().getMediaList();
		// The pick list shows every micro-class entry. Row 0 has type 1 and shows a chapter name;
		// only rows of type 0 are ticked below.
		assertEquals(media.size(), rows.getCount());
		assertEquals(1, ((CourseMediaEntity) rows.getItem(0)).getType());
		assertEquals("第一课时", ((TextView) list.getChildAt(0).findViewById(R.id.chapter_name)).getText().toString());
		TextView all = (TextView) pick.findViewById(R.id.checkedAll_tv);
		String tickAll = pick.getString(R.string.chapter_download_checkedall);
		String untickAll = pick.getString(R.string.chapter_download_uncheckedall);

		// The label must read tick-all until the last of the 3 type-0 rows is ticked, then
		// untick-all.
		int sections = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			if (((CourseMediaEntity) rows.getItem(i)).getType() == 0) {
				assertEquals(tickAll, all.getText().toString());
				list.performItemClick(list.getChildAt(i), i, 0);
				sections++;
			}
		}
		assertEquals(3, sections);
		assertEquals(untickAll, all.getText().toString());
		idle();
		// After idling, the ticked row 1's checkbox drawable is at level 1. Unticking it brings
		// the label back to tick-all.
		assertEquals(1, list.getChildAt(1).findViewById(R.id.download_checked).getBackground().getLevel());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(tickAll, all.getText().toString());
		all.performClick();
		assertEquals(untickAll, all.getText().toString());
		all.performClick();
		assertEquals(tickAll, all.getText().toString());
		idle();
		// Untick-all sets row 1 back to level 0. The next click ticks everything again for the
		// Wi-Fi checks.
		assertEquals(0, list.getChildAt(1).findViewById(R.id.download_checked).getBackground().getLevel());
		all.performClick();

		// Only on Wi-Fi unless "download without Wi-Fi" is on.
		wifi(false);
		// Without Wi-Fi and with the setting off, a toast is shown, the screen stays, and nothing
		// is queued.
		pick.findViewById(R.id.download_tv).performClick();
		assertEquals(pick.getString(R.string.not_wifi_download_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());
		assertTrue(AppApplication.getApp().getDownLoadList().getDownLoadList().isEmpty());

		wifi(true);
		pick.findViewById(R.id.download_tv).performClick();
		assertTrue(pick.isFinishing());
		List<DownloadVideoItem> queued = AppApplication.getApp().getDownLoadList().getDownLoadList();
		// The three ticked sections are queued with state 2, course "1", and a path made of the
		// save folder plus the URL's last segment. Each file must then appear on disk.
		assertEquals(3, queued.size());
		for (DownloadVideoItem item : queued) {
			assertEquals("1", item.getCourseid());
			assertEquals(2, item.getDownloadState());
			String file = item.getDownloadUrl().substring(item.getDownloadUrl().lastIndexOf('/') + 1);
			assertEquals(AppConfig.getAppConfig().DEFAULT_SAVE_DOWNLOAD_PATH + file, item.getFilePath());
			waitFor(() -> new File(item.getFilePath()).exists());
		}
	}

	/** The stored downloads with their state, pause / resume one, start all / pause all, edit and delete, the storage bar, play a finished one. */
	@Test
	public void myCachePauseResumeAllEditDeleteAndPlay() throws IOException {
		DownloadVideoItem a = item("甲", "gone1.mp4", 3), b = item("乙", "gone2.mp4", 3), done = item("丙", "m104.mp4", 6);
		// a and b come from a server that never answers, so they stay running until paused.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		a.setDownloadUrl("http://127.0.0.1:" + silent.getLocalPort() + "/gone1.mp4");
		b.setDownloadUrl("http://127.0.0.1:" + silent.getLocalPort() + "/gone2.mp4");
		// a gets both its file and a ".download" file, so the delete check below can require that
		// both go. done's file must survive.
		write(a.getFilePath());
		write(a.getFilePath() + ".download");
		write(done.getFilePath());
		store(a, b, done);
		Robolectric.buildActivity(MainActivity.class).setup();
		MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		ListView list = (ListView) cache.findViewById(R.id.mListView);
		// Rows follow stored order, and the row of the item stored in state 6 has no control
		// button.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("甲", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.download_controll).getVisibility());

		View button = list.getChildAt(0).findViewById(R.id.download_controll);
		assertEquals(1, button.getBackground().getLevel());
		// A click moves a from state 3 to 2 and the button level from 1 to 2; a second click
		// restores both.
		button.performClick();
		assertEquals(2, stored(a).getDownloadState());
		assertEquals(2, button.getBackground().getLevel());
		button.performClick();
		assertEquals(3, stored(a).getDownloadState());
		assertEquals(1, button.getBackground().getLevel());

		TextView all = (TextView) cache.findViewById(R.id.all_start);
		assertEquals(cache.getString(R.string.download_all_start), all.getText().toString());
		// Start-all moves a and b to state 2, leaves done at 6, and switches the label to
		// pause-all.
		all.performClick();
		assertEquals(2, stored(a).getDownloadState());
		assertEquals(2, stored(b).getDownloadState());
		assertEquals(6, stored(done).getDownloadState());
		assertEquals(cache.getString(R.string.download_all_pause), all.getText().toString());
		// Opened while they run, the screen offers pause all, and one tap pauses them all.
		MyCacheActivity again = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		TextView againAll = (TextView) again.findViewById(R.id.all_start);
		assertEquals(cache.getString(R.string.download_all_pause), againAll.getText().toString());
		againAll.performClick();
		assertEquals(3, stored(a).getDownloadState());
		assertEquals(3, stored(b).getDownloadState());
		assertEquals(0, DownloadManager.getDownloadManager().getDownloadinghandlerCount());
		assertEquals(cache.getString(R.string.download_all_start), againAll.getText().toString());
		// After edit mode the label offers what fits the downloads now: start all, one tap resumes them.
		cache.findViewById(R.id.edit_text).performClick();
		cache.findViewById(R.id.edit_text).performClick();
		assertEquals(cache.getString(R.string.download_all_start), all.getText().toString());
		all.performClick();
		assertEquals(2, DownloadManager.getDownloadManager().getDownloadinghandlerCount());
		all.performClick();
		assertEquals(0, DownloadManager.getDownloadManager().getDownloadinghandlerCount());

		// Clicking the row of done, whose file exists, starts VideoPlayerActivity with its path
		// under "localvideopath".
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent play = shadowOf(cache).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(done.getFilePath(), play.getStringExtra("localvideopath"));

		// Edit: tick all, untick all, tick one and delete it (list, store, manager and both files).
		cache.findViewById(R.id.edit_text).performClick();
		idle();
		TextView tick = (TextView) cache.findViewById(R.id.checkedAll_tv);
		tick.performClick();
		assertEquals(cache.getString(R.string.chapter_download_uncheckedall), tick.getText().toString());
		tick.performClick();
		assertEquals(cache.getString(R.string.chapter_download_checkedall), tick.getText().toString());
		idle();
		// With edit mode on, clicking row 0 ticks a instead of opening it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, list.getChildAt(0).findViewById(R.id.check).getBackground().getLevel());
		String before = space(cache);
		cache.findViewById(R.id.delete_tv).performClick();
		String shown = ((TextView) cache.findViewById(R.id.sdcard_space)).getText().toString();
		// The storage label must match the card's sizes either from before the delete or from
		// after it.
		assertTrue(shown, shown.equals(before) || shown.equals(space(cache)));
		// Deleting a removes it from the list, the stored list and the manager, and removes both
		// of its files; b and done's file remain.
		assertEquals(2, list.getAdapter().getCount());
		assertNull(stored(a));
		assertNotNull(stored(b));
		assertFalse(DownloadManager.getDownloadManager().hasHandler(a.getDownloadUrl()));
		assertFalse(new File(a.getFilePath()).exists());
		assertFalse(new File(a.getFilePath() + ".download").exists());
		assertTrue(new File(done.getFilePath()).exists());
		assertEquals(cache.getString(R.string.download_edit_text), ((TextView) cache.findViewById(R.id.edit_text)).getText().toString());
		// Edit mode ends with the bar as outside it: start all for the paused one.
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(cache.getString(R.string.download_all_start), all.getText().toString());

		String root = Environment.getExternalStorageDirectory().getPath();
		// The used bar is the device width scaled by used / total, within 1 px. For example, a 480
		// px width and a card one quarter used give 120.
		long total = FileUtil.getAllSDSize(root), used = total - FileUtil.getAvailaleSDSize(root);
		assertEquals(MCResolution.getInstance(cache).getDevWidth(cache) * used / total,
				cache.findViewById(R.id.used_img).getLayoutParams().width, 1);
		// All the rest deleted: the select-all label is reset and the bar, empty now, goes.
		cache.findViewById(R.id.edit_text).performClick();
		tick.performClick();
		cache.findViewById(R.id.delete_tv).performClick();
		assertEquals(cache.getString(R.string.chapter_download_checkedall), tick.getText().toString());
		assertEquals(View.GONE, cache.findViewById(R.id.bottom_layout).getVisibility());
		silent.close();
	}

	/** The storage label as My cache words it, from the card's sizes now. */
	private static String space(MyCacheActivity cache) {
		String root = Environment.getExternalStorageDirectory().getPath();
		long total = FileUtil.getAllSDSize(root), free = FileUtil.getAvailaleSDSize(root);
		return cache.getString(R.string.space_label, FileUtil.FormetFileSize(total - free), FileUtil.FormetFileSize(free));
	}

	/** A queued section is fetched from the server; progress and success reach My cache; stored as finished, equal to the server's file. */
	@Test
	public void queuedSectionDownloadsIntoSavePath() throws IOException {
		DownloadVideoItem queued = item("乘法的由来", "m201.mp4", 2);
		store(queued);
		Robolectric.buildActivity(MainActivity.class).setup();
		MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		ListView list = (ListView) cache.findViewById(R.id.mListView);
		// The item is stored in state 2. Building the screens must start the fetch, and the wait
		// ends when the stored state reaches 6.
		waitFor(() -> stored(queued).getDownloadState() == 6);
		View row = list.getChildAt(0);
		byte[] server = Files.readAllBytes(new File("stubs/server/files/upload/medias/video/m201.mp4").toPath());
		String size = FileUtil.formatFileSize(server.length);
		// Both sides of the size text equal the server file's formatted size. The control is
		// INVISIBLE here, not GONE as for an item stored already at 6.
		assertEquals(size + "/" + size, ((TextView) row.findViewById(R.id.media_size)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.download_controll).getVisibility());
		assertEquals(6, ((DownloadVideoItem) list.getAdapter().getItem(0)).getDownloadState());
		// The saved file must equal the server's bytes byte for byte, and no ".download" file may
		// remain.
		assertArrayEquals(server, Files.readAllBytes(new File(queued.getFilePath()).toPath()));
		assertFalse(new File(queued.getFilePath() + ".download").exists());
	}

	/**
	 * Rules of picking downloads and My cache: nothing ticked queues nothing; with "download without Wi-Fi" on, no Wi-Fi
	 * still queues; a section queued again is stored once; My cache opens no player for an unfinished item
	 * nor for a finished one whose file is gone.
	 */
	@Test
	public void downloadRulesAndEdges() throws IOException {
		signIn(1);
		Robolectric.buildActivity(MainActivity.class).setup();
		ShowDetailActivity detail = detail(3);
		detail.findViewById(R.id.animation_tv).performClick();
		idle();
		detail.findViewById(R.id.action_download).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		SelectDownLoadActivity pick = Robolectric.buildActivity(SelectDownLoadActivity.class, next).setup().get();
		// With nothing ticked, download must neither close the screen nor show a toast.
		pick.findViewById(R.id.download_tv).performClick();
		assertFalse(pick.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		wifi(false);
		// Without Wi-Fi but with setNoWifiDownLoad on, each round ticks all and closes. Two rounds
		// over the same intent must still store the picks only once.
		AppConfig.getAppConfig().setNoWifiDownLoad(pick, true);
		for (int round = 0; round < 2; round++) {
			SelectDownLoadActivity again = Robolectric.buildActivity(SelectDownLoadActivity.class, next).setup().get();
			again.findViewById(R.id.checkedAll_tv).performClick();
			again.findViewById(R.id.download_tv).performClick();
			assertTrue(again.isFinishing());
		}
		List<DownloadVideoItem> queued = AppApplication.getApp().getDownLoadList().getDownLoadList();
		// Expects one fewer stored item than the animation media list holds, after both rounds.
		assertEquals(detail.getAnimationData().getMediaList().size() - 1, queued.size());
		waitFor(() -> stored(queued.get(0)).getDownloadState() == 6);

		// gone is stored at state 6, but no file is written for it, unlike done in the earlier
		// test.
		DownloadVideoItem gone = item("丁", "m302.mp4", 6);
		store(item("戊", "gone3.mp4", 3), gone);
		MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		ListView list = (ListView) cache.findViewById(R.id.mListView);
		// Rows 1 and 2 are clicked, and neither may start an activity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertNull(shadowOf(cache).getNextStartedActivity());
	}
}
