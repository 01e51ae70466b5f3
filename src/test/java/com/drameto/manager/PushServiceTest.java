/*
 * Checks that PushService, created after a list visit and a stored last-check time, posts one
 * notification per new item in sections 2 and 4. Each notification opens ContentListActivityNew
 * with ifPush set, and opening the news one reloads the list with the pushed item first.
 */
package com.drameto.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.drameto.SiteTest;
import com.drameto.bean.ContentListItem;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.ui.ContentListActivityNew;
import com.zalvotro.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PushService polls GetNewContents for sections 2 and 4 and notifies each new content. */
public class PushServiceTest extends SiteTest {

	@Test
	public void newContentsGiveNotificationsThatOpenTheList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the news list was just seen: its first page is cached and counts as fresh
		ListView cached = rows(launch(ContentListActivityNew.class,
				new Intent().putExtra("Title", "公司新闻").putExtra("typeId", 21).putExtra("tableId", 2)));
		// Moves the main looper clock 500 ms ahead so tasks posted with a delay run; the wait then
		// looks for rows beyond the footer row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> cached.getCount() > 1);
		// last check before solutions 404 and 405; news 230 is newer than now
		PreferenceManager.setLong(app, "pushLastTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-07-06 00:00:00").getTime());
		// Together with the two solutions, this row makes three expected notifications; the wait
		// times out if any is missing.
		SiteServer.query("INSERT INTO T_News VALUES (230, 21, '推送新闻', 0, '2099-01-01 08:00:00', '<p>推送</p>', 'n1.png', 1, 30)");
		long before = System.currentTimeMillis();
		Robolectric.buildService(PushService.class).create();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		await(() -> shadowOf(nm).getAllNotifications().size() == 3);

		List<String> seen = new ArrayList<String>();
		Intent news = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ContentListActivityNew.class.getName(), i.getComponent().getClassName());
			assertTrue(i.getBooleanExtra("ifPush", false));
			seen.add(i.getStringExtra("Title") + "/" + i.getIntExtra("typeId", 0) + "/" + i.getIntExtra("tableId", 0));
			if (i.getIntExtra("tableId", 0) == 2) {
				news = i;
			}
		}
		// Notifications come in no fixed order, so the entries are sorted before they are compared
		// with the expected list.
		seen.sort(null);
		assertEquals("[冷链物流监控方案/82/4, 推送新闻/21/2, 智能仓储管理方案/82/4]", seen.toString());
		// The service stores its check time as at least the moment just before it was created.
		assertTrue(PreferenceManager.getLong(app, "pushLastTime") >= before);

		// ifPush reloads it at once
		ListView list = rows(launch(ContentListActivityNew.class, news));
		await(() -> list.getCount() > 1 && "推送新闻".equals(((ContentListItem) list.getItemAtPosition(0)).getTitle()));
	}

	/**
	 * The activity's PullToRefreshListView wraps the ListView whose rows, footer included, the
	 * test counts.
	 */
	private static ListView rows(ContentListActivityNew list) {
		return ((PullToRefreshListView) list.findViewById(R.id.solution_view)).getRefreshableView();
	}
}
