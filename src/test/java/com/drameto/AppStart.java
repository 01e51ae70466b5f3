/*
 * Boots the app's launcher activity under Robolectric against the stub site and prints the names
 * in its home grid once six items have loaded.
 */
package com.drameto;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.zalvotro.R;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the stub site, then the launcher activity as a device finds it; prints the home grid.
 */
public class AppStart extends SiteTest {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.zalvotro");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Takes the first activity that answers the launcher intent, so the test does not name its
		// class directly.
		String name = found.get(0).activityInfo.name;
		GridView grid = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class),
				launcher).setup().get().findViewById(R.id.gallery);
		// The adapter is filled asynchronously; any count other than six makes await time out.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.append(i == 0 ? "" : " | ").append(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("Name"));
		}
		System.out.println("\n" + name + " shows: " + shown + "\n");
	}
}
