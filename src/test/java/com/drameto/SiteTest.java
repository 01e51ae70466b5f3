package com.drameto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drameto.config.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
