/*
 * Shows one record's HTML content for a typeId in a WebView, titled with the intent's Title extra.
 * The cached record for the typeId is read first, then a request is sent with MySoapHandle as the
 * target of the reply. parseResult fills the shared details field, and the cache is rewritten
 * before initData renders the record. With no network the cached record is rendered instead. The
 * WebView is paused and resumed along with the activity.
 */
package com.drameto.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drameto.bean.AboutDetail;
import com.drameto.config.AppTools;
import com.drameto.db.DBAboutDetailsService;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 关于我们详细介绍
 * 
 *
 */
public class AboutUsDetailsByWebView extends BaseActivity implements View.OnClickListener {
	
	private DBAboutDetailsService service;
	private AboutDetail details;
	private WebView a_WebView;
	private MySoapHandle mySoapHandle;

	/** 栏目Id */
	private int typeId;

	/** 表格Id */
	private int tableId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
		service = new DBAboutDetailsService(AboutUsDetailsByWebView.this);
		mySoapHandle = new MySoapHandle();
		// details starts out as the cached record, so NO_NET and a reply without a Row still have
		// something to show; initView must run first so typeId is set.
		details = service.query(typeId);
		loadData();
	}

	private void initView() {
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		String title = getIntent().getStringExtra("Title");
		// Unlike the gallery screen, the title bar here also receives tableId and typeId.
		new TitleManager(AboutUsDetailsByWebView.this, true, title, false, false, tableId, typeId).set();
		a_WebView = (WebView) findViewById(R.id.a_WebView);
		a_WebView.getSettings().setJavaScriptEnabled(true);
		// Cached resources are used even when they are stale, and the network only when nothing is
		// cached.
		a_WebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		a_WebView.getSettings().setBlockNetworkImage(false);
		a_WebView.getSettings().setBlockNetworkLoads(false);
		a_WebView.setWebChromeClient(new WebChromeClient());		
		// Clearing both the colour and the background drawable's alpha lets the layout behind show
		// through the page.
		a_WebView.setBackgroundColor(Color.TRANSPARENT); //设置背景色  
	    a_WebView.getBackground().setAlpha(0); //设置填充透明度 范围：0-255  	
	}

	
	 
	/** 加载数据 */
	private void loadData() {
		// 获得详细内容
		SoapHttpRequest request = new SoapHttpRequest();
		// Asks for Title and App_Content, ordered by Order ascending and then Id descending;
		// parseResult keeps the last Row, so the record shown has the highest Order and, among
		// those, the lowest Id.
		request.getCtgoryOrContent(AboutUsDetailsByWebView.this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId, 4,
				tableId, 2, "[Title],[App_Content]",
				"[App_IsShow]=1 and [TypeId] =" + typeId, "[Order] ASC,[Id] DESC", 0,
				0, "", false,"2014-04-10 08:55:00");
	}

	/** 解析数据 */
	private void parseResult(String result) throws Exception {
		// 将返回结果变为流
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		// 设置解析的xml输入流和编码
		parser.setInput(xml, "utf-8");
		// 读取第一个事件类型
		int eventType = parser.getEventType();
		System.out.println("result==" + result);
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			switch (eventType) {
			// 读取到了开始标签
			case XmlPullParser.START_TAG:

				// Each Row start tag replaces details, so the last row in the reply wins and a
				// reply without a Row keeps the cached record.
				if ("Row".equals(tagName)) {
					details = new AboutDetail();
				}

				if (details != null) {
					// typeId is set on the record only when a Title element is seen.
					if (tagName.equalsIgnoreCase("Title")) {
						details.setTypeId(typeId);
						// next() moves onto the text event so that getText gives the element's
						// content.
						parser.next();
						details.setTitle(parser.getText());
					}
					if (tagName.equalsIgnoreCase("App_Content")) {
						parser.next();
						details.setContent(parser.getText());
					}

				}

				break;

			// 读取到了结束标签
			case XmlPullParser.END_TAG:
				if (tagName.equalsIgnoreCase("Row")) {
					System.out.println("details==" + details.toString());
				}
				break;
			}
			eventType = parser.next();
		}

	}
	
	
	private void initData(AboutDetail detail) {
		// This reads the field details rather than the parameter; every caller passes that same
		// field. The content goes through replaceImgSrc, which makes its site-relative addresses
		// absolute with siteDomain.
		a_WebView.loadDataWithBaseURL(null,
				replaceImgSrc(details.getContent(), getString(R.string.siteDomain)), "text/html", "utf-8", null);
	}

	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Looks up the WebView's public onPause by name and calls it with no arguments; any
			// lookup or call failure is only printed, and the activity still pauses.
			Method method = a_WebView.getClass().getMethod("onPause");
			method.invoke(a_WebView, (Object[]) null);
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
			// Mirrors onPause, so the WebView resumes along with the activity.
			Method method = a_WebView.getClass().getMethod("onResume");
			method.invoke(a_WebView, (Object[]) null);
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

	
	/**
	 * Created on the main thread in onCreate, so replies are handled there and can update the
	 * WebView. Code 1 with a null obj is treated as a timeout, as is FAIL_XML_RESULT; code 2 is
	 * only logged, and NO_NET renders the cached record.
	 */
	class MySoapHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					
					result = msg.obj.toString();
					// A reply that contains the substring 1200 is dropped here with no toast,
					// unlike on the gallery screen.
					if (result.indexOf("1200") >= 0) {
						// 含有1200时不做处理
					}
					else
					{
						try {
							// 解析读取的xml文件
							parseResult(result);
							if (details == null) {
								// Neither the cache nor the reply holds a record.
								ToastManager.show(AboutUsDetailsByWebView.this, R.string.no_data);
							} else {
								// The cache for this typeId is cleared and refilled with the
								// current record before it is rendered, so a later service.query
								// for this typeId, as in onCreate, can find it.
								service.detelall(typeId);
								// 清空并添加信息
								service.addList(details);
								initData(details);
							}
						} catch (Exception e) {
							System.out.println("异常==" + e.toString());
							e.printStackTrace();
							ToastManager.show(AboutUsDetailsByWebView.this, R.string.get_data_failed);
						}
					}
				}else
				{
					// 没有返回结果，提示网络超时
					String connect_timeout = getResources().getString(R.string.connect_timeout);
					ToastManager.show(AboutUsDetailsByWebView.this, connect_timeout);
				}
				break;
			case 2:
				// 网络连接错误
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.FAIL_XML_RESULT:
				// 提示网络超时
				String connect_timeout = getResources().getString(R.string.connect_timeout);
				ToastManager.show(AboutUsDetailsByWebView.this, connect_timeout);
				break;
			case SoapConstants.NO_NET:// 使用缓存数据
				
				if (details == null) {
					ToastManager.show(AboutUsDetailsByWebView.this, R.string.no_data);
				} else {
					ToastManager.show(AboutUsDetailsByWebView.this, R.string.no_net);
					initData(details);
				}
				break;
			}
		}
		
	}
	
	
	
}
