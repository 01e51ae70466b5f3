/*
 * Drives the product screens with Robolectric against the local site data. Each test first edits
 * rows through SiteServer.query, then launches an activity and checks its views, the intents it
 * starts and the results it returns. openCategory31 opens the list the way the category screen
 * does and waits for the first page; list and ids then reduce the pull-to-refresh list to product
 * ids that are compared with range. The filter tests reach nested second-level lists through
 * secondLevel and check what SubProCate finishes with through assertResult.
 */
package com.drameto.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.SiteTest;
import com.drameto.bean.ProductList;
import com.drameto.db.DBProductListServer;
import com.drameto.refresh.view.PullToRefreshListView;
import com.zalvotro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product list, filter tree and product detail. */
public class ProductTest extends SiteTest {

	/** The product list as CategoryActivity opens it for category 31. */
	@Test
	public void productList() {
		// Gives product 301 a one-paragraph introduction, so its row has no second line; the
		// recycling check below depends on this.
		SiteServer.query("UPDATE T_Products SET App_Introduce = ? WHERE Id = ?", "<p>一行介绍</p>", 301);
		ProductListActivity a = openCategory31();
		ListView lv = list(a);
		// The first page holds 12 products, 301 to 312, because range includes both ends; the
		// header and footer rows are not counted.
		assertEquals(range(301, 312), ids(lv));
		// a row recycled for a product with one line keeps no second line of the product before
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(2, null, lv), lv);
		assertEquals("", ((TextView) row.findViewById(R.id.text_content_two)).getText().toString());
		scrollToEnd(lv);
		// After scrolling, 13 products plus the header and footer give 15 rows, which means a
		// second page was appended.
		await(() -> lv.getCount() == 15);
		// All 13 rows of category 31 must also have been saved to the local database.
		assertEquals(13, new DBProductListServer(a).query(31).size());

		// Position 0 is the search header, so a fresh view of it holds the search box and its
		// button.
		View header = lv.getAdapter().getView(0, null, lv);
		// Searching with an empty box only toasts and leaves the list as it is.
		header.findViewById(R.id.fir_list_image).performClick();
		assertEquals(a.getString(R.string.please_putin_key), ShadowToast.getTextOfLatestToast());
		((EditText) header.findViewById(R.id.search)).setText("加工");
		header.findViewById(R.id.fir_list_image).performClick();
		// Waits on a changed count, because the search replaces the list instead of adding to it.
		await(() -> lv.getCount() != 15);
		assertEquals(List.of(307, 308, 309, 311, 313), ids(lv));

