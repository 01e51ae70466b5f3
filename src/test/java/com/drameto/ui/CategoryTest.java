/*
 * Exercises CategoryActivity opened with a section Title and Id: listing a section's categories,
 * opening the right screen for each, loading the next page on scroll, ending the pull-to-refresh
 * spinner when the site gives no data, and showing the cache offline. The helpers wrap the
 * pull-to-refresh list, wait for rows plus its footer row, and turn a row tap into the intent it
 * started. Tests change the site database through SiteServer.query to make these cases.
 */
package com.drameto.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drameto.SiteTest;
import com.drameto.bean.Category;
import com.drameto.db.DBCategoryService;
import com.drameto.refresh.view.PullToRefreshListView;
import com.zalvotro.R;

import java.time.Duration;

import org.junit.Test;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CategoryActivity with the Title and Id the home grid gives it. */
public class CategoryTest extends SiteTest {

	/**
	 * Idles 500 ms of main-looper time so the delayed first load starts, then waits for the rows
	 * plus the footer row; open(2, 2) waits for an adapter count of 3.
	 */
	private static CategoryActivity open(int section, int rows) {
		CategoryActivity a = launch(CategoryActivity.class, new Intent().putExtra("Title", "栏目").putExtra("Id", section));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> list(a).getAdapter().getCount() == rows + 1);
		return a;
	}

	private static ListView list(CategoryActivity a) {
		// The pull-to-refresh view wraps the real ListView, and adapters, clicks and scrolling all
		// go to that inner view.
		return ((PullToRefreshListView) a.findViewById(R.id.xinwen_list)).getRefreshableView();
	}

	private static String name(CategoryActivity a, int row) {
		return ((Category) list(a).getItemAtPosition(row)).getName();
	}

	/**
	 * Clicks with a null view, passing the row as both position and id; peek waits without
	 * consuming, so the following get returns and removes that same intent.
	 */
	private static Intent tap(CategoryActivity a, int row) {
		list(a).performItemClick(null, row, row);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Absent int extras read as 0, so a typeId or tableId of 0 cannot be told apart from a missing
	 * extra here.
	 */
	private static void assertOpens(Intent i, Class<?> screen, String title, int typeId, int tableId) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("Title"));
		assertEquals(typeId, i.getIntExtra("typeId", 0));
		assertEquals(tableId, i.getIntExtra("tableId", 0));
	}

	@Test
	public void listsTopCategoriesAndOpensTheirScreens() {
		CategoryActivity news = open(2, 2);
		assertEquals("公司新闻", name(news, 0));
		assertEquals("行业动态", name(news, 1));
		// The cache for section 2, read with offset 0 and 12, returns the same two categories that
		// are shown.
		assertEquals(2, new DBCategoryService(news).queryCategoryList(2, 0, 12).size());
		assertOpens(tap(news, 1), ContentListActivityNew.class, "行业动态", 22, 2);

		// Section 1 has three categories; its first row opens the about web view with type 11 and
		// table 1.
		assertOpens(tap(open(1, 3), 0), AboutUsDetailsByWebView.class, "公司简介", 11, 1);

		Intent products = tap(open(3, 2), 0);
		assertOpens(products, ProductListActivity.class, "工业设备", 31, 3);
		// The size extra must be 2 here; the offline test checks that the same value comes from
		// the cache.
		assertEquals(2, products.getIntExtra("size", 0));
	}

	@Test
	public void scrollingToTheEndBringsTheNextPage() {
		// Adds 11 categories (24 to 34) under section 2, giving 13 in all, one more than the first
		// page of 12, so only a scroll can bring the last one.
		for (int id = 24; id <= 34; id++) {
			SiteServer.query("INSERT INTO T_NewsTypes VALUES (?, ?, -1, ',', 1, ?)", id, "分类" + id, id);
		}
		CategoryActivity a = open(2, 12);
		scrollToEnd(list(a));
		// 13 categories plus the footer make 14 rows.
		await(() -> list(a).getCount() == 14);
		assertEquals("分类34", name(a, 12));
		// The page loaded by scrolling is cached as well, so the section holds all 13.
		assertEquals(13, new DBCategoryService(a).queryCategoryList(2).size());
	}

	/** A pull down that the closed trial (1200) or a failing site answers ends its spinner. */
	@Test
	public void aPullDownWithoutDataEndsItsSpinner() {
		CategoryActivity a = open(2, 2);
		View spinner = a.findViewById(R.id.pull_to_refresh_header_progressbar);
		// The first fault makes the site answer as a closed trial, the second makes its category
		// query fail; each pass must still end the spinner.
		for (String fault : new String[] { "UPDATE Sites SET TrialOver = 1", "ALTER TABLE T_NewsTypes RENAME TO T_Gone" }) {
			SiteServer.query(fault);
			View pull = a.findViewById(R.id.xinwen_list);
			// Drags 300 px down from y 10 to y 310 and releases, which starts a refresh, so the
			// spinner is visible right after the release.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 310, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 310, 0));
			assertEquals(View.VISIBLE, spinner.getVisibility());
			await(() -> spinner.getVisibility() != View.VISIBLE);
			// Reopens the trial so the second pass checks the failing query alone.
			SiteServer.query("UPDATE Sites SET TrialOver = 0");
		}
	}

	@Test
	public void offlineShowsTheCacheAndOpensProductsWithTheCachedCount() {
		// The online open fills the cache that the offline open below reads.
		open(3, 2);
		offline();
		CategoryActivity a = open(3, 2);
		assertEquals("办公用品", name(a, 1));
		Intent products = tap(a, 1);
		assertOpens(products, ProductListActivity.class, "办公用品", 32, 3);
		// -1 as the default makes a missing size extra fail rather than pass as 0.
		assertEquals(2, products.getIntExtra("size", -1));
	}
}
