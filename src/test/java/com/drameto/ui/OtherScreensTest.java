package com.drameto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.SiteTest;
import com.drameto.db.DBCategoryService;
import com.drameto.db.DBProductListServer;
import com.drameto.manager.PreferenceManager;
import com.drameto.refresh.view.ILoadingLayout;
import com.drameto.refresh.view.ILoadingLayout.State;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts, started by the intents their code reads. */
public class OtherScreensTest extends SiteTest {

	/** ProductCe (news: content list), DeprecatedCategoryActivity (products), ProductCe (about: AboutUsDetails, cached); a title-bar tap does not throw. */
	@Test
	public void categoryScreens() {
		ProductCe ce = launch(ProductCe.class, section(ProductCe.class, "新闻资讯", 2));
		assertEquals(List.of("行业动态", "公司新闻"), rows(ce));
		ce.findViewById(R.id.feature_set).performClick();
		Intent next = tap(ce, 1);
		assertEquals(ContentListActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("typeId", 0));
		assertEquals(2, next.getIntExtra("tableId", 0));

		DeprecatedCategoryActivity dc = launch(DeprecatedCategoryActivity.class, section(DeprecatedCategoryActivity.class, "产品中心", 3));
		assertEquals(List.of("办公用品", "工业设备"), rows(dc));
		dc.findViewById(R.id.feature_set).performClick();
		next = tap(dc, 1);
		assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(31, next.getIntExtra("typeId", 0));
		assertEquals(2, next.getIntExtra("size", 0));

		ce = launch(ProductCe.class, section(ProductCe.class, "关于我们", 1));
		assertEquals(List.of("发展历程", "企业文化", "公司简介"), rows(ce));
		assertEquals(3, new DBCategoryService(ce).queryCategoryList(1).size());
		next = tap(ce, 2);
		assertEquals(AboutUsDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("typeId", 0));
		for (int online = 1; online >= 0; online--) {
			AboutUsDetails about = launch(AboutUsDetails.class, next);
			Gallery gallery = about.findViewById(R.id.mGallery);
			await(() -> gallery.getAdapter() != null);
			assertTrue(((TextView) about.findViewById(R.id.introduction_text)).getText().toString()
					.contains("示例科技有限公司专注于工业自动化设备"));
			assertEquals(2, gallery.getAdapter().getCount());
			assertEquals("http://localhost:18089/Private/NewsImgs/n1.png", ((Map<?, ?>) gallery.getAdapter().getItem(0)).get("imgUrl"));
			offline();
		}
		assertEquals(ce.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	/** Opened again, the screen's first page replaces the cached one, so the filter lists each product once. */
	@Test
	public void subProducts() {
		productScreen(SubProductActivity.class, 4);
		searchNothing(productScreen(SubProductActivity.class, 4));
	}

	/** As subProducts; also a hidden product right under the category stays out. */
	@Test
	public void searchAndSubProducts() {
		SiteServer.query("UPDATE T_Products SET TypeId = 31 WHERE Id = 314");
		productScreen(SearchAndSubProductActivity.class, 8);
		searchNothing(productScreen(SearchAndSubProductActivity.class, 8));
	}

	/** Online the scroll to the end loads the next page from the site; offline the same scroll shows it from the cache. */
	@Test
	public void searchAndSubProductsCachedPage() {
		Intent in = new Intent().putExtra("typeId", 31).putExtra("tableId", 3);
		for (int online = 1; online >= 0; online--) {
			ListView lv = ((PullToRefreshListView) launch(SearchAndSubProductActivity.class, in).findViewById(R.id.solution_view)).getRefreshableView();
			await(() -> lv.getCount() == 14);
			lv.smoothScrollToPosition(13);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			await(() -> lv.getCount() == 15);
			offline();
		}
	}

	@Test
	public void searchProductList() {
		productScreen(SeachProductListActivity.class, 8);
		// Opened again within a minute, it shows its cache under the search header.
		PreferenceManager.setLong(RuntimeEnvironment.getApplication(), "lastupdateTime", System.currentTimeMillis());
		Activity again = launch(SeachProductListActivity.class, new Intent().putExtra("typeId", 31).putExtra("tableId", 3));
		ListView lv = ((PullToRefreshListView) again.findViewById(R.id.solution_view)).getRefreshableView();
		assertEquals(names(313, 312, 311, 310, 309, 308, 307, 306, 305, 304, 303, 302), names(lv));
	}

	/** Category 31's products (cached), the header search, a tap to ProductDetails, the filter's result. */
	private ListView productScreen(Class<? extends Activity> type, int forms) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("Title", "工业设备").putExtra("typeId", 31).putExtra("tableId", 3).putExtra("size", 2);
		Activity a = launch(type, in);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.solution_view)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> lv.getCount() == 14);
		assertEquals(names(313, 312, 311, 310, 309, 308, 307, 306, 305, 304, 303, 302), names(lv));
		assertEquals(12, new DBProductListServer(a).query(31).size());

		// The keyword typed in the shown header stays when the keyboard opens and the list is laid out shorter.
		((EditText) lv.getChildAt(0).findViewById(R.id.search)).setText("加工");
		lv.layout(0, 0, lv.getWidth(), lv.getHeight() / 2);
		lv.getChildAt(0).findViewById(R.id.fir_list_image).performClick();
		await(() -> names(lv).equals(names(313, 311, 309, 308, 307)));

		shadowOf(lv).performItemClick(1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetails.class.getName(), detail.getComponent().getClassName());
		String[] value = detail.getStringArrayExtra("value");
		assertEquals(forms, value.length);
		assertEquals(names(313).get(0), value[1]);
		assertEquals("p1.png,p3.png", value[2]);
		assertTrue(value[forms - 1].contains("五轴联动立式加工中心"));

		a.findViewById(R.id.feature_set).performClick();
		Intent filter = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SubProCate.class.getName(), filter.getComponent().getClassName());
		shadowOf(a).receiveResult(filter, 30, new Intent().putExtra("threeTypeId", 61));
		// Laid out, the short result stays: no further page is loaded before a scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.RESET, ((ILoadingLayout) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getState());
		assertEquals(names(312, 311), names(lv));
		return lv;
	}

	/** A search that finds nothing keeps the search header, so the user can search again. */
	private static void searchNothing(ListView lv) {
		View header = lv.getAdapter().getView(0, null, lv);
		((EditText) header.findViewById(R.id.search)).setText("无此产品");
		header.findViewById(R.id.fir_list_image).performClick();
		await(() -> lv.getCount() == 2);
		assertNotNull(lv.getAdapter().getView(0, null, lv).findViewById(R.id.search));
	}

	private static Intent section(Class<?> type, String title, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Title", title).putExtra("Id", id);
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.xinwen_list)).getRefreshableView();
	}

	/** Titles of a category list once loaded (its last row is the footer). */
	private static List<Object> rows(Activity a) {
		ListView lv = list(a);
		await(() -> lv.getCount() > 1);
		List<Object> titles = new ArrayList<>();
		for (int i = 0; i < lv.getCount() - 1; i++) {
			titles.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("ItemTitle"));
		}
		return titles;
	}

	private static Intent tap(Activity a, int position) {
		shadowOf(list(a)).performItemClick(position);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Names shown in the product rows between the search header and the footer. */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text_name)).getText().toString());
		}
		return names;
	}

	private static List<String> names(int... ids) {
		List<String> names = new ArrayList<>();
		for (int id : ids) {
			names.add(SiteServer.query("SELECT Name FROM T_Products WHERE Id = ?", id).get(0).get("Name"));
		}
		return names;
	}
}
