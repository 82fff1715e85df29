package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.data.AppConfig;
import com.belvolia.jrkt.net.JrktServerApi;
import com.belvolia.jrkt.view.CircleImageDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The portrait: crop result, save, upload, photo id, shown everywhere, side menu download. */
@RunWith(RobolectricTestRunner.class)
public class PortraitTest {
	@Before
	public void server() {
		Server.start();
	}

	private static boolean circle(ImageView v) {
		return v.getDrawable() instanceof CircleImageDrawable;
	}

	private static Intent forResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Opens the profile, picks a picture from the gallery and crops it to a square of that size and colour. */
	private static UserInfoActivity choose(int size, int color) {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.headerimage_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
		Intent pick = forResult(info);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		Intent crop = forResult(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return info;
	}

	@Test
	public void croppedPortraitIsUploadedAndShownEverywhere() throws Exception {
		String phone = newPhone();
		newUser(phone);
		login(phone, PWD);
		File portrait = new File(Environment.getExternalStorageDirectory(), ".jrkt/" + account() + ".jpg");
		UserInfoActivity info = choose(120, Color.RED);
		assertTrue(circle(info.findViewById(R.id.login_pic)));

		UserInfoEntity[] user = new UserInfoEntity[1];
		waitFor(() -> (user[0] = JrktServerApi.login(phone, PWD)).getHeaderphotoid() != -1);
		assertTrue(portrait.exists());
		try (InputStream in = new URL(user[0].getHeadPhotoUrl()).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(portrait.toPath()), in.readAllBytes()));
		}
		assertTrue(AppConfig.getAppConfig().getHeadImageNew(info));

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(() -> circle(setting.findViewById(R.id.login_pic)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(circle(main.side_drawer.findViewById(R.id.login_pic)));
		// the side menu's sign-in refresh stores the new photo's address and keeps head-image-new set
		waitFor(() -> user[0].getHeadPhotoUrl().equals(stored("photourl")));
		assertTrue(AppConfig.getAppConfig().getHeadImageNew(main));

		// with head-image-new set and no cached portrait, the side menu downloads the photo
		assertTrue(portrait.delete());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> circle(again.side_drawer.findViewById(R.id.login_pic)));
		assertTrue(portrait.exists());
		assertFalse(AppConfig.getAppConfig().getHeadImageNew(again));

		// A user with a portrait uploads another: after each of the next two starts the cached
		// portrait is the uploaded picture, once the refresh has stored its address.
		long firstId = user[0].getHeaderphotoid();
		choose(100, Color.BLUE);
		waitFor(() -> (user[0] = JrktServerApi.login(phone, PWD)).getHeaderphotoid() != firstId);
		byte[] uploaded;
		try (InputStream in = new URL(user[0].getHeadPhotoUrl()).openStream()) {
			uploaded = in.readAllBytes();
		}
		for (int start = 0; start < 2; start++) {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> user[0].getHeadPhotoUrl().equals(stored("photourl")) && !AppConfig.getAppConfig().getHeadImageNew(again));
			assertArrayEquals(uploaded, Files.readAllBytes(portrait.toPath()));
		}
	}
}
