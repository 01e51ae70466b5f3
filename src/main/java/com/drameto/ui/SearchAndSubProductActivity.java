/*
 * Shows a paged, searchable list of products that belong to one product type or to any of its
 * descendant types, combining a local database cache with SOAP web requests. onCreate reads the
 * type from the launching Intent, reads the first cached page and asks the server for the first
 * page. Replies arrive on MySoapHandle, which parses the XML through parseResult into
 * productLists, rewrites the cache and rebuilds the list with initData. Pull-up paging reads the
 * next cached page first and asks the server only when the cache runs out; the isPullDown flag
 * tells the handler whether a reply replaces mData or extends it. The search header in list row 0
 * sends a name-filtered request, and the handler shows its results without caching them.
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
import android.widget.Toast;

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

/**
 * 搜索&列出企业产品子类别列表,刷新信息Activity
 */
public class SearchAndSubProductActivity extends Activity implements View.OnClickListener {
	private DBProductListServer service;// 数据库服务类
	private SoapHttpRequest request; // 网络请求方法类
	private MySoapHandle mySoapHandle; // 异步处理类
	/**
	 * Read from the Intent in initView (0 when absent) and sent with every request and to
	 * TitleManager.
	 */
	private int tableId; // 栏目ID
	/**
	 * Row currently being built while parsing; it is null outside a Row element, so field tags
	 * outside any row are ignored.
	 */
	private ProductList productList;// 解析文档的类
	/**
	 * Replaced at START_DOCUMENT on every parse, so callers must read it straight after
	 * parseResult returns.
	 */
	private ArrayList<ProductList> productLists;// 解析文档的类集合
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Product type whose own items and descendant items are listed; it is also the cache key for
	 * query, detelall and add.
	 */
	private int typeId;

