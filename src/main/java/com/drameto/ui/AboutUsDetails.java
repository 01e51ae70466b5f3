/*
 * Shows one detail record, its text plus a strip of images, for the typeId passed in the intent.
 * onCreate first reads any cached record for that typeId from DBAboutDetailsService and then asks
 * SoapHttpRequest for the record, with MySoapHandle as the target of the reply. On a reply,
 * parseResult fills the details field, the cache for that typeId is rewritten with it and initData
 * shows it. With no network the cached record is shown instead. The details field is shared by the
 * cache read, the parser and the handler.
 */
package com.drameto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.drameto.adapter.GalleryAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 关于我们详细信息
 * 
 *
 */
public class AboutUsDetails extends Activity implements View.OnClickListener {

	
	
	
	private Gallery mGallery;
	private GalleryAdapter mGalleryAdapter;
	/**
	 * One map per image, under the key imgUrl, built by initData and handed to GalleryAdapter.
	 */
	private List<Map<String, Object>> listGallerys = new ArrayList<Map<String, Object>>();
	/** 介绍文字 */
	private TextView introduction_text;

	private AboutDetail details;
	private DBAboutDetailsService service ;
	/**
	 * Receives the request's result messages; handleMessage chooses what to do by the message
	 * code.
	 */
	private MySoapHandle mySoapHandle;
	
	/** 栏目Id */
	private int typeId;

	/** 表格Id */
	private int tableId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		initView();
		// Runs after initView because the cache lookup needs typeId from the intent, and the
		// handler must exist before loadData passes it to the request.
		service = new DBAboutDetailsService(AboutUsDetails.this);
		mySoapHandle = new MySoapHandle();
		details = service.query(typeId);
		loadData();
	}


	private void initView() {
		String detail = getResources().getString(R.string.detail);
		new TitleManager(AboutUsDetails.this, true, detail, false, false).set();
		// Both extras fall back to 0 when the intent does not carry them.
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		introduction_text = (TextView) findViewById(R.id.introduction_text);
	}

	/** 加载数据 */
	private void loadData() {
		// 获得详细内容
		SoapHttpRequest request = new SoapHttpRequest();
		// Asks for Id, App_Content and RelatedImages of shown rows with this typeId, ordered by
		// Order descending; because parseResult keeps only the last Row, the record shown is the
		// one with the lowest Order.
		request.getCtgoryOrContent(AboutUsDetails.this, mySoapHandle, DeviceManager.getMyUUID(this),
				WebApplication.siteId, 4, tableId, 2,
				"[Id],[App_Content],[RelatedImages]",
				"[App_IsShow]=1 and [TypeId] =" + typeId, "[Order] DESC", 0, 0, "", false,"2014-04-10 08:55:00");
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
		// Each Row start tag replaces details with a new object, so with several rows the last one
		// wins, and a reply with no Row leaves the cached record in place.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			switch (eventType) {
			// 读取到了开始标签
			case XmlPullParser.START_TAG:

				if ("Row".equals(tagName)) {
					details = new AboutDetail();
				}

				if (details != null) {
					if (tagName.equalsIgnoreCase("App_Content")) {
						details.setTypeId(typeId);
						// Steps from the start tag onto its text event so getText returns the
						// element's content; the loop's own next() then moves on to the end tag.
						parser.next();
						details.setContent(parser.getText());
					} else if (tagName.equalsIgnoreCase("RelatedImages")) {
						parser.next();
						// RelatedImages is kept in the title slot; initData later splits it into
						// image names.
						details.setTitle(parser.getText());
					} 

				}

				break;

			// 读取到了结束标签
			case XmlPullParser.END_TAG:
				// Row is matched by exact case at the start tag but without regard to case here.
				if (tagName.equalsIgnoreCase("Row")) {
					System.out.println("details==" + details.toString());
				}
				break;
			}
			eventType = parser.next();
		}

	}
	
	
	/**
	 * Fills the text view and builds the gallery list: the title field is split on commas and each
	 * name gets IMGURL and NewsImgs/ in front, so "a.jpg,b.jpg" gives two entries ending in
	 * NewsImgs/a.jpg and NewsImgs/b.jpg, while a null title gives one entry ending in NewsImgs/.
	 */
	private void initData(AboutDetail detail) {
		mGallery = (Gallery) findViewById(R.id.mGallery);
		introduction_text.setText(detail.getContent());
		String[] imageUrl;
		if(detail.getTitle()==null){
			imageUrl = new String[]{""};
		}else{
			imageUrl = detail.getTitle().split(",");
		}
		for (int i=0;i<imageUrl.length;i++) {
			System.out.println("imageUrl[i]=="+imageUrl[i]);
			Map<String, Object> map = new HashMap<String, Object>();
			
			String url = WebApplication.IMGURL 
					+ "NewsImgs/" + imageUrl[i];
			map.put("imgUrl",url );
			listGallerys.add(map);
		}
		mGalleryAdapter = new GalleryAdapter(this, listGallerys);
		mGallery.setUnselectedAlpha(100);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setFocusable(true);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public void onClick(View v) {
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
	 * Code 1 carries the reply text in obj, code 2 is only logged, FAIL_XML_RESULT shows the
	 * timeout toast, and NO_NET falls back to the cached record.
	 */
	class MySoapHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				result = msg.obj.toString();
				// A reply that contains the substring 1200 anywhere is not parsed; only the
				// try_out_past toast is shown.
				if (result.indexOf("1200") >= 0) {
					String try_out_past = getResources().getString(R.string.try_out_past);
					ToastManager.show(AboutUsDetails.this, try_out_past, 0);
				}
				else
				{
					try {
						// 解析读取的xml文件
						parseResult(result);
						if (details == null) {
							// Neither the cache nor the reply holds a record.
							ToastManager.show(AboutUsDetails.this, R.string.no_data);
						} else {
							// The stored data for this typeId is cleared before the current record
							// is added, whether that record came from the reply or from the cache.
							service.detelall(typeId);
							// 清空并添加信息
							service.addList(details);
							initData(details);
						}
					} catch (Exception e) {
						System.out.println("异常==" + e.toString());
						e.printStackTrace();
						ToastManager.show(AboutUsDetails.this, R.string.get_data_failed);
					}
				}
				break;
			case 2:
				// 网络连接错误
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.FAIL_XML_RESULT:
				// 提示网络超时
				String connect_timeout = getResources().getString(R.string.connect_timeout);
				ToastManager.show(AboutUsDetails.this, connect_timeout);
				break;
			case SoapConstants.NO_NET:// 使用缓存数据
				
				if (details == null) {
					ToastManager.show(AboutUsDetails.this, R.string.no_data);
				} else {
					ToastManager.show(AboutUsDetails.this, R.string.no_net);
					initData(details);
				}
				break;
			}
		}
		
	}
	
	
	
}
