/*
 * Drives the settings screen and the activities around it with Robolectric. It checks the push
 * switch, cache clearing, app sharing, the about and version rows, and the share callback
 * activities. It reads results from preferences, toasts, dialogs and the intents the screens
 * start.
 */
package com.drameto.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.drameto.SiteTest;
import com.drameto.config.PreferenceUtil;
import com.drameto.db.DBTableService;
import com.drameto.manager.PushService;
import com.drameto.wxapi.WXEntryActivity;
import com.drameto.yxapi.YXEntryActivity;
import com.zalvotro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SiteTest {

	/** The settings screen from the home's settings button; the push switch saves and broadcasts; clearing the cache. */
	@Test
	public void settings() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MainActivity home = launch(MainActivity.class, null);
		GridView grid = home.findViewById(R.id.gallery);
		// A grid adapter means the home screen has loaded, so its settings button is ready.
		await(() -> grid.getAdapter() != null);
		home.findViewById(R.id.feature_set).performClick();
		SettingActivity settings = launch(SettingActivity.class, shadowOf(home).getNextStartedActivity());

		CheckBox push = settings.findViewById(R.id.check);
		// Push starts out on, so one click is expected to turn it off.
		assertTrue(push.isChecked());
		push.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceUtil.getInstance(settings).getPush());
		assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
		// Robolectric records services stopped through the application, and turning push off must
		// stop PushService.
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		DBTableService sections = new DBTableService(settings);
		settings.findViewById(R.id.clear_layout).performClick();
		// Six cached sections exist before clearing, so the empty check below proves the confirm
		// button cleared them.
		assertEquals(6, sections.queryCategoryList().size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the clearing work posted to the main looper finish before the database is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sections.queryCategoryList().isEmpty());
		// This toast uses a custom view, so its text is read from toast_text instead of through
		// getTextOfLatestToast.
		assertEquals("缓存已清空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The home screen is restarted with CLEAR_TOP, which drops the activities above it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Sharing the app hands its name and download address to the share stand-in. */
	@Test
	public void shareApp() {
		String url = "http://localhost:18089/Private/update/zalvotro.apk";
		// version_url in the appconfig preferences is the download address that the share text
		// must contain.
		RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit().putString("version_url", url).commit();
		SettingActivity settings = launch(SettingActivity.class, null);
		settings.findViewById(R.id.share_layout).performClick();
		// Sharing goes through a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("企业官网", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	/** The about row opens AboutSettingActivity, which shows the app name and version name. */
	@Test
	public void aboutApp() {
		SettingActivity settings = launch(SettingActivity.class, null);
		settings.findViewById(R.id.about_layout).performClick();
		AboutSettingActivity about = launch(AboutSettingActivity.class, shadowOf(settings).getNextStartedActivity());
		// The name and version are joined with two spaces.
		assertEquals("企业官网  1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
	}

	/** The version row: saved code equal or none gives the notice, a newer one offers the update. */
	@Test
	public void versionRow() {
		// "1" matches the installed version, "" is no saved code, and "2" is newer.
		for (String versione : new String[] { "1", "", "2" }) {
			RuntimeEnvironment.getApplication().getSharedPreferences("appconfig", 0).edit().putString("versione", versione).commit();
			// Clears earlier toasts so each pass sees only its own; the "2" pass shows none, which
			// gives null.
			ShadowToast.reset();
			launch(SettingActivity.class, null).findViewById(R.id.version_layout).performClick();
			// The saved code is the assertion message, so a failure names its pass.
			assertEquals(versione, versione.equals("2") ? null : "当前版本：1.0，已是最新版本", ShadowToast.getTextOfLatestToast());
		}
		// The last pass, "2", leaves the update dialog as the latest dialog.
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertNotNull(update.findViewById(R.id.btn_cancel));
	}

	/** The share callbacks start and finish. */
	@Test
	public void shareCallbacksFinish() {
		// Each callback activity finishes as soon as it starts, even with no intent data.
		assertTrue(launch(WXEntryActivity.class, null).isFinishing());
		assertTrue(launch(YXEntryActivity.class, null).isFinishing());
	}
}
