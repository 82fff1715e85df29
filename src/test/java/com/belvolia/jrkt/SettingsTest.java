/*
 * A freshly registered user signs in, and a first SettingActivity flips both switches while files
 * of known size go into the four cache folders. A second SettingActivity must show the flipped
 * switches and a cache size equal to the one cacheBytes counts. That second screen then clears the
 * cache and checks for updates twice, first from an older installed version and then from the
 * server's own. It also opens About, which must show the installed version name, and logs out.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvolia.jrkt.bean.UpdateEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.tool.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void server() {
		Server.start();
	}

	/** Bytes of the regular files under the four cache folders, counted apart from the app. */
	private static long cacheBytes(SettingActivity a) throws Exception {
		// Files.walk also enters subfolders, but only regular files are counted; a folder that
		// does not exist makes the walk throw.
		long sum = 0;
		for (String dir : new String[] { a.getFilesDir().getPath(), a.getCacheDir().getPath(),
				AppConfig.DEFAULT_SAVE_IMAGE_PATH, AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH }) {
			try (Stream<Path> files = Files.walk(new File(dir).toPath())) {
				sum += files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
			}
		}
		return sum;
	}

	private static String text(SettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsKeepSwitchesSizeAndClearCacheCheckUpdateAboutLogout() throws Exception {
		String phone = newPhone();
		newUser(phone);
		login(phone, PWD);
		SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The starting states are read rather than assumed, so the check holds whatever the
		// defaults are.
		boolean wifi = ((CheckBox) first.findViewById(R.id.checkbox_wifi)).isChecked();
		boolean auto = ((CheckBox) first.findViewById(R.id.checkbox_autoplay)).isChecked();
		first.findViewById(R.id.checkbox_wifi).performClick();
		first.findViewById(R.id.checkbox_autoplay).performClick();
		AppConfig.getAppConfig();
		// Together these add 3000 + 2000 + 1500 + 700 = 7200 bytes to whatever the folders already
		// hold.
		Files.write(new File(first.getFilesDir(), "f.bin").toPath(), new byte[3000]);
		Files.write(new File(first.getCacheDir(), "c.bin").toPath(), new byte[2000]);
		Files.write(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "i.png").toPath(), new byte[1500]);
		Files.write(new File(AppConfig.DEFAULT_SAVE_DOWNLOAD_PATH, "d.mp4").toPath(), new byte[700]);

		// A new screen reads the switches and the size afresh, so what is checked is what the
		// first screen stored.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(!wifi, ((CheckBox) setting.findViewById(R.id.checkbox_wifi)).isChecked());
		assertEquals(!auto, ((CheckBox) setting.findViewById(R.id.checkbox_autoplay)).isChecked());
		// Both sides go through the same formatter, so this compares byte counts, not formatting.
		assertEquals(FileUtil.formatFileSizeEx(cacheBytes(setting)), text(setting, R.id.clear_cache_size));
		setting.findViewById(R.id.clear_cache).performClick();
		// The clearing finishes off the main thread, so the test polls until the label reads
		// "0KB".
		waitFor(() -> "0KB".equals(text(setting, R.id.clear_cache_size)));
		assertEquals(0, cacheBytes(setting));

		String versionName = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName;
		assertEquals(versionName, text(setting, R.id.current_version));
		// The reply for version code "0" supplies the log the dialog must show and the code used
		// below.
		UpdateEntity newest = JrktServerApi.CheckVersion("0");
		setting.findViewById(R.id.update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(newest.getUpdateLog(), shadowOf(dialog).getMessage().toString());
		// With the installed versionCode raised to the server's, the second check must find
		// nothing newer.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode =
				Integer.parseInt(newest.getVersionCode());
		setting.findViewById(R.id.update).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		setting.findViewById(R.id.layout_about).performClick();
		Intent about = next(setting);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertTrue(((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString().contains(versionName));

		setting.findViewById(R.id.b_logout).performClick();
		// Logout removes the stored account and finishes the screen.
		assertNull(account());
		assertTrue(setting.isFinishing());
	}
}
