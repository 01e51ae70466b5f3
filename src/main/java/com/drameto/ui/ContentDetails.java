/*
 * Displays one item whose title, date, view count, image URL, ids and HTML body all come from the
 * launching Intent's extras; it makes no network or database calls of its own. All setup happens
 * once in initView: labels, a title bar carrying share data, a share button controlled by stored
 * configuration flags, and a WebView loaded with the body. Pause and resume are passed on to the
 * WebView.
 */
package com.drameto.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drameto.manager.TitleManager;
import com.zalvotro.R;

import java.lang.reflect.InvocationTargetException;

/**
 * 详情
 */
public class ContentDetails extends BaseActivity implements View.OnClickListener {

	// 顶部标题
	private TextView list_title;
	// 顶部时间
	private TextView list_date;
	// 顶部次数
	private TextView list_times;
	// 内容
	private WebView sd_text;

	private ImageView share_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution_details);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Missing keys read as an empty string, which matches no flag value and hides the share
		// button.
		SharedPreferences userInfo = getSharedPreferences("appconfig", MODE_PRIVATE);
		String IsOpenMobile = userInfo.getString("IsOpenMobile", "");
		String IsOpenPC = userInfo.getString("IsOpenPC", "");

		list_title = (TextView) findViewById(R.id.list_title);
		list_date = (TextView) findViewById(R.id.list_date);
		list_times = (TextView) findViewById(R.id.list_times);
		sd_text = (WebView) findViewById(R.id.sd_text);
		list_title.setText(getIntent().getStringExtra("Subtitle"));
		String release_time = getResources().getString(R.string.release_time);
		String browse_count = getResources().getString(R.string.browse_count);
		String ci = getResources().getString(R.string.ci);
		list_date.setText(release_time + getIntent().getStringExtra("Date"));
		// A missing Times extra shows as 0, placed between the two resource strings.
		list_times.setText(browse_count + getIntent().getIntExtra("Times", 0) + ci);
		int tableId = getIntent().getIntExtra("TableId", 0);
		System.out.println(tableId + "--------tableId--------");
		// TableId 4 hides the date and view count; the default of 0 leaves them visible.
		if (4 == tableId) {
			list_date.setVisibility(View.GONE);
			list_times.setVisibility(View.GONE);
		} else {
			list_date.setVisibility(View.VISIBLE);
			list_times.setVisibility(View.VISIBLE);
		}
		String detail = getResources().getString(R.string.detail);
		// Gets the same Subtitle, ImageUrl, TableId and Id extras (the ids default to 0), so the
		// title bar can share this item.
		new TitleManager(this, true, detail, false, true, getIntent().getStringExtra("ImageUrl"),
				getIntent().getStringExtra("Subtitle"), "...", getIntent().getIntExtra("TableId", 0),
				getIntent().getIntExtra("Id", 0)).set();
		share_btn = (ImageView) findViewById(R.id.feature_set);
		// Shown when either flag is "1" or "2"; INVISIBLE keeps the button's space in the layout,
		// unlike GONE.
		if (IsOpenMobile.equals("1") || IsOpenPC.equals("1") || IsOpenPC.equals("2") || IsOpenMobile.equals("2")) {
			share_btn.setVisibility(View.VISIBLE);
		} else {
			share_btn.setVisibility(View.INVISIBLE);
		}
		WebSettings webSettings = sd_text.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 页面缓存
		webSettings.setBlockNetworkImage(false); // 允许加载网络图像
		webSettings.setBlockNetworkLoads(false); // 允许加载网络资源
		// Built-in zoom, narrow-column layout and saved form data apply only to this screen's
		// WebView.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSaveFormData(true);
		sd_text.setWebChromeClient(new WebChromeClient());
		sd_text.setBackgroundColor(Color.TRANSPARENT);
		sd_text.getBackground().setAlpha(0);

		// The Content extra and the site domain go through replaceImgSrc, then load as UTF-8 HTML
		// with no base URL.
		sd_text.loadDataWithBaseURL(null, replaceImgSrc(getIntent().getStringExtra("Content"), getString(R.string.siteDomain)), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Called by reflection, so a missing or failing method only prints a stack trace.
			sd_text.getClass().getMethod("onPause").invoke(sd_text, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Mirrors onPause, so the WebView resumes whenever the activity does.
			sd_text.getClass().getMethod("onResume").invoke(sd_text, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

}
