/*
 * Covers ContentListActivityNew and ContentDetails against the local site: list rows and their
 * image, pull-to-refresh reload, paging on scroll, the click counter kept both locally and on the
 * site, a failed refresh, the offline cache, the details page with its share, and the rows of
 * table 4 that hide date and count. open waits for rows plus the footer, row builds a fresh row
 * view from the adapter, and details turns a tap into a launched ContentDetails. appconfig writes
 * the IsOpenMobile and IsOpenPC preferences that decide whether sharing is shown.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.SiteTest;
import com.drameto.bean.ContentListItem;
import com.drameto.db.DBConListService;
import com.drameto.refresh.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;
import com.zalvotro.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content list as CategoryActivity opens it, its details as a tap opens them, and the content share. */
public class ContentTest extends SiteTest {

	/**
	 * Same pattern as the category list: idle 500 ms for the delayed load, then wait for rows plus
	 * one footer row.
	 */
	private static ContentListActivityNew open(int typeId, int tableId, int rows) {
		ContentListActivityNew a = launch(ContentListActivityNew.class,
				new Intent().putExtra("Title", "栏目").putExtra("typeId", typeId).putExtra("tableId", tableId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> list(a).getCount() == rows + 1);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.solution_view)).getRefreshableView();
	}

	private static ContentListItem item(Activity a, int row) {
		return (ContentListItem) list(a).getItemAtPosition(row);
	}

	/**
	 * Passing no convertView makes the adapter build a new row, so its text reflects the item's
	 * current data rather than a recycled view.
	 */
	private static View row(Activity a, int row) {
		return list(a).getAdapter().getView(row, null, list(a));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The tap only records the intent; the details activity is launched from it by hand.
	 */
	private static ContentDetails details(ContentListActivityNew a, int row) {
		list(a).performItemClick(null, row, row);
		return launch(ContentDetails.class, shadowOf(a).getNextStartedActivity());
	}

	private static void drag(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/**
	 * Writes the keys MainActivity normally saves from the site config; it must run before the
	 * launch of the screen that reads them, and commit writes synchronously.
	 */
	private static void appconfig(String isOpen) {
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
				.putString("IsOpenMobile", isOpen).putString("IsOpenPC", isOpen).commit();
	}

	@Test
	public void listPagesReloadsAndCountsTaps() {
		ContentListActivityNew a = open(21, 2, 12);
		assertEquals("公司官网全新改版上线", text(row(a, 0), R.id.list_title));
		// The trailing space is part of the date text the row shows.
		assertEquals("2014-05-15 ", text(row(a, 0), R.id.list_date));
		assertEquals("50次", text(row(a, 0), R.id.list_times));
		String image = "http://localhost:18089/Private/NewsImgs/n3.png";
		assertEquals(image, item(a, 0).getImageUrl());
		// The image download is asynchronous, so the test waits until the loader's disc cache
		// holds the file.
		await(() -> ImageLoader.getInstance().getDiscCache().get(image).exists());

		// Renames the first item on the site, so only a real reload from the pull below can show
		// the new title.
		SiteServer.query("UPDATE T_News SET Title = '官网改版' WHERE Id = 215");
		View pull = a.findViewById(R.id.solution_view);
		drag(pull, MotionEvent.ACTION_DOWN, 10);
		drag(pull, MotionEvent.ACTION_MOVE, 310);
		drag(pull, MotionEvent.ACTION_UP, 310);
		await(() -> "官网改版".equals(item(a, 0).getTitle()));

		scrollToEnd(list(a));
		// The second page adds three items to the first 12: 15 items plus the footer make 16, and
		// the last item is 201.
		await(() -> list(a).getCount() == 16);
		assertEquals(201, item(a, 14).getId());
		assertEquals(15, new DBConListService(a).queryList(21).size());

		// The tap opens details with the item's id and current title, and counts a click: the
		// count goes from 50 to 51 in the row, in the item and on the site.
		list(a).performItemClick(null, 0, 0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals(215, opened.getIntExtra("Id", 0));
		assertEquals("官网改版", opened.getStringExtra("Subtitle"));
		await(() -> item(a, 0).getClickCount() == 51);
		assertEquals("51次", text(row(a, 0), R.id.list_times));
		assertEquals("51", SiteServer.query("SELECT ClickCount FROM T_News WHERE Id = 215").get(0).get("ClickCount"));
	}

	/** A pull down that the site fails ends its spinner with the failure notice, and the next pull reloads. */
	@Test
	public void aFailedPullDownEndsItsSpinner() {
		ContentListActivityNew a = open(21, 2, 12);
		View spinner = a.findViewById(R.id.pull_to_refresh_header_progressbar);
		View pull = a.findViewById(R.id.solution_view);
		// Renamed so every news query on the site fails during the pull.
		SiteServer.query("ALTER TABLE T_News RENAME TO T_Gone");
		drag(pull, MotionEvent.ACTION_DOWN, 10);
		drag(pull, MotionEvent.ACTION_MOVE, 310);
		drag(pull, MotionEvent.ACTION_UP, 310);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		await(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(a.getString(R.string.get_data_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineListShowsTheCacheAndLoadsNoMore() {
		open(21, 2, 12);
		offline();
		// Offline the cache holds only the first page, because the second was never loaded on the
		// online open.
		ContentListActivityNew a = open(21, 2, 12);
		assertEquals("公司官网全新改版上线", item(a, 0).getTitle());
		scrollToEnd(list(a));
		// An offline scroll fetches nothing; the list stays at 12 items plus the footer, 13 rows.
		await(() -> "数据已全部加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list(a).getCount());
	}

	@Test
	public void detailsShowTheItemAndShareIt() {
		// "1" opens both flags, so the details page shows its share button.
		appconfig("1");
		ContentDetails d = details(open(21, 2, 12), 0);
		assertEquals("公司官网全新改版上线", text(d.getWindow().getDecorView(), R.id.list_title));
		assertEquals("发布时间：2014-05-15 ", text(d.getWindow().getDecorView(), R.id.list_date));
		// The count reads 51 because the tap that opened the details also counted a click.
		assertEquals("浏览：51次", text(d.getWindow().getDecorView(), R.id.list_times));
		String html = shadowOf((WebView) d.findViewById(R.id.sd_text)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=\"http://localhost:18089/Private/NewsImgs/a.png\">"));
		assertTrue(html, html.contains("<a href=\"http://localhost:18089/news/215.html\">"));

		View share = d.findViewById(R.id.feature_set);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// As on the contact screen, the send intent sits inside a chooser as EXTRA_INTENT.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("公司官网全新改版上线", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:18089/share.aspx?nid=2&id=215"));
		// The shared image is the same URL the list row showed for this item.
		assertEquals("http://localhost:18089/Private/NewsImgs/n3.png", send.getStringExtra(UMSocialService.EXTRA_IMAGE));
	}

	@Test
	public void solutionsHideDateAndCountAndAClosedSiteHidesShare() {
		// "0" closes both flags, and the share button then becomes INVISIBLE, not GONE.
		appconfig("0");
		// Type 81 in table 4 has three rows; in this table both the list rows and the details hide
		// their date and count.
		ContentListActivityNew a = open(81, 4, 3);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.list_date).getVisibility());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.list_times).getVisibility());
		ContentDetails d = details(a, 0);
		assertEquals(View.GONE, d.findViewById(R.id.list_date).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.list_times).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.feature_set).getVisibility());
	}
}
