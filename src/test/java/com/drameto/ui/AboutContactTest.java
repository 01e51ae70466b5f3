/*
 * Drives the about and contact web-view screens against the local test site, first online and then
 * offline, checking the HTML each screen loads, the content it caches in the local database and
 * what its share button sends. The page helper reads the data last passed to loadDataWithBaseURL,
 * so a screen counts as loaded once that is non-null. Each test runs the online launch first,
 * because the offline launch can only show what the online one stored.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drameto.SiteTest;
import com.drameto.db.DBAboutDetailsService;
import com.drameto.db.DBContactService;
import com.zalvotro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page as CategoryActivity opens it and the contact page as the home grid opens it. */
public class AboutContactTest extends SiteTest {

	/**
	 * Image tag that must appear in both pages, showing that image sources in the site content
	 * reach the HTML with the site host.
	 */
	private static final String IMAGE = "<img src=\"http://localhost:18089/Private/NewsImgs/a.png\">";

	/**
	 * Yields null until the screen has loaded data into the WebView with this id, which is why
	 * callers poll it through await.
	 */
	private static String page(Activity a, int id) {
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		return loaded == null ? null : loaded.data;
	}

	/**
	 * The network is switched off before the launch so the activity's first load already finds no
	 * connection; idling the main looper then runs the posted work, so the cached page and its
	 * toast exist when this returns.
	 */
	private static <T extends Activity> T offline(Class<T> screen, Intent intent) {
		offline();
		T a = launch(screen, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Takes App_Content from the first row only, so a query that returns no rows throws here.
	 */
	private static String site(String sql) {
		return SiteServer.query(sql).get(0).get("App_Content");
	}

	@Test
	public void aboutPageShowsItsTypeAndOfflineTheCache() {
		// typeId 11 with tableId 1 is the pair CategoryTest sees the category list pass when it
		// opens this about entry.
		Intent about = new Intent().putExtra("Title", "公司简介").putExtra("typeId", 11).putExtra("tableId", 1);
		AboutUsDetailsByWebView a = launch(AboutUsDetailsByWebView.class, about);
		await(() -> page(a, R.id.a_WebView) != null);
		assertTrue(page(a, R.id.a_WebView), page(a, R.id.a_WebView).contains("专注于工业自动化设备") && page(a, R.id.a_WebView).contains(IMAGE));
		// The cache for type 11 must hold exactly the site's App_Content for row 111, so the raw
		// site text is stored rather than the rendered HTML.
		assertEquals(site("SELECT App_Content FROM T_About WHERE Id = 111"), new DBAboutDetailsService(a).query(11).getContent());

		// Same intent again while offline; the first activity still holds its online page for the
		// comparison below.
		AboutUsDetailsByWebView cached = offline(AboutUsDetailsByWebView.class, about);
		assertEquals(page(a, R.id.a_WebView), page(cached, R.id.a_WebView));
		assertEquals("网络不可用，显示的是缓存数据", ShadowToast.getTextOfLatestToast());
		// Type 12 was never fetched online, so there is nothing cached for it and the screen
		// reports that it has no data.
		launch(AboutUsDetailsByWebView.class, new Intent().putExtra("typeId", 12).putExtra("tableId", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactShowsItsTextSharesItAndOfflineTheCache() {
		// Unlike the about screen, the contact screen is addressed by Id alone, as the home grid
		// passes it.
		Intent contact = new Intent().putExtra("Title", "联系我们").putExtra("Id", 7);
		ContactUs c = launch(ContactUs.class, contact);
		await(() -> page(c, R.id.c_webView) != null);
		assertTrue(page(c, R.id.c_webView), page(c, R.id.c_webView).contains("服务热线：0571-87654321") && page(c, R.id.c_webView).contains(IMAGE));
		assertEquals(site("SELECT App_Content FROM T_Contact"), new DBContactService(c).select().getApp_Content());

		// The share button starts a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT, which is why the tests unwrap it.
		c.findViewById(R.id.feature_set).performClick();
		Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("示例科技有限公司", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text starts with the contact text and carries a share link whose nid and id
		// come from the loaded contact record.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("服务热线：0571-87654321")
				&& send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:18089/share.aspx?nid=2&id=701"));

		// Offline the share still starts with the cached contact text; the link is not checked on
		// this launch.
		ContactUs cached = offline(ContactUs.class, contact);
		assertEquals(page(c, R.id.c_webView), page(cached, R.id.c_webView));
		assertEquals("网络不可用，显示的是缓存数据", ShadowToast.getTextOfLatestToast());
		cached.findViewById(R.id.feature_set).performClick();
		send = shadowOf(cached).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("示例科技有限公司", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("服务热线：0571-87654321"));

		// no contact text yet: the share button shares the link alone
		new DBContactService(c).deleteAllData();
		// With the cached row deleted, this launch has no contact text, so the share falls back to
		// the bare link with nid 0 and id 0.
		ContactUs empty = launch(ContactUs.class, contact);
		shadowOf(Looper.getMainLooper()).idle();
		empty.findViewById(R.id.feature_set).performClick();
		send = shadowOf(empty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://localhost:18089/share.aspx?nid=0&id=0", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