		// The feature_set button opens SubProCate for a result, passing the list's category as
		// typeId.
		a.findViewById(R.id.feature_set).performClick();
		Intent filter = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SubProCate.class.getName(), filter.getComponent().getClassName());
		assertEquals(31, filter.getIntExtra("typeId", 0));
		// Returns code 30 with threeTypeId, as SubProCate does for a third-level leaf in
		// filterTree, and the list reloads to products 311 and 312.
		shadowOf(a).receiveResult(filter, 30, new Intent().putExtra("threeTypeId", 61));
		assertEquals(List.of(311, 312), ids(lv));

		// Position 1 is the first product row after the header, which after the filter is product
		// 311.
		shadowOf(lv).performItemClick(1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetails.class.getName(), detail.getComponent().getClassName());
		String[] value = detail.getStringArrayExtra("value");
		// The list passes the 7-item form: title, name, related images in stored order, and the id
		// last.
		assertEquals(7, value.length);
		assertEquals("三轴立式加工中心 V3-855", value[1]);
		assertEquals("p2.png,p1.png", value[2]);
		assertEquals("311", value[6]);
	}

	/** A hidden product of the category itself is not listed. */
	@Test
	public void hiddenProductStaysHidden() {
		SiteServer.query("UPDATE T_Products SET App_IsShow = 0 WHERE Id = ?", 301);
		// With 301 hidden, the page runs from 302 to 313 and still holds 12 rows, so the count of
		// 14 that openCategory31 waits for still holds.
		assertEquals(range(302, 313), ids(list(openCategory31())));
	}

	/** The filter tree's three levels from the site; a leaf at each level gives its code and id; offline the cached tree. */
	@Test
	public void filterTree() {
		SiteServer.query("INSERT INTO T_ProductTypes VALUES (43, '检测仪器', 31, ',31,', 1, 3)");
		// Type 131 and its child 132 belong to another top-level type, and the expected groups
		// leave them out.
		SiteServer.query("INSERT INTO T_ProductTypes VALUES (131, '仪表', -1, ',', 1, 3), (132, '仪表配件', 131, ',131,', 1, 1)");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubProCate.class)
				.putExtra("title", "工业设备").putExtra("tableId", 3).putExtra("typeId", 31);
		SubProCate a = launch(SubProCate.class, in);
		ExpandableListView tree = a.findViewById(R.id.car_accessory);
		await(() -> tree.getExpandableListAdapter() != null);
		assertEquals(List.of("检测仪器", "包装机械", "数控机床"), groups(tree));
		// Group 0 (43) has no children, so clicking it finishes at once with code 10 and its id as
		// typeId.
		tree.performItemClick(null, 0, 0);
		assertResult(a, 10, "typeId", 43);

		// Offline, the relaunch shows the no-network toast but still builds the same three groups
		// from the tree cached by the first launch.
		offline();
		a = launch(SubProCate.class, in);
		ExpandableListView cached = a.findViewById(R.id.car_accessory);
		await(() -> cached.getExpandableListAdapter() != null);
		assertEquals(a.getString(R.string.no_net_please_check), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("检测仪器", "包装机械", "数控机床"), groups(cached));
		// Group 2's first child; its own group 0 is a second-level leaf, which gives code 20 and
		// secTypeId.
		ExpandableListView second = secondLevel(cached, 2, 0);
		assertEquals("卧式加工中心", second.getExpandableListAdapter().getGroup(0));
		second.performItemClick(null, 0, 0);
		assertResult(a, 20, "secTypeId", 52);

		a = launch(SubProCate.class, in);
		ExpandableListView third = a.findViewById(R.id.car_accessory);
		await(() -> third.getExpandableListAdapter() != null);
		second = secondLevel(third, 2, 1);
		// Expands the nested group. Flat positions are then 0 for the group row, 1 for its first
		// child and 2 for its second child, so the click at 2 picks the second child.
		second.performItemClick(null, 0, 0);
		assertEquals(2, second.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("三轴立式", second.getExpandableListAdapter().getChild(0, 1));
		second.performItemClick(null, 2, 0);
		assertResult(a, 30, "threeTypeId", 61);
	}

	/** A second level entry opens its third level while a group with fewer entries shows below it. */
	@Test
	public void filterTreeAboveASmallerGroup() {
		// Group 43 gets two second-level children, and only 56 has a third-level child, 63.
		SiteServer.query("INSERT INTO T_ProductTypes VALUES (43, '检测仪器', 31, ',31,', 1, 3), (56, '测厚仪', 43, ',31,43,', 1, 1),"
				+ " (57, '测温仪', 43, ',31,43,', 1, 2), (63, '超声测厚仪', 56, ',31,43,56,', 1, 1)");
		SubProCate a = launch(SubProCate.class, new Intent(RuntimeEnvironment.getApplication(), SubProCate.class)
				.putExtra("title", "工业设备").putExtra("tableId", 3).putExtra("typeId", 31));
		ExpandableListView tree = a.findViewById(R.id.car_accessory);
		await(() -> tree.getExpandableListAdapter() != null);
		// With group 0 collapsed, flat position 1 is group 1; expanding it puts a group with fewer
		// entries below group 0.
		tree.performItemClick(null, 1, 1);
		// Group 1 lies after group 0, so the g + 1 + c arithmetic in secondLevel still holds for
		// group 0.
		ExpandableListView second = secondLevel(tree, 0, 1);
		second.performItemClick(null, 0, 0);
		assertEquals("超声测厚仪", second.getExpandableListAdapter().getChild(0, 0));
		second.performItemClick(null, 1, 0);
		assertResult(a, 30, "threeTypeId", 63);
	}

	/** Product detail: the 4, 7 and 8 item "value" forms of its callers; share only when the site allows it. */
	@Test
	public void productDetails() {
		Map<String, String> p = SiteServer.query("SELECT * FROM T_Products WHERE Id = 301").get(0);
		String name = p.get("Name"), images = p.get("RelatedImages"), intro = p.get("App_Introduce");
		// The introduction sits at index 3 in the 4-item and 7-item forms and at index 7 in the
		// 8-item form; name and images are always at 1 and 2.
		String[][] forms = {
				{ "工业设备", name, images, intro },
				{ "工业设备", name, images, null, null, null, null, intro },
				{ "详情", name, images, intro, p.get("App_SmallImageUrl"), "3", "301" } };
		for (String[] value : forms) {
			// Only the 7-item form, which the loop runs last, turns on IsOpenMobile, and the
			// visibility check below expects the share button only then.
			if (value.length == 7) {
				RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit()
						.putString("IsOpenMobile", "1").commit();
			}
			ProductDetails a = launch(ProductDetails.class,
					new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class).putExtra("value", value));
			assertEquals(value[0], ((TextView) a.findViewById(R.id.title_content)).getText().toString());
			assertEquals(name, ((TextView) a.findViewById(R.id.product_name)).getText().toString());
			// Two image views here, against none when RelatedImages is NULL in
			// productWithoutImages.
			assertEquals(2, ((LinearLayout) a.findViewById(R.id.Llayout)).getChildCount());
			// Reads the HTML that Robolectric recorded from the last loadDataWithBaseURL call;
			// image names must come out as full URLs to the site's Small folder.
			String html = shadowOf((WebView) a.findViewById(R.id.p_WebView)).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains("通用控制柜，适用于各类生产线")
					&& html.contains("src=\"http://localhost:18089/Private/ProductImg/Small/p1.png\""));
			assertEquals(value.length == 7 ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.feature_set).getVisibility());
		}
	}

	/** Product detail through the list: a product with no related images opens with its name and introduction and no image views. */
	@Test
	public void productWithoutImages() {
		SiteServer.query("UPDATE T_Products SET RelatedImages = NULL WHERE Id = ?", 301);
		ProductListActivity products = openCategory31();
		shadowOf(list(products)).performItemClick(1);
		// Launches the intent that the list itself started, so the value array comes from the
		// list's own code.
		ProductDetails a = launch(ProductDetails.class, shadowOf(products).getNextStartedActivity());
		assertEquals("通用控制柜 KG-310", ((TextView) a.findViewById(R.id.product_name)).getText().toString());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.Llayout)).getChildCount());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.p_WebView)).getLastLoadDataWithBaseURL().data.contains("通用控制柜，适用于各类生产线"));
	}

	/** ProductListActivity as CategoryActivity opens it for category 31 (two subcategories), with its first page shown. */
	private static ProductListActivity openCategory31() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra("Title", "工业设备").putExtra("typeId", 31).putExtra("tableId", 3).putExtra("size", 2);
		ProductListActivity a = launch(ProductListActivity.class, in);
		// Moves the paused main looper forward half a second so delayed posts run before the wait
		// for rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 14 rows means 12 products plus the header and footer.
		await(() -> list(a).getCount() == 14);
		return a;
	}

	private static ListView list(ProductListActivity a) {
		// The pull-to-refresh view wraps the ListView that holds the adapter and rows.
		return ((PullToRefreshListView) a.findViewById(R.id.solution_view)).getRefreshableView();
	}

	private static void assertResult(SubProCate a, int code, String key, int id) {
		// A leaf pick must finish SubProCate, not just set a result.
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(key, 0));
	}

	/** Expands first-level group g and gives the nested list of its child c, as laid out on screen. */
	private static ExpandableListView secondLevel(ExpandableListView tree, int g, int c) {
		tree.performItemClick(null, g, g);
		shadowOf(Looper.getMainLooper()).idle();
		// Group g's child c has flat position g + 1 + c when all groups before g are collapsed, so
		// g = 2 and c = 1 give 4. Subtracting the first visible position turns that into an index
		// among the views on screen.
		return (ExpandableListView) tree.getChildAt(g + 1 + c - tree.getFirstVisiblePosition());
	}

	private static List<Object> groups(ExpandableListView tree) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
			names.add(tree.getExpandableListAdapter().getGroup(i));
		}
		return names;
	}

	/** Product ids of the rows between the search header and the footer. */
	private static List<Integer> ids(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		List<Integer> ids = new ArrayList<>();
		// Skips index 0 (the header) and the last index (the footer).
		for (int i = 1; i < ad.getCount() - 1; i++) {
			ids.add(((ProductList) ad.getItem(i)).getId());
		}
		return ids;
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> r = new ArrayList<>();
		// Includes both ends, so range(301, 312) gives 12 ids.
		for (int i = from; i <= to; i++) {
			r.add(i);
		}
		return r;
	}
}
