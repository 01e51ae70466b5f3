/*
 * Tests MainActivity as the app's home: the site's sections in the grid and their cache, the
 * settings button, the double back press, the offline grid, a trial-over site, the saved site
 * config with its update download, the push consent dialog and the service it starts or stops, and
 * the database upgrade step. shown finds a showing dialog by a view it contains, and names joins
 * the grid items' Name values. Some tests launch the home several times and rely on preferences
 * saved by the earlier launch.
 */
package com.drameto.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

import com.drameto.SiteTest;
import com.drameto.config.PreferenceUtil;
import com.drameto.db.DBHelper;
import com.drameto.db.DBTableService;
import com.drameto.manager.PushService;
import com.drameto.myview.PushDialog;
import com.zalvotro.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends SiteTest {

	/**
	 * One back-key down event, reused for every press.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** The site's six sections in their slots, cached; settings button; back twice exits. */
	@Test
	public void home() {
		MainActivity home = launch(MainActivity.class, null);
		GridView grid = home.findViewById(R.id.gallery);
		await(() -> grid.getAdapter() != null);
		// names adds a '|' after every section, including the last.
		assertEquals("产品中心|新闻资讯|解决方案|关于我们|在线留言|联系我们|", names(grid));
		// All six sections are cached locally.
		assertEquals(6, new DBTableService(home).queryCategoryList().size());

		home.findViewById(R.id.feature_set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Nothing here answers the home intent of the exit branch, so startActivity throws there
		// and System.exit is never reached.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The first press only warns with a toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals("再按一次退出企业官网", ShadowToast.getTextOfLatestToast());
		// Letting 2 s pass ends the press window, so the next press counts as a first press again
		// and shows a second toast instead of exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(2, ShadowToast.shownToastCount());
		// A second press within 2 s starts the home screen.
		ActivityNotFoundException exit = assertThrows(ActivityNotFoundException.class,
				() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// The exception carries the action of the unresolved intent, showing that the exit branch
		// tried to start the home screen.
		assertEquals(Intent.ACTION_MAIN, exit.getMessage());
	}

	/** Offline: the notice and the grid cached by the start before. */
	@Test
	public void offlineShowsCachedGrid() {
		// The online launch fills the cache that the offline launch shows.
		GridView online = launch(MainActivity.class, null).findViewById(R.id.gallery);
		await(() -> online.getAdapter() != null);
		offline();
		GridView grid = launch(MainActivity.class, null).findViewById(R.id.gallery);
		await(() -> grid.getAdapter() != null);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(names(online), names(grid));
	}

	/** The trial-over site answers 1200: warning dialog, no sections. */
	@Test
	public void trialOverWarns() {
		// A static field chosen before the launch decides which site the app queries; site 2 is
		// the trial-over one.
		WebApplication.siteId = 2;
		MainActivity home = launch(MainActivity.class, null);
		await(() -> shown(R.id.tv_content) != null);
		// No sections come back, so the grid gets no adapter and nothing is cached.
		assertNull(((GridView) home.findViewById(R.id.gallery)).getAdapter());
		assertTrue(new DBTableService(home).queryCategoryList().isEmpty());
	}

	/** The start saves the site's config; its newer versionCode offers the update, which downloads and installs. */
	@Test
	public void startConfigOffersUpdate() {
		// Turning IsOpenPC off on the site makes the saved "0" prove that the values come from the
		// site config.
		SiteServer.query("UPDATE Sites SET IsOpenPC = 0 WHERE Id = 1");
		MainActivity home = launch(MainActivity.class, null);
		SharedPreferences config = home.getSharedPreferences("appconfig", 0);
		// The config is saved asynchronously, so the test waits for all three keys.
		await(() -> config.contains("versione") && config.contains("version_url") && config.contains("IsOpenPC"));
		assertEquals("2", config.getString("versione", null));
		assertEquals("http://localhost:18089/Private/update/zalvotro.apk", config.getString("version_url", null));
		assertEquals("1", config.getString("IsOpenMobile", null));
		assertEquals("0", config.getString("IsOpenPC", null));

		// The update dialog is found by its cancel button, and its OK button is pressed.
		shown(R.id.btn_cancel).findViewById(R.id.btn_ok).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The APK is downloaded into the app's external files directory and must match the size of
		// the stub file the site serves.
		assertTrue(apk.getPath().startsWith(home.getExternalFilesDir(null).getPath()));
		assertEquals(new File("stubs/site/Private/update/zalvotro.apk").length(), apk.length());
	}

	/** A site versionCode that is not newer offers nothing. */
	@Test
	public void sameVersionOffersNothing() {
		// With this value the saved versione becomes "1", which is not newer, so no update dialog
		// may appear.
		SiteServer.query("UPDATE T_AppConfig SET Value = '2,1' WHERE SiteId = 1 AND Id = 11164");
		SharedPreferences config = launch(MainActivity.class, null).getSharedPreferences("appconfig", 0);
		// Waits for the config to be saved first, so the missing dialog is not just a dialog that
		// has not appeared yet.
		await(() -> "1".equals(config.getString("versione", null)));
		assertNull(shown(R.id.btn_cancel));
	}

	/** The first start asks; the choice is saved and broadcast, and the receiver starts or stops PushService. */
	@Test
	public void firstLaunchAsksPush() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MainActivity home = launch(MainActivity.class, null);
		// The first start starts PushService before the consent dialog is answered.
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		Dialog ask = shown(R.id.btnCancel);
		assertTrue(ask instanceof PushDialog);
		// Declining saves push off, and after the looper runs the broadcast the receiver stops the
		// service.
		ask.findViewById(R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceUtil.getInstance(home).getPush());
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		// A later start asks no more and keeps the saved choice.
		launch(MainActivity.class, null);
		// A later start shows no dialog, stops the service again and starts nothing.
		assertNull(shown(R.id.btnCancel));
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertNull(app.getNextStartedService());

		// Setting first back to true makes the next start ask again; confirming saves push on and
		// starts the service.
		PreferenceUtil.getInstance(home).setFirst(true);
		launch(MainActivity.class, null);
		shown(R.id.btnConfirm).findViewById(R.id.btnConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceUtil.getInstance(home).getPush());
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	/** The database's upgrade step: an older table takes the new columns and keeps its rows. */
	@Test
	public void upgradeRebuildsTable() {
		// Runs inside an instance initializer of an anonymous DBHelper subclass, which gives it
		// the helper's own database and its upgradeTables method.
		new DBHelper(RuntimeEnvironment.getApplication()) {
			{
				SQLiteDatabase db = getWritableDatabase();
				// The old t_news has an author column and one row; after the upgrade the table
				// answers a query on auther and still holds that row.
				db.execSQL("CREATE TABLE t_news (_id integer primary key autoincrement,categoryId integer,name varchar(20),summary varchar(20),imgUrl varchar(20),serverTime varchar(20),author varchar(20))");
				db.execSQL("INSERT INTO t_news (categoryId,name) VALUES (1,'a')");
				upgradeTables(db, "t_news");
				Cursor rows = db.rawQuery("SELECT auther FROM t_news", null);
				assertEquals(1, rows.getCount());
				rows.close();
			}
		};
	}

	/**
	 * Returns the first showing dialog that contains the view, or null; dialogs are found by their
	 * content because their classes differ.
	 */
	private static Dialog shown(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is a Map, and its Name value is appended with a '|' after it.
			names.append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("Name")).append('|');
		}
		return names.toString();
	}
}
