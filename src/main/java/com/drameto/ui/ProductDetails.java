/*
 * Shows one product from an intent string array: its name, a column of related images and the
 * introduction as HTML in a WebView. It then sets the title bar, with sharing turned on by the
 * site's stored app config.
 */
package com.drameto.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drameto.manager.TitleManager;
import com.zalvotro.R;

/**
 * 产品详情
 * "value" holds title, name, related images, then the introduction (4 items); 7 items add small
 * image, tableId and id; 8 items put code, date, weight and style before the introduction.
 */
public class ProductDetails extends BaseActivity {

	// 产品名称
	private TextView product_name;
	// 相关图片
	private LinearLayout images_layout;
	// 产品介绍
	private WebView p_WebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		initOption();
		initView();
	}

	private void initView() {
		String[] value = getIntent().getStringArrayExtra("value");
		String title = value[0];
		String name = value[1];
		String relatedImages = value[2];
		String content = value.length == 8 ? value[7] : value[3];
		String smallImageUrl = null;
		int tableId = 0;
		int id = 0;
		// Only the 7-item form carries share data; other lengths keep a null image and zero ids
		// for TitleManager. Non-numeric ids throw NumberFormatException.
		if (value.length == 7) {
			smallImageUrl = value[4];
			tableId = Integer.parseInt(value[5]);
			id = Integer.parseInt(value[6]);
		}

		product_name = (TextView) findViewById(R.id.product_name);
		product_name.setText(name);

		// RelatedImages 为逗号分隔的图片文件名，没有相关图片时为 null
		images_layout = (LinearLayout) findViewById(R.id.Llayout);
		// An entry such as "a.jpg,b.jpg" gives two views, loading ProductImg/Small/a.jpg and
		// ProductImg/Small/b.jpg under IMGURL.
		for (String image : relatedImages == null ? new String[0] : relatedImages.split(",")) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			images_layout.addView(imageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageLoader.displayImage(WebApplication.IMGURL + "ProductImg/Small/" + image, imageView, options);
		}

		p_WebView = (WebView) findViewById(R.id.p_WebView);
		WebSettings webSettings = p_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false); // 允许加载网络图像
		webSettings.setBlockNetworkLoads(false); // 允许加载网络资源
		p_WebView.setWebChromeClient(new WebChromeClient());
		p_WebView.setBackgroundColor(Color.TRANSPARENT);
		// Relative image and link addresses get the site domain put first, because a null base URL
		// gives them nothing to resolve against.
		p_WebView.loadDataWithBaseURL(null, replaceImgSrc(content, getString(R.string.siteDomain)), "text/html", "utf-8", null);

		// 站点开启分享时显示分享按钮
		SharedPreferences userInfo = getSharedPreferences("appconfig", MODE_PRIVATE);
		String IsOpenMobile = userInfo.getString("IsOpenMobile", "");
		String IsOpenPC = userInfo.getString("IsOpenPC", "");
		// Either flag set to "1" or "2" turns sharing on; a missing key reads as empty, so sharing
		// stays off.
		boolean share = IsOpenMobile.equals("1") || IsOpenPC.equals("1") || IsOpenPC.equals("2") || IsOpenMobile.equals("2");
		new TitleManager(this, true, title, false, share, smallImageUrl, name, content, tableId, id).set();
	}

}
