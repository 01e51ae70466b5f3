/*
 * Drives SuggestMessage end to end: it waits for the feedback types from the site to fill the
 * selector, checks that the checks fail in the order content, phone, email without posting, then
 * posts and reads back the stored row. It then picks another type through the popup list, posts
 * again, and finally breaks the site key so a post fails and the typed text stays.
 */
package com.drameto.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.SiteTest;
import com.zalvotro.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen as the home grid's slot 4 opens it. */
public class FeedbackTest extends SiteTest {

	@Test
	public void typesFromSiteChecksAndPost() {
		SuggestMessage a = launch(SuggestMessage.class,
				new Intent().putExtra("Title", "在线留言").putExtra("Id", 0));
		// The selector text is padded with three spaces; once it shows the first type, the types
		// have loaded and that type is the default.
		Button select = a.findViewById(R.id.select_bt);
		await(() -> select.getText().toString().equals("   产品咨询"));

		EditText content = a.findViewById(R.id.content), tel = a.findViewById(R.id.tel),
				email = a.findViewById(R.id.email);
		Button submit = a.findViewById(R.id.submit);
		// Each click stops at the first bad field, so the fields are filled one at a time: empty
		// content, then a five-digit phone, then an email with no domain.
		submit.performClick();
		assertEquals(a.getString(R.string.suggest_not_null), ShadowToast.getTextOfLatestToast());
		content.setText("价格<含税> & 交期");
		tel.setText("12345");
		submit.performClick();
		assertEquals(a.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
		tel.setText("13800138000");
		email.setText("bad@");
		submit.performClick();
		assertEquals(a.getString(R.string.emial_not_null), ShadowToast.getTextOfLatestToast());
		// None of the rejected submits reached the site.
		assertTrue(SiteServer.query("SELECT * FROM T_Feedback").isEmpty());

		email.setText("li@example.com");
		submit.performClick();
		await(() -> a.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
		// A successful post clears the content field.
		assertEquals("", content.getText().toString());
		Map<String, String> row = SiteServer.query("SELECT * FROM T_Feedback").get(0);
		// The default type is stored as 91; the second type picked below is stored as 92.
		assertEquals("91", row.get("TypeId"));
		assertEquals("价格<含税> & 交期", row.get("Content"));
		assertEquals("13800138000", row.get("Mobile"));
		assertEquals("li@example.com", row.get("Email"));
		// Content is stored as typed, while SubmitContent holds the HTML-escaped form in which <,
		// > and & become entities.
		assertTrue(row.get("SubmitContent").contains("价格&lt;含税&gt; &amp; 交期"));

		select.performClick();
		// The selector opens a PopupWindow, reached through the application's latest popup and
		// then its list view.
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("售后服务", ((TextView) types.getAdapter().getView(1, null, types)
				.findViewById(R.id.myspinner_dropdown_txt)).getText().toString());
		shadowOf(types).performItemClick(1);
		assertEquals("   售后服务", select.getText().toString());
		content.setText("交期");
		submit.performClick();
		// The cleared content field signals that the second post succeeded.
		await(() -> content.length() == 0);
		assertEquals("92", SiteServer.query("SELECT * FROM T_Feedback WHERE Content = ?", "交期").get(0).get("TypeId"));

		// The site turns the message away: failure is told and the text stays.
		SiteServer.query("UPDATE Sites SET SiteKey = 'changed'");
		// With the key changed the site refuses the post, so the failure toast appears and the
		// content is kept.
		content.setText("交期");
		submit.performClick();
		await(() -> a.getString(R.string.get_data_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("交期", content.getText().toString());
	}
}
