package com.drameto;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.drameto.config.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import site.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub site (fresh data for each test) and waits for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {

	@Before
	public void startSite() {
		SiteServer.start(18089);
		SiteServer.reset();
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
	}

	/** Runs the main looper until the condition holds, while requests and image loads finish. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Drags the list upward by touch, as a user does, until its last row shows; each drag ends at rest (IDLE). */
	public static void scrollToEnd(ListView lv) {
		long t = 0;
		do {
			long down = t;
			float y = lv.getHeight() - 10;
			lv.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			while (y > 60) {
				lv.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, 10, y -= 50, 0));
			}
			lv.dispatchTouchEvent(MotionEvent.obtain(down, t += 1000, MotionEvent.ACTION_UP, 10, y, 0));
		} while (lv.getLastVisiblePosition() < lv.getCount() - 1);
	}

	/** The device loses its network: the app's NetManager then reports it offline. */
	public static void offline() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
