/*
 * Shows a paged, searchable product list for the type id passed in the launching intent. It keeps
 * the list filled from a SOAP service and a local cache. initView reads the extras and wires
 * pull-to-refresh, then onCreate reads the first cached page and requests the first network page.
 * Each reply reaches MySoapHandle on the UI thread: parseResult turns the XML into ProductList
 * rows, the rows are stored through DBProductListServer and appended to mData, and initData
 * rebuilds the adapter. Scrolling down reads further cached pages and falls back to the network
 * once the cache runs dry. The header row's search box queries the server, or the cache when
 * offline.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.bean.ProductList;
import com.drameto.config.AppTools;
import com.drameto.db.DBProductListServer;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.NetManager;
import com.drameto.manager.PreferenceManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.refresh.view.MyListView;
import com.drameto.refresh.view.PullToRefreshBase;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.zalvotro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubProductActivity extends Activity implements View.OnClickListener {

	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private MyAdapter adapter;
	/**
	 * Renders refresh times as month-day hour:minute, e.g. a time on 5 March at 14:30 prints as
	 * 03-05 14:30.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Decides whether a network reply replaces the shown list (true) or is appended to it (false);
	 * it is set before each loadData call.
	 */
	private boolean isPullDown;
	private String lastCacheTime;
	private ImageButton back_button;
	/**
	 * Adapter backing list: slot 0 is always null and stands for the search header, so product i
	 * sits at position i+1.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Row being built by parseResult; it is null outside a Row element, so field tags outside rows
	 * are ignored.
	 */
	private ProductList productList;
	/**
	 * Rows from the most recent parse; a new list is created at START_DOCUMENT of each parse.
	 */
	private List<ProductList> productLists;
	private SoapHttpRequest request;
	private MySoapHandle mySoapHandle;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private EditText search;
	private ImageView list_image;
	private View header;
	private int tableId;
	private DBProductListServer service;
	/**
	 * Last page read from the cache; the first page read in onCreate is what NO_NET falls back to.
	 */
	private List<ProductList> mDbData = new LinkedList<ProductList>();
	private List<ProductList> sData = new LinkedList<ProductList>();
	/**
	 * Everything currently shown, accumulated page by page.
	 */
	private ArrayList<ProductList> mData = new ArrayList<ProductList>();
	/**
	 * Cache page counter for scrolling; pull-down resets it to 0.
	 */
	private int index;
	private int typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution);
		initView();
		mySoapHandle = new MySoapHandle();
		service = new DBProductListServer(this);
		// The cached first page is read before the network call so an offline reply has something
		// to display.
		mDbData = service.query(typeId, 0, SoapConstants.PAGESIZE);
		isPullDown = true;// the first page replaces the cached one
		loadData(0, SoapConstants.PAGESIZE);
	}

	/**
	 * Sends an asynchronous request whose reply arrives in MySoapHandle. The filter matches shown
	 * products whose type is typeId or whose type's ParentIDList contains ",typeId,", e.g. typeId
	 * 7 matches ",1,7,". begin is the row offset and pageSize the row count.
	 */
	private void loadData(int begin, int pageSize) {
		// onClick's search reuses this instance, so a loadData call must have run first; onCreate
		// ensures it.
		request = new SoapHttpRequest();
		System.out.println("typeId==7" + typeId);
		request.getCtgoryOrContent(SubProductActivity.this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId,
				4, tableId, 2, 
				"[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]",
				"[App_IsShow]=1 and "
						+ "([TypeId] in (select [Id] from T_ProductTypes  where "
						+ "[ParentIDList] like '%," + typeId + ",%') or [TypeId] =" + typeId + ")",
				"[Order] DESC", begin, pageSize, "App_Introduce", false,
				"2014-04-10 08:55:00");
	}

	/**
	 * Walks the reply with a pull parser. A Row start tag begins a ProductList, each known child
	 * tag fills one field from the text that follows, and the Row end tag appends it. Non-numeric
	 * TypeId or Id text makes parseInt throw; callers catch this and show get_data_failed.
	 */
	private void parseResult(String result) throws Exception {
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				productLists = new ArrayList<ProductList>();
				break;
			case XmlPullParser.START_TAG:
				if ("Row".equals(nodeName)) {
					productList = new ProductList();
					// Tagging rows with the screen's typeId lets the cache return them per screen.
					productList.setParentId(typeId);
				}
				if (productList != null) {
					if ("TypeId".equals(nodeName)) {
						// Moves to the element's text node so getText returns its content.
						parser.next();
						String id = parser.getText();
						productList.setTypeId(Integer.parseInt(id));
					} else if (nodeName
							.equalsIgnoreCase("Name")) {
						parser.next();
						productList.setName(parser.getText());
					} else if (nodeName
							.equalsIgnoreCase("Id")) {
						parser.next();
						productList.setId(Integer.parseInt(parser.getText()));
					} else if (nodeName
							.equalsIgnoreCase("App_Introduce")) {
						parser.next();
						productList.setIntroduce(parser.getText());
					} else if (nodeName
							.equalsIgnoreCase("App_SmallImageUrl")) {
						parser.next();
						// The server sends only a file name; the full small-image URL is IMGURL +
						// "ProductImg/Small/" + name.
						String url = WebApplication.IMGURL + "ProductImg/Small/"
								+ parser.getText();
						productList.setSmallImageUrl(url);
					} else if (nodeName
							.equalsIgnoreCase("RelatedImages")) {
						parser.next();
						productList.setRelatedImages(parser.getText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Clearing productList after appending keeps tags that fall between rows from
				// changing a finished row.
				if (nodeName.equalsIgnoreCase("Row")) {
					productLists.add(productList);
					productList = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}

	private void initView() {
		// Both ids default to 0 when the extra is absent.
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		// A positive "size" extra picks the title bar variant that also receives tableId and
		// typeId.
		if(getIntent().getIntExtra("size", 0)>0){
		new TitleManager(SubProductActivity.this, true, getIntent()
				.getStringExtra("Title"), true, true,tableId,typeId).set();
		}else{
			new TitleManager(SubProductActivity.this, true, getIntent()
					.getStringExtra("Title"), false, false).set();
		}
		back_button = (ImageButton) findViewById(R.id.back_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.solution_view);
		back_button.setOnClickListener(this);
		// Manual pull-up is off; reaching the bottom of the list triggers onPullUpToRefresh
		// instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyListView> refreshView) {
						// Offline, pull-down only ends the indicator and leaves the list as it is.
						if (NetManager.isNetworkConnected(SubProductActivity.this)) {
							isPullDown = true;
							loadData(0, SoapConstants.PAGESIZE);
							// After the reset, the next scroll load increments index to 1 and
							// reads the cache from offset PAGESIZE, e.g. row 10 when PAGESIZE is
							// 10.
							index = 0;
							// 保存最后一次刷新的时间
							PreferenceManager.setLong(
									SubProductActivity.this,
									"lastupdateTime",
									System.currentTimeMillis());
						} else {
							String no_net_please_check = getResources()
									.getString(R.string.no_net_please_check);
							ToastManager.show(SubProductActivity.this,
									no_net_please_check);
							mPullListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyListView> refreshView) {
						System.out.println("加载更多+++++++++++++++++++++");
						// index selects the cache window: index 2 with PAGESIZE 10 reads rows 20
						// to 29 for typeId.
						index++;
						mDbData = service.query(typeId,index * SoapConstants.PAGESIZE,
								SoapConstants.PAGESIZE);
						if (mDbData.size() != 0) {
							mData.addAll(mDbData);
							System.out.println("总共获取的数据mData=="
									+ mData.size());
							if (mDbData.size() != 0) {
								initData(mData);
								mPullListView.onPullUpRefreshComplete();
							} else {
								String data_loaded = getResources()
										.getString(R.string.data_loaded);
								ToastManager
										.show(SubProductActivity.this, data_loaded);
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(false);
							}
						} else {
							// Cache exhausted: the next network page starts at the number of rows
							// already shown and is appended.
							isPullDown = false;
							System.out.println("目前存在的数据mData=="
									+ String.valueOf(mData));
							if (NetManager.isNetworkConnected(SubProductActivity.this)) {
								loadData(mData.size(),SoapConstants.PAGESIZE);
							} else {
								// Without network and without cached rows, the list is marked as
								// fully loaded.
								String data_loaded = getResources()
										.getString(R.string.data_loaded);
								ToastManager
										.show(SubProductActivity.this, data_loaded);
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(false);
							}
						}
					}
				});
	}

	/**
	 * Rebuilds listItem from the given list with the null header slot first, then creates a fresh
	 * adapter and click listener and attaches both, because MyAdapter reads listItem directly.
	 */
	private void initData(List<ProductList> productLists) {
		listItem = new ArrayList<HashMap<String, Object>>();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.image_placeholder)
				.showImageForEmptyUri(R.drawable.image_placeholder)
				.showImageOnFail(R.drawable.image_placeholder)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(80)).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(SubProductActivity.this));
		listItem.add(null);
		for (int i = 0; i < productLists.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", productLists.get(i).getName());
			map.put("imageUrl", productLists.get(i).getSmallImageUrl());
			map.put("content", productLists.get(i).getIntroduce());
			map.put("relatedImages", productLists.get(i).getRelatedImages());
			listItem.add(map);
		}
		adapter = new MyAdapter();
		mListView = mPullListView.getRefreshableView();
		Drawable mDrawable = getResources().getDrawable(R.drawable.list_line);
		mListView.setDivider(mDrawable);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 监听
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the search header, so taps on it are ignored.
						if (listItem.get(position) == null) {
							return;
						}
						// Opens ProductDetails with the screen title, product name, related images
						// and introduction.
						intentActivity(ProductDetails.class, getIntent()
								.getStringExtra("Title"), (String) listItem
								.get(position).get("name"),
								(String) listItem.get(position).get("relatedImages"),
								(String) listItem.get(position)
										.get("content"));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		// Search reply codes route to the SEARCH case. The entered text is added to the filter
		// with single quotes doubled, e.g. it's becomes it''s, so it stays inside the SQL string
		// literal. begin and pageSize are both 0 here.
		case R.id.fir_list_image:
			System.out.println("search==" + search.getText().toString().trim());
			request.getCtgoryOrContent(SoapConstants.SEARCH, SubProductActivity.this,
					mySoapHandle, DeviceManager.getMyUUID(this),
					WebApplication.siteId,
					4, tableId, 2, 
					"[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]",
					"[App_IsShow]=1 and "
							+ "([TypeId] in (select [Id] from T_ProductTypes  where "
							+ "[ParentIDList] like '%," + typeId + ",%') or [TypeId] =" + typeId + ")"
							+ "and [Name] like '%"
							+ search.getText().toString().trim().replace("'", "''") + "%'",
					"[Order] DESC", 0, 0, "App_Introduce", false,
					"2014-04-10 08:55:00");
			break;
		}

	}
	
	//刷新
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label instead of a 1970 date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<ProductList> secondList = new LinkedList<ProductList>();
		int mTypeId;
		if (10 == resultCode) {
			mTypeId = data.getExtras().getInt("typeId");
		} else if (20 == resultCode) {
			mTypeId = data.getExtras().getInt("secTypeId");
		} else if (30 == resultCode) {
			System.out.println("data.getExtras().getInt=="+data.getExtras().getInt("threeTypeId"));
			mTypeId = data.getExtras().getInt("threeTypeId");
		} else {
			mTypeId = typeId;
		}
		System.out.println("data.getExtras().typeId=="+typeId);
		secondList = service.queryByTypeId(mTypeId);
		initData(secondList);
	}

	/**
	 * Reads listItem at call time and renders position 0 as the search header and the other
	 * positions as product rows.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView;
			if (position == 0) {
				// The header is inflated once and reused. search and list_image are assigned here,
				// so onClick's search path depends on row 0 having been drawn.
				if (header == null) {
					header = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.firstprolist_item, null);
				}
				mView = header;
				search = (EditText) mView.findViewById(R.id.search);
				list_image = (ImageView) mView.findViewById(R.id.fir_list_image);
				list_image.setOnClickListener(SubProductActivity.this);
			} else {
				// convertView is not reused; each product row is inflated anew and its image is
				// loaded through ImageLoader with the shared options.
				mView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.prolist_item, null);
				ImageView image = (ImageView) mView
						.findViewById(R.id.prolist_img);
				TextView list_name = (TextView) mView.findViewById(R.id.text_name);
				TextView list_content = (TextView) mView
						.findViewById(R.id.text_content);
				imageLoader.displayImage(
						(String) listItem.get(position).get("imageUrl"),
						image, options);
				list_name.setText((String) listItem.get(position).get("name"));
				list_content.setText((String) listItem.get(position).get(
						"content"));
			}
			return mView;
		}
	}

	/**
	 * Receives request outcomes by message code: 1 is a reply body, the NO_NET and FAIL_XML_RESULT
	 * codes are failures, and SEARCH and NOWIFI_SEARCH carry search outcomes.
	 */
	class MySoapHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					
					String result = msg.obj.toString();
					// A reply containing "1200" shows try_out_past and returns without parsing and
					// without ending the refresh indicator.
					if (result.indexOf("1200") >= 0) {
						String try_out_past = getResources().getString(
								R.string.try_out_past);
						ToastManager.show(SubProductActivity.this,
								try_out_past, 0);
						return;
					}
					try {
						parseResult(result);
						if (productLists.size() != 0) {
							// On pull-down, cached rows for typeId and mData are cleared before
							// the new page is stored, so the first page replaces the old list
							// instead of duplicating it.
							if (isPullDown) {
								service.detelall(typeId);
								mData.clear();
								mPullListView.onPullDownRefreshComplete();
								setLastUpdateTime();// 刷新时间
							}
							mPullListView.onPullDownRefreshComplete();
						} else {
							// An empty page after a scroll load means the server has no more rows,
							// so further loading stops.
							if (!isPullDown) {
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(false);
							} else {
								mPullListView.onPullDownRefreshComplete();
								setLastUpdateTime();// 刷新时间
							}
						}
						// Stored and appended in both branches; an empty page adds nothing.
						service.add(productLists);
						System.out.println("数据条数mData==" + mData.size());
						mData.addAll(productLists);
						System.out.println("显示的数据条数mData==" + mData.size());
						initData(mData);
					} catch (Exception e) {
						System.out.println("异常==" + e.toString());
						e.printStackTrace();
						ToastManager.show(SubProductActivity.this, getResources()
								.getString(R.string.get_data_failed));
						mPullListView.onPullUpRefreshComplete();
						mPullListView.onPullDownRefreshComplete();
					}
				} else {
					// A case 1 message without a body is reported as a timeout.
					String connect_timeout = getResources().getString(
							R.string.connect_timeout);
					ToastManager.show(SubProductActivity.this, connect_timeout);
				}
				break;
			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.NO_NET:
				String no_net_please_check = getResources().getString(
						R.string.no_net_please_check);
				ToastManager.show(SubProductActivity.this, no_net_please_check);
				// Offline, the cached page read last is appended to the shown list.
				mData.addAll(mDbData);
				initData(mData);
				break;
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = getResources().getString(
						R.string.get_data_failed);
				ToastManager.show(SubProductActivity.this, get_data_failed);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
				
			// Shows only the search results; mData stays unchanged, so later scroll loads continue
			// from the unfiltered list.
			case SoapConstants.SEARCH:
				String sResult = msg.obj.toString();
				try {
					parseResult(sResult);
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.show(SubProductActivity.this, getResources()
							.getString(R.string.get_data_failed));
					break;
				}
				initData(productLists);
				break;
				
			case SoapConstants.NOWIFI_SEARCH:
				String no_net_please_check1 = getResources().getString(
						R.string.no_net_please_check);
				ToastManager.show(SubProductActivity.this,
						no_net_please_check1);
				// Offline search falls back to a name lookup in the cache using the same trimmed
				// text.
				sData = service.queryByName(search.getText().toString()
						.trim());
				initData(sData);
				break;
			}
		}

	}

	/**
	 * Waits params[0] milliseconds off the UI thread, then redraws the list, ends both indicators,
	 * re-enables loading more and stamps the refresh time.
	 */
	class RefreshTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			try {
				Thread.sleep(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(true);
			setLastUpdateTime();// 刷新时间
		}
	}

	/**
	 * Packs the strings into the "value" array in the order title, name, imageUrl, content;
	 * onItemClick passes relatedImages as imageUrl.
	 */
	private void intentActivity(Class<?> cla,String title,String name,String imageUrl,String content) {
		Bundle mBundle = new Bundle();
		mBundle.putStringArray("value", new String[] {title,name,imageUrl,content });
		Intent intent = new Intent();
		intent.setClass(SubProductActivity.this, cla);
		intent.putExtras(mBundle);
		SubProductActivity.this.startActivity(intent);
	}

}