	/**
	 * Adapter rows. Entry 0 is always null and stands for the search header, so product i sits at
	 * position i+1.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private MyAdapter adapter;
	private EditText search;
	private ListView mListView;
	private ImageView list_image;
	private View header;

	private ImageButton back_button;
	private PullToRefreshListView mPullListView;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String lastCacheTime;
	/**
	 * Number of the last cached page read by pull-up paging; pull-down resets it to 0.
	 */
	private int index;
	/**
	 * Last page read from the cache; the NO_NET branch of the handler appends it to the shown
	 * rows.
	 */
	private List<ProductList> mDbData = new LinkedList<ProductList>();
	private List<ProductList> sData = new LinkedList<ProductList>();
	/**
	 * Rows currently shown; after a pull-down reply it becomes the same list object as
	 * productLists.
	 */
	private ArrayList<ProductList> mData = new ArrayList<ProductList>();
	/**
	 * True means the next server reply replaces the cache for typeId and replaces mData; false
	 * means the reply is appended.
	 */
	private boolean isPullDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_sub);
		initView();
		mySoapHandle = new MySoapHandle();
		service = new DBProductListServer(this);
		// index is still 0 here, so this reads cached rows from offset 0, one page long.
		mDbData = service.query(typeId, index, SoapConstants.PAGESIZE);
		isPullDown = true;// the first page replaces the cached one
		// The cached page reaches the screen only if the request reports NO_NET; otherwise the
		// server reply is shown.
		loadData(0, SoapConstants.PAGESIZE);
	}

	/**
	 * begin is a row offset. The filter matches rows whose TypeId equals typeId or whose type has
	 * ",typeId," inside ParentIDList; for example typeId 7 matches ParentIDList ",1,7,". The reply
	 * is delivered to mySoapHandle, and the request object is kept so onClick can reuse it.
	 */
	private void loadData(int begin, int pageSize) {
		request = new SoapHttpRequest();
		System.out.println("typeId==6" + typeId);
		request.getCtgoryOrContent(SearchAndSubProductActivity.this, mySoapHandle,
				DeviceManager.getMyUUID(SearchAndSubProductActivity.this), WebApplication.siteId, 4,
				tableId, 2, "[TypeId],[Name],[Id],[App_Introduce],[App_SmallImageUrl],[RelatedImages]",
				"[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes " + " where [ParentIDList] like '%,"
						+ typeId + ",%') or [TypeId] =" + typeId + ")", "[Order] DESC", begin, pageSize, "App_Introduce",
				false, "2014-04-10 08:55:00");
	}

	/**
	 * 解析网络返回数据
	 * 
	 * @param result
	 * @throws Exception
	 */
	private void parseResult(String result) throws Exception {
		InputStream xml = new ByteArrayInputStream(result.getBytes());

		// get a pull parser
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();

		// parse the xml
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		 
		// A Row start tag creates a ProductList tagged with parentId typeId, each known field tag
		// reads its text through next(), and the Row end tag appends the row. For example, two Row
		// elements yield productLists of size 2.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			// 开始解析
			case XmlPullParser.START_DOCUMENT:
				productLists = new ArrayList<ProductList>();
				break;
			case XmlPullParser.START_TAG:
				if ("Row".equals(name)) {
					productList = new ProductList();
					productList.setParentId(typeId);
				}
				if (productList != null) {
					if ("TypeId".equals(name)) {
						// next() moves to the element's text event. A non-numeric value makes
						// parseInt throw, and the handler's catch shows the failure toast.
						parser.next();
						String id = parser.getText();
						productList.setTypeId(Integer.parseInt(id));
					} else if (name.equalsIgnoreCase("Name")) {
						parser.next();
						productList.setName(parser.getText());
					} else if (name.equalsIgnoreCase("Id")) {
						parser.next();
						productList.setId(Integer.parseInt(parser.getText()));
					} else if (name.equalsIgnoreCase("App_Introduce")) {
						parser.next();
						productList.setIntroduce(parser.getText());
					} else if (name.equalsIgnoreCase("App_SmallImageUrl")) {
						parser.next();
						// The stored URL is IMGURL followed by "ProductImg/Small/" and the file
						// name; for example "a.jpg" becomes IMGURL + "ProductImg/Small/a.jpg".
						String url = WebApplication.IMGURL + "ProductImg/Small/" + parser.getText();
						productList.setSmallImageUrl(url);
					} else if (name.equalsIgnoreCase("RelatedImages")) {
						parser.next();
						productList.setRelatedImages(parser.getText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (name.equalsIgnoreCase("Row")) {
					productLists.add(productList);
					// Clearing the row makes field tags that appear outside any Row skip the
					// setters.
					productList = null;
				}
				break;
			}
			eventType = parser.next();
		}
	}

	private void initView() {
		System.out.println("页面刷新！");
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		// A positive "size" extra selects the TitleManager variant that receives the extra flags
		// and the table and type ids.
		if (getIntent().getIntExtra("size", 0) > 0) {
			new TitleManager(this, true, getIntent().getStringExtra("Title"), true, true, tableId, typeId).set();
		} else {
			new TitleManager(this, true, getIntent().getStringExtra("Title"), false, false).set();
		}
		back_button = (ImageButton) findViewById(R.id.back_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.solution_view);
		back_button.setOnClickListener(this);
		// Paging is triggered by scrolling to the end, not by a pull gesture.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
				mPullListView.setHasMoreData(true);
				// 跟随系统的最后更新时间
				if (NetManager.isNetworkConnected(SearchAndSubProductActivity.this)) {
					// The flag is set before the asynchronous request, so the reply replaces the
					// cache and the list. index is reset so later paging restarts from cached page
					// 0.
					isPullDown = true;// 下拉刷新
					loadData(0, SoapConstants.PAGESIZE);
					index = 0;
					PreferenceManager.setLong(SearchAndSubProductActivity.this, "lastupdateTime", System.currentTimeMillis());
				} else {
					String no_net_try = getResources().getString(R.string.no_net_try);
					ToastManager.show(SearchAndSubProductActivity.this, no_net_try);
					mPullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {

				System.out.println("加载前页面显示的数据==" + mData.size());
				// 上拉加载
				index++;
				// The offset is index * PAGESIZE; for example, index 2 reads the third page.
				mDbData = service.query(typeId, index * SoapConstants.PAGESIZE, SoapConstants.PAGESIZE);
				if (mDbData.size() == 0) {
					isPullDown = false;// 上拉刷新
					// 再去下载12条
					if (NetManager.isNetworkConnected(SearchAndSubProductActivity.this)) {
						// The server offset is the number of rows already shown, not index, so the
						// download continues right after the visible list.
						loadData(mData.size(), SoapConstants.PAGESIZE);
					} else {
						String data_loaded = getResources().getString(R.string.data_loaded);
						ToastManager.show(SearchAndSubProductActivity.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				} else {
					// The cached page is appended and the whole list is rebuilt from mData.
					mData.addAll(mDbData);
					if (mDbData.size() != 0) {
						initData(mData);
						mPullListView.onPullUpRefreshComplete();
					} else {
						String data_loaded = getResources().getString(R.string.data_loaded);
						ToastManager.show(SearchAndSubProductActivity.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				}

			}
		});
	}

	/**
	 * Rebuilds listItem, a new adapter and the image loader options on every call rather than
	 * notifying the existing adapter. Row 0 is left null for the search header.
	 */
	private void initData(List<ProductList> productLists) {
		// 先初始化图片加载器
		listItem = new ArrayList<HashMap<String, Object>>();
		// 图片选项
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder)
				.showImageOnFail(R.drawable.image_placeholder).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(80)).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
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
		// 设置半透明的分割线
		Drawable mDrawable = getResources().getDrawable(R.drawable.list_line);
		mListView.setDivider(mDrawable);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Clicks on the header row are ignored.
				if (listItem.get(position) == null) {
					return;
				}
				// initData puts no "code", "date", "weigh" or "style" keys into the row maps, so
				// those arguments arrive as null.
				intentActivity(ProductDetails.class, getIntent().getStringExtra("Title"),
						(String) listItem.get(position).get("name"),
						(String) listItem.get(position).get("relatedImages"), (String) listItem.get(position).get("code"),
						(String) listItem.get(position).get("date"),
						(String) listItem.get(position).get("weigh"), (String) listItem.get(position).get("style"),
						(String) listItem.get(position).get("content"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.fir_list_image:
			// Reuses the request created by loadData, with SEARCH as the reply code and offset and
			// size 0. The apostrophe doubling keeps a typed quote inside the SQL string literal.
			String search_string = search.getText().toString();
			System.out.println("search==" + search_string.trim());
			// 单引号转义后再拼入查询条件
			request.getCtgoryOrContent(SoapConstants.SEARCH, this, mySoapHandle, DeviceManager.getMyUUID(this), WebApplication.siteId, 4, tableId, 2,
					"[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]",
					"[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes " + " where [ParentIDList] like '%," + typeId + ",%') or [TypeId] ="
							+ typeId + ")" + "and [Name] like '%" + search.getText().toString().trim().replace("'", "''") + "%'", "[Order] DESC", 0, 0,
					"App_Introduce", false, "2014-04-10 08:55:00");
			break;
		default:
			break;
		}
	}

	/**
	 * Position 0 renders the search header; every other position renders one product map from
	 * listItem.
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
			View view;
			if (position == 0) {
				// The header is inflated once and then reused, so typed search text survives
				// adapter rebuilds; search and list_image are rebound on every call.
				if (header == null) {
					header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.firstprolist_item, null);
				}
				view = header;
				search = (EditText) view.findViewById(R.id.search);
				list_image = (ImageView) view.findViewById(R.id.fir_list_image);
				list_image.setOnClickListener(SearchAndSubProductActivity.this);
			} else {
				// A new row view is inflated for each call, and convertView is not used.
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.prolist_item, null);
				ImageView image = (ImageView) view.findViewById(R.id.prolist_img);
				TextView list_name = (TextView) view.findViewById(R.id.text_name);
				TextView list_content = (TextView) view.findViewById(R.id.text_content);
				imageLoader.displayImage((String) listItem.get(position).get("imageUrl"), image, options);
				list_name.setText((String) listItem.get(position).get("name"));
				list_content.setText((String) listItem.get(position).get("content"));
			}
			return view;
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Returns "" for 0 and "MM-dd HH:mm" otherwise; for example a time on 5 March at 14:07 gives
	 * "03-05 14:07".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Result codes 10, 20 and 30 choose the typeId, secTypeId or threeTypeId extra respectively,
	 * and any other code falls back to typeId. The list is then replaced by every cached product
	 * of that type, without paging. data is read only for those three codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<ProductList> products = new LinkedList<ProductList>();
		int mTypeId;
		if (10 == resultCode) {
			mTypeId = data.getExtras().getInt("typeId");
		} else if (20 == resultCode) {
			mTypeId = data.getExtras().getInt("secTypeId");
		} else if (30 == resultCode) {
			System.out.println("data.getExtras().getInt==" + data.getExtras().getInt("threeTypeId"));

			mTypeId = data.getExtras().getInt("threeTypeId");
		} else {
			mTypeId = typeId;
		}
		System.out.println("data.getExtras().typeId==" + typeId);
		products = service.queryByTypeId(mTypeId);
		initData(products);
	}

	/**
	 * 跳转到下一个Activity
	 * 
	 * @param to
	 *            要跳转到的Activity
	 */
	private void intentActivity(Class<?> to, String title, String name, String imageUrl, String code, String date, String weigh, String style,
			String content) {
		Bundle mBundle = new Bundle();
		// The receiver reads the values by position: title, name, images, code, date, weigh,
		// style, content.
		String[] value = { title, name, imageUrl, code, date, weigh, style, content };
		mBundle.putStringArray("value", value);
		Intent intent = new Intent();
		intent.setClass(this, to);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Sleeps params[0] milliseconds off the UI thread, then notifies the adapter, ends both
	 * refresh states and stamps the update label.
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
			// 刷新完成
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(true);

			// 跟随系统的最后更新时间
			setLastUpdateTime();
		}
	}

	/**
	 * msg.what selects the outcome: 1 is a list reply, SEARCH is a search reply, and the other
	 * codes report network or parse failures.
	 */
	class MySoapHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (null != msg.obj) {
					String result = msg.obj.toString();
					// Any reply that contains "1200" anywhere is treated as an expired token and
					// is not parsed.
					if (result.indexOf("1200") >= 0) {
						// 令牌过期
						String try_out_past = getResources().getString(R.string.try_out_past);
						ToastManager.show(SearchAndSubProductActivity.this, try_out_past, Toast.LENGTH_SHORT);
					} else {
						// 获取成功解析数据
						try {
							parseResult(result);
							if (isPullDown) {
								// On pull-down the cached rows for typeId are deleted before the
								// new page is stored, even when that page is empty.
								service.detelall(typeId);
							}
							if (productLists.size() != 0) {
								service.add(productLists);
								if (!isPullDown) {
									mData.addAll(productLists);
								} else {
									// mData now aliases productLists, and the next parse replaces
									// productLists with a new list, so the two separate again.
									mData = productLists;
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								mPullListView.onPullUpRefreshComplete();
								mPullListView.onPullDownRefreshComplete();
								setLastUpdateTime();
							} else if (!isPullDown) {
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(false);
							} else {
								mPullListView.onPullDownRefreshComplete();
								setLastUpdateTime();
							}
							// Runs on every successful parse, so the list is rebuilt from mData
							// even when the reply was empty.
							initData(mData);
						} catch (Exception e) {
							System.out.println("异常==" + e.toString());
							e.printStackTrace();
							ToastManager.show(SearchAndSubProductActivity.this, getResources().getString(R.string.get_data_failed));
							mPullListView.onPullUpRefreshComplete();
							mPullListView.onPullDownRefreshComplete();
						}
					}
				} else {
					// 读取失败
					String connect_timeout = getResources().getString(R.string.connect_timeout);
					ToastManager.show(SearchAndSubProductActivity.this, connect_timeout);
				}
			}
				break;
			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.SEARCH: {
				// msg.obj is used without a null check on this path.
				String sResult = msg.obj.toString();
				try {
					parseResult(sResult);
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.show(SearchAndSubProductActivity.this, getResources().getString(R.string.get_data_failed));
					break;
				}
				// Search results are shown directly and are not cached; mData keeps the pre-search
				// rows, and paging still continues from them.
				initData(productLists);
			}
				break;
			case SoapConstants.NOWIFI_SEARCH: {
				// 获取数据失败，搜索断网
				String no_net_please_check1 = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(SearchAndSubProductActivity.this, no_net_please_check1);
				// While offline, the search falls back to a name query on the cache.
				sData = service.queryByName(search.getText().toString().trim());
				initData(sData);
			}
				break;
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = getResources().getString(R.string.get_data_failed);
				ToastManager.show(SearchAndSubProductActivity.this, get_data_failed);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			case SoapConstants.NO_NET:
				String no_net_please_check = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(SearchAndSubProductActivity.this, no_net_please_check);
				// Appends the last cached page that was read (page 0 after onCreate) and rebuilds
				// the list.
				mData.addAll(mDbData);
				initData(mData);
				break;
			}
		}
	}

}
