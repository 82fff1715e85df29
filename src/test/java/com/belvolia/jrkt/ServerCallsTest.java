/*
 * Calls the JrktServerApi methods that no screen uses, against the server replacement. Each reply
 * is checked against the seed file, whose lines ServerDataHelper.seed splits on "|" with the kind
 * at index 0. The version, splash and guide replies come first. Then a fresh user changes the
 * password and logs in, course 4's click count is raised, and a guide picture is downloaded and
 * compared byte for byte with the stub's copy on disk.
 */
package com.belvolia.jrkt;

import static org.junit.Assert.*;

import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.bean.GuideEntity;
import com.belvolia.jrkt.bean.SplashEntity;
import com.belvolia.jrkt.bean.UpdateEntity;
import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.data.ErrorManager;
import com.belvolia.jrkt.net.JrktServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The server calls that no screen makes, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	@Before
	public void server() {
		Server.start();
	}

	@Test
	public void callsWithoutScreen() throws Exception {
		// v[1] to v[4] are read as version code, name, file name and update log, in that order.
		String[] v = ServerDataHelper.seed("version");
		UpdateEntity update = JrktServerApi.CheckVersion("1");
		assertEquals(v[1], update.getVersionCode());
		assertEquals(v[2], update.getVersionName());
		// A download URL is the server root, then upload/medias/, then the seed's file name;
		// images use upload/images/ instead.
		assertEquals(AppConfig.SERVER + "upload/medias/" + v[3], update.getDownloadUrl());
		assertEquals(v[4], update.getUpdateLog());
		// The publish time keeps the /Date(milliseconds)/ form.
		assertTrue(update.getPublishTime().matches("/Date\\(\\d+\\)/"));

		String[] s = ServerDataHelper.seed("splash");
		SplashEntity splash = JrktServerApi.GetSplashInfo();
		assertEquals(s[1], splash.getFileName());
		assertEquals(AppConfig.SERVER + "upload/images/" + s[2], splash.getDownloadUrl());

		String[] ads = ServerDataHelper.seed("ads");
		String[] pictures = ads[2].split(",");
		// The third field lists the pictures, comma-separated, and the i-th picture is named after
		// its index, so the first is "0.png".
		GuideEntity guide = JrktServerApi.GetGuideInfo("0");
		assertEquals(ads[1], guide.getVersionCode());
		assertEquals(pictures.length, guide.adsItemList.size());
		for (int i = 0; i < pictures.length; i++) {
			assertEquals(i + ".png", guide.adsItemList.get(i).getFileName());
			assertEquals(AppConfig.SERVER + "upload/images/" + pictures[i], guide.adsItemList.get(i).getDownloadUrl());
		}

		assertTrue(JrktServerApi.firstVisit());

		UserInfoEntity user = ServerDataHelper.newUser("111111");
		String id = String.valueOf(user.getId());
		// A wrong old password fails and changes nothing, so the call with the right one still
		// succeeds.
		assertFalse(JrktServerApi.modifyPassWord(id, "222222", "000000"));
		assertTrue(JrktServerApi.modifyPassWord(id, "222222", "111111"));
		// The recorded target has no query string, so neither password went in the URL.
		assertEquals("/UserInfo/ModifyPassword.action", Server.target("/UserInfo/ModifyPassword.action")); // passwords in the body
		// The error is cleared first so that the check below proves this failed login set it.
		ErrorManager.getInstance().setError(null);
		assertNull(JrktServerApi.login(user.getPhoneNumber(), "111111"));
		assertNotNull(ErrorManager.getInstance().getError());
		assertEquals(user.getId(), JrktServerApi.login(user.getPhoneNumber(), "222222").getId());

		long before = clicks(4);
		assertTrue(JrktServerApi.adddReadCount("4"));
		assertEquals(before + 1, clicks(4));
		// An unknown course id gives false.
		assertFalse(JrktServerApi.adddReadCount("999999"));

		String folder = RuntimeEnvironment.getApplication().getCacheDir() + "/guide/";
		assertTrue(JrktServerApi.downLoadFile(guide.adsItemList.get(0).getDownloadUrl(), folder, "0.png"));
		// The stub's copy is read relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/upload/images/" + pictures[0])),
				Files.readAllBytes(new File(folder, "0.png").toPath()));
	}

	/**
	 * Searches the first page of up to 100 courses; a course not on it fails the test.
	 */
	private static long clicks(long courseId) {
		for (CourseEntity c : JrktServerApi.getCourseList("", "", "", "", 100, 1).getCourseList()) {
			if (c.getId() == courseId) {
				return c.getClickCount();
			}
		}
		throw new AssertionError("course " + courseId);
	}
}
