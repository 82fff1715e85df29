/*
 * Robolectric tests of account rules against the Server started before each test. The resend-code
 * buttons of two screens stay off during their countdown and restart it on each press. A cropped
 * portrait is neither kept nor uploaded without network, and is uploaded as 200x200 with network.
 * Login stores the photo id and URL so that the profile screen later downloads the portrait and
 * shows it as a circle. Users are created and signed in through AccountHelper.
 */
package com.belvolia.jrkt;

import static com.belvolia.jrkt.AccountHelper.*;
import static com.belvolia.jrkt.StepsHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Rules the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@Before
	public void server() {
		Server.start();
	}

	/** The button is off until the countdown ends; a press asks the server for a code and waits again. */
	private static void resendWaits(Activity screen, int button, String phone) {
		View resend = screen.findViewById(button);
		assertFalse(resend.isEnabled());
		// 61 seconds of main-looper time pass the first countdown, and no code has been requested
		// yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertNull(Server.code(phone));
		resend.performClick();
		assertFalse(resend.isEnabled());
		// waitFor polls until the server has issued a code for the phone.
		waitFor(() -> Server.code(phone) != null);
		// 30 seconds after the press the button is still off, and 31 seconds more turn it on, so
		// each press starts a new countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(resend.isEnabled());
	}

	@Test
	public void resendWaitsForItsCountdown() {
		String phone = newPhone();
		resendWaits(Robolectric.buildActivity(RegisterPhoneTwoStepActivity.class,
				new Intent().putExtra("phonenum", phone)).setup().get(), R.id.resend_btn, phone);
		String other = newPhone();
		resendWaits(Robolectric.buildActivity(FindPassWordTwoStepActivity.class,
				new Intent().putExtra("findpwdAccount", other)).setup().get(), R.id.bt_findpwd_confirm_reget_code, other);
	}

	private static void cropped(UserInfoActivity info, Bitmap picture) {
		// The URI only feeds the crop request. The result's "data" extra brings the bitmap back as
		// a crop screen's answer would.
		info.cropPhoto(Uri.parse("content://media/external/images/media/7"));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void portraitIsDroppedWithoutNetworkAndScaledTo200() throws Exception {
		String phone = newPhone();
		newUser(phone);
		login(phone, PWD);
		File portrait = new File(Environment.getExternalStorageDirectory(), ".jrkt/" + account() + ".jpg");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the crop result must not mark a new head image, write the
		// portrait file or swap the view to a CircleImageDrawable.
		shadowOf(cm).setActiveNetworkInfo(null);
		cropped(info, Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888));
		assertFalse(AppConfig.getAppConfig().getHeadImageNew(info));
		assertFalse(portrait.exists());
		assertFalse(((ImageView) info.findViewById(R.id.login_pic)).getDrawable() instanceof CircleImageDrawable);

		shadowOf(cm).setActiveNetworkInfo(network);
		cropped(info, Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888));
		UserInfoEntity[] user = new UserInfoEntity[1];
		// Login is polled until the server reports a head photo id other than -1, meaning the
		// upload arrived.
		waitFor(() -> (user[0] = JrktServerApi.login(phone, PWD)).getHeaderphotoid() != -1);
		try (InputStream in = new URL(user[0].getHeadPhotoUrl()).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			// The 300x250 crop arrives as 200x200, so the picture is scaled to a fixed square
			// before upload.
			assertEquals(200, uploaded.getWidth());
			assertEquals(200, uploaded.getHeight());
		}
	}

	@Test
	public void loginKeepsPhotoAndProfileDownloadsIt() {
		String phone = newPhone();
		UserInfoEntity user = newUser(phone);
		// The last profile argument "1" gives the user a head photo, whose URL login must then
		// store.
		String photo = JrktServerApi.modifyUserInfo(user.getId() + "", "", "", "", "", "", "", "1").getHeadPhotoUrl();
		login(phone, PWD);
		assertEquals("1", stored("photoid"));
		assertEquals(photo, stored("photourl"));
		assertTrue(AppConfig.getAppConfig().getHeadImageNew(RuntimeEnvironment.getApplication()));
		File portrait = new File(Environment.getExternalStorageDirectory(), ".jrkt/" + account() + ".jpg");
		// Login stores only the id and the URL. The file appears once UserInfoActivity downloads
		// the picture.
		assertFalse(portrait.exists());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> ((ImageView) info.findViewById(R.id.login_pic)).getDrawable() instanceof CircleImageDrawable);
		assertTrue(portrait.exists());
	}
}
