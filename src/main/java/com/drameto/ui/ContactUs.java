/*
 * Shows one HTML content record in a WebView. The record is cached in a local database and
 * refreshed by a SOAP request. onCreate first reads the cached Contact, then sets up the views and
 * starts the request. The reply arrives as a Message in MySoapHandle, which runs on the main
 * thread. A good reply is parsed into the shared contact field, saved back as the cache, rendered
 * and used to build the share title; with no network, the cached contact is shown instead.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.drameto.bean.Contact;
import com.drameto.config.AppTools;
import com.drameto.db.DBContactService;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.StringManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("SetJavaScriptEnabled")
public class ContactUs extends BaseActivity {
	/**
	 * Local store of the record: read in onCreate, and replaced after each successful parse.
	 */
	private DBContactService service;
	private TextView title;
	private WebView c_webView;
	/**
	 * Shared between the database read, parseResult and every display step; null means neither
	 * source has produced a record.
	 */
	private Contact contact;
	private MySoapHandle mySoapHandle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_us);
		mySoapHandle = new MySoapHandle();
		service = new DBContactService(this);
		// Read before the request starts, so the NO_NET branch of the handler has a fallback to
		// show.
		contact = service.select();
		// Must run before loadDate, because handler callbacks use c_webView.
		initView();
		loadDate();
	}

	private void initDate(Contact contact) {
		// The stored HTML and the site domain go through replaceImgSrc before loading; the null
		// base URL and history URL leave the page without an origin.
		c_webView.loadDataWithBaseURL(null, replaceImgSrc(contact.getApp_Content(), getString(R.string.siteDomain)), "text/html", "utf-8", null);
	}

	private void loadDate() {
		SoapHttpRequest request = new SoapHttpRequest();
		// No result is returned here; success or failure is delivered later as a Message to
		// mySoapHandle.
		request.getCtgoryOrContent(this, mySoapHandle, DeviceManager.getMyUUID(this), WebApplication.siteId, 4, 7, 2, "[App_Content],[Id]", "[App_IsShow]=1", "[Order] DESC", 0, 10, "", false, "2014-04-10 08:55:00");
	}

	private void parseResult(String result) throws Exception {
		// 对收到的xml做解析
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();// 产生第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// The name is null for text events, but it is only read in the START_TAG and END_TAG
			// cases.
			String name = parser.getName();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// Each Result start tag replaces contact with an empty object, and the fields
					// that follow fill it in. If the reply has no Result tag, contact keeps the
					// value read from the database.
					if ("Result".equals(name)) {
						contact = new Contact();
					}
					if (contact != null) {
						if (name.equalsIgnoreCase("App_Content")) {
							// Moves to the text node inside the tag, so getText returns the
							// element's content.
							parser.next();
							contact.setApp_Content(parser.getText());
						} else if (name.equalsIgnoreCase("Id")) {
							parser.next();
							// A non-numeric Id throws NumberFormatException, which the handler
							// turns into the get_data_failed toast.
							contact.setId(Integer.parseInt(parser.getText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("Result")) {
					}
					break;
			}
			eventType = parser.next();
		}
	}

	private void initView() {
		new TitleManager(this, true, getIntent().getStringExtra("Title"), false, true).set();
		c_webView = (WebView) findViewById(R.id.c_webView);
		WebSettings webSettings = c_webView.getSettings();
		// JavaScript is switched on here, and the class-level SuppressLint covers this call.
		c_webView.getSettings().setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 页面缓存
		webSettings.setBlockNetworkImage(false); // 允许加载网络图像
		webSettings.setBlockNetworkLoads(false); // 允许加载网络资源
		c_webView.setWebChromeClient(new WebChromeClient());
		c_webView.setBackgroundColor(Color.TRANSPARENT);
		// Clearing the background keeps the layout behind the page visible.
		c_webView.getBackground().setAlpha(0);
	}

	private void setShare() {
		// The HTML is reduced to plain text, blanks are normalised by StringManager, and the text
		// is split on spaces to get the title parts.
		String titleName = Html.fromHtml(contact.getApp_Content()).toString().trim();
		String[] Name = StringManager.replaceBlank(titleName).split(" ");
		int typeId;
		// The Id extra defaults to 7, so with no Id extra typeId becomes 2; for example, Id 5
		// gives typeId 4.
		if (getIntent().getIntExtra("Id", 7) == 7) {
			typeId = 2;
		} else {
			typeId = 4;
		}
		// split always returns at least one element, so Name[0] exists. Name[1] is used only when
		// there is a second part; otherwise an empty string is passed.
		new TitleManager(this, (getIntent().getStringExtra("Title")), true, Name.length > 1 ? Name[1] : "", Name[0], false, true, true, typeId, contact.getId()).set();
	}

	class MySoapHandle extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1: {
					if (msg.obj != null) {
						String result = msg.obj.toString();
						// Only replies that do not contain "1200" are parsed; any other reply
						// produces no toast and no update.
						if (result.indexOf("1200") < 0) {
							try {
								parseResult(result);
								if (contact == null) {
									ToastManager.show(ContactUs.this, R.string.no_data);
								} else {
									// Clearing the table before inserting leaves this contact as
									// the row the next onCreate reads.
									service.deleteAllData();
									service.insert(contact);
									initDate(contact);
									setShare();
								}
							} catch (Exception e) {
								System.out.println("异常==" + e.toString());
								e.printStackTrace();
								ToastManager.show(ContactUs.this, R.string.get_data_failed);
							}
						}
					} else {
						String no_net_try = getResources().getString(R.string.no_net_try);
						ToastManager.show(ContactUs.this, no_net_try);
					}

				}
					break;
				case 2:
					Log.e(AppTools.TGA, "网络错误");
					break;
				// Offline, the cached record is rendered and the no-network toast is shown; with
				// no cache, only the no-data toast appears.
				case SoapConstants.NO_NET:
					if (contact == null) {
						ToastManager.show(ContactUs.this, R.string.no_data);
					} else {
						ToastManager.show(ContactUs.this, R.string.no_net);
						initDate(contact);
						setShare();
					}
					break;
				case SoapConstants.FAIL_XML_RESULT:
					String get_data_failed = getResources().getString(R.string.get_data_failed);
					ToastManager.show(ContactUs.this, get_data_failed);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The method is looked up by name at runtime, so if it is missing or fails, a stack
			// trace is printed instead of the activity crashing.
			c_webView.getClass().getMethod("onPause").invoke(c_webView, (Object[]) null);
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
			c_webView.getClass().getMethod("onResume").invoke(c_webView, (Object[]) null);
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
