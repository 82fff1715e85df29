package com.belvolia.jrkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolia.jrkt.data.DBDataStorage;
import com.belvolia.jrkt.view.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the list, download and comment tests. */
final class StepsHelper {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work and the main looper run until the condition holds (10 s at most). The
	 * condition is asked once after each idle, so one that takes something (a started intent) may.
	 */
	static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 400; i++) {
			idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached");
	}

	/** Holds back every AsyncTask started from now on until the returned gate is opened. */
	static CountDownLatch holdAsyncTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return gate;
	}

	/** Opens the gate and waits until every AsyncTask queued so far has run its background part. */
	static void finishAsyncTasks(CountDownLatch gate) {
		gate.countDown();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the steps with every request of the app failing, as with no network (sent to a closed port). */
	static void offline(Runnable steps) {
		ProxySelector was = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(was);
		}
	}

	/** Pulls the list down with no network and waits until the refresh ends. */
	static void pullDownOffline(XListView list) {
		TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		offline(() -> {
			pullDown(list);
			waitFor(() -> "下拉刷新".equals(header.getText().toString()));
		});
	}

	/** Registers a new user on the server and stores it as the signed-in account, as LoginActivity does. */
	static long newSignedInUser() {
		return ScreenHelper.signInNew(app(), null).getId();
	}

	static void signIn(long userId) {
		DBDataStorage.addAccount(app(), userId + "");
		DBDataStorage.setUserData(app(), "username", userId + "", userId + "");
	}

	/** Drags the list down (it scrolls back to its top first, then opens its header) and lets go. */
	static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 100; y <= 1500; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** The list's load-more footer text (the last row of its header/footer adapter). */
	static View footer(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Opens a course's detail screen and waits for its detail from the server. */
	static ShowDetailActivity detail(long courseId) {
		Intent intent = new Intent(app(), ShowDetailActivity.class).putExtra("courseId", courseId + "").putExtra("coverurl", "");
		ShowDetailActivity a = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
		waitFor(() -> a.getMicroClassData() != null);
		return a;
	}

	/** The view of the detail screen's pager page (0 main point, 1 micro class, 2 animation, 3 comments). */
	static View page(ShowDetailActivity a, int index) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
		return f.getView();
	}

	private StepsHelper() {
	}
}
