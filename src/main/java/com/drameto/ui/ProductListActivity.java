/*
 * Shows a paged, pull-to-refresh list of products for one product type, fed by a local database
 * cache and a SOAP content service. onCreate builds the views and listeners, then init either
 * starts a pull-down refresh when online or fills the list from cached rows. Server replies arrive
 * on MySoapHandle, which turns the XML rows into newData with parseResult and then appends them to
 * mData or replaces it, depending on isPullDown. The flags isSearch and isScreening decide whether
 * refresh and load-more act on the whole type, on a name search, or on a type filter returned by
 * another activity.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drameto.adapter.MyProductListAdapter;
import com.drameto.bean.ProductList;
import com.drameto.config.AppTools;
import com.drameto.db.DBProductListServer;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.NetManager;
import com.drameto.manager.PreferenceManager;
import com.drameto.manager.StringManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.refresh.view.MyListView;
import com.drameto.refresh.view.PullToRefreshBase;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.soap.SoapConstants;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private static final String TAG = "ProductListActivity";

	/**
	 * Product type from the "typeId" extra, default 0; it filters every query and is set as the
	 * parent id of each parsed row.
	 */
	private int typeId;

	/**
	 * Sent with each server query and passed as a string to the detail screen.
	 */
	private int tableId;


	/**
	 * Trimmed search box text captured when the search image is tapped; refresh and load-more
	 * reuse it while isSearch is set.
	 */
	private String searchText;
	private PullToRefreshListView mPullListView;
	private ListView mListView;

	/**
	 * Set once a non-empty search starts; a type 1 reply and the back button clear it.
	 */
	private boolean isSearch;

	/**
	 * Set while the list shows rows filtered in onActivityResult; in this state refresh and
	 * load-more only stop their indicators.
	 */
	private boolean isScreening;


	private EditText search;

	private MyProductListAdapter adapter;

	/**
	 * Backing list shared with the adapter, so each change must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<ProductList> mData;


	private DBProductListServer service;

	/**
	 * Row being filled during parseResult; it is null between rows, so tags outside a Row element
	 * are ignored.
	 */
	private ProductList productList;

	/**
	 * Chooses how the next reply lands: true replaces mData, false appends to it.
	 */
	private boolean isPullDown;

	/**
	 * Rows from the most recent parse; each call to parseResult replaces it.
	 */
	private ArrayList<ProductList> newData;

	private SoapHttpRequest request;

	private ImageButton back_button;


	private Boolean ifPush = false;

	private LayoutInflater mInflater;

	private MySoapHandle mySoapHandle;

	
	/**
	 * Page counter for load-more reads from the cache, reset to 0 on pull-down and on a new
	 * search; if PAGESIZE were 10, index 2 would read from offset 20.
	 */
	private int index;

	private ImageView list_image;

	private String lastCacheTime;

	/**
	 * Last page read from the cache.
	 */
	private ArrayList<ProductList> mDbData;

	/**
	 * Cached rows matching the search box text, used when searching offline.
	 */
	private ArrayList<ProductList> sData = new ArrayList<ProductList>();






	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution);
		// Both lists must exist before initView, which hands mData to the adapter.
		mData = new ArrayList<ProductList>();
		mDbData = new ArrayList<ProductList>();
		request = new SoapHttpRequest();
		mySoapHandle = new MySoapHandle();
		service = new DBProductListServer(ProductListActivity.this);
		isSearch = false;
		isScreening = false;
		initOptionByRadius(8); 
		// initView must run first because init uses mPullListView and the adapter it creates.
		initView();
		init();
	}

	private void initView() {
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		String title = getIntent().getStringExtra("Title");
		
		if(ifPush){
			mPullListView.doPullRefreshing(true, 0);
			ifPush = false;
		}
		
		// A positive "size" extra selects the title bar variant that also receives tableId and
		// typeId.
		if( getIntent().getIntExtra("size", 0) >0 ){
			new TitleManager(this, true, title, true, true, tableId,typeId).set();
		}else{ 
			new TitleManager(this, true, title, false, false).set();
		}

		mInflater = LayoutInflater.from(this);
		View headerView = mInflater.inflate(R.layout.firstprolist_item, null);
		search = (EditText) headerView.findViewById(R.id.search);
		list_image = (ImageView) headerView.findViewById(R.id.fir_list_image);
		list_image.setOnClickListener(ProductListActivity.this);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		mPullListView = (PullToRefreshListView) findViewById(R.id.solution_view);

		// Dragging up does not load more; reaching the end of the list by scrolling does.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		
		// The header is not selectable, and it shifts every list position by one, so item clicks
		// map position p to mData index p-1.
		mListView.addHeaderView(headerView, null, false);

		mListView.setScrollingCacheEnabled(false);
		Drawable mDrawable = getResources().getDrawable(R.drawable.list_line);
		mListView.setDivider(mDrawable);
		adapter = new MyProductListAdapter(getApplicationContext(), mData,options,imageLoader);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// position 0 is the search header
				String detail = getResources().getString(R.string.detail);
				// The seven values go to intentActivity in a fixed order, and the detail screen
				// reads them back by position.
				intentActivity(ProductDetails.class, detail,
						mData.get(position-1).getName(),
						mData.get(position-1).getRelatedImages(),
						mData.get(position-1).getIntroduce(),
						mData.get(position-1).getSmallImageUrl(),""+tableId,""+mData.get(position-1).getId()); 
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyListView> refreshView) {
						// When online, a plain refresh first deletes this type's cached rows with
						// detelall, so that the cache keeps only what the server returns for page
						// 0.
						if (NetManager.isNetworkConnected(ProductListActivity.this)) {
							isPullDown = true;
							if(!isSearch && !isScreening){
								System.out
								.println("-------------------------------------");
								System.out.println("-----------数据上拉刷新操作-------------"); 
								service.detelall(typeId);
								loadData(0, SoapConstants.PAGESIZE);
							}else if(isSearch && !isScreening){
								System.out
								.println("-------------------------------------");
								System.out.println("-----------搜索上拉刷新操作-------------"); 
								loadSearchData(0, SoapConstants.PAGESIZE, searchText);
							}else{
								// While screening, a pull-down has nothing to reload and just
								// ends.
								mPullListView.onPullDownRefreshComplete();
							}
							// Page 0 has just come from the server, so the next load-more (index
							// becomes 1) reads the cache from offset PAGESIZE.
							index = 0;
							PreferenceManager.setLong(ProductListActivity.this, "lastupdateTime",
									System.currentTimeMillis());

						} else {
							String no_net_try = getResources().getString(R.string.no_net_try);
							ToastManager.show(ProductListActivity.this,no_net_try);
							mPullListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyListView> refreshView) {
						// Load-more reads the next cache page first and goes to the server only
						// when that page comes back empty.
						index++;
						if (!isSearch && !isScreening) {
							mDbData = service.query(typeId,index * SoapConstants.PAGESIZE,
									SoapConstants.PAGESIZE);
							System.out.println("已经显示的数据："+mData.size()); 
							if (mDbData.size() != 0) {
								System.out.println("数据库获取到的数据："+mDbData.size());
								mData.addAll(mDbData);
								
								if( mDbData.size()!= 0  ){
									adapter.notifyDataSetChanged();
									mPullListView.onPullUpRefreshComplete();
								}else{
									String data_loaded =  getResources().getString(R.string.data_loaded);
									ToastManager.show(ProductListActivity.this, data_loaded); 
									mPullListView.onPullUpRefreshComplete();
									mPullListView.setHasMoreData(false);
								}
							} else {
								// The server reply must be appended, not replace the list.
								isPullDown = false;
								if (NetManager.isNetworkConnected(ProductListActivity.this)) {
									// The offset is the count already shown; with 25 rows
									// displayed the request starts at 25.
									loadData(mData.size(), SoapConstants.PAGESIZE);
								} else {
									String data_loaded =  getResources().getString(R.string.data_loaded);
									ToastManager.show(ProductListActivity.this, data_loaded); 
									mPullListView.onPullUpRefreshComplete(); 
									mPullListView.setHasMoreData(false);
								}
	
							}
						} else if (!isScreening && isSearch) {
							System.out
									.println("-------------------------------------");
							System.out.println("-----------搜索加载更多操作-------------");
							System.out
									.println("-------------------------------------");
							// Search replies are not written to the cache, so this read only finds
							// rows stored by earlier normal loads.
							mDbData = service.queryByName(searchText,index * SoapConstants.PAGESIZE,
									SoapConstants.PAGESIZE);
							if (mDbData.size() != 0) {
								System.out.println("数据库获取到搜索的数据："+mDbData.size());
								mData.addAll(mDbData);
								if( mDbData.size()!= 0  ){
									adapter.notifyDataSetChanged();
									mPullListView.onPullUpRefreshComplete();
								}else{
									String data_loaded =  getResources().getString(R.string.data_loaded);
									ToastManager.show(ProductListActivity.this, data_loaded); 
									mPullListView.onPullUpRefreshComplete();
									mPullListView.setHasMoreData(false);
								}
							} else {
								isPullDown = false;
								if (NetManager.isNetworkConnected(ProductListActivity.this)) {
									loadSearchData(mData.size(), SoapConstants.PAGESIZE, searchText);
								} else {
									String data_loaded =  getResources().getString(R.string.data_loaded);
									ToastManager.show(ProductListActivity.this, data_loaded); 
									mPullListView.onPullUpRefreshComplete(); 
									mPullListView.setHasMoreData(false);
								}
							}
						} else {
							// In screening mode there is never more to load.
							mPullListView.onPullUpRefreshComplete(); 
							mPullListView.setHasMoreData(false);
						}
					}

				});
		setLastUpdateTime();
	}

	void init() {
		// The first cached page is read in every case, but it is shown only on the offline branch.
		mDbData = service.query(typeId,0,SoapConstants.PAGESIZE);
		if(NetManager.isNetworkConnected(ProductListActivity.this)){
			// Online, the list runs a pull-down refresh, so the first page comes from the server.
			mPullListView.doPullRefreshing(true, 500);
			PreferenceManager.setLong(ProductListActivity.this, "lastupdateTime",
					System.currentTimeMillis());
		} else {
			if(mDbData.size() != 0){
				if(productList!= null){
					mData.add(productList);
				}
				mData.addAll(mDbData);
				adapter.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
			}else{
				// With no network and no cached rows, it still calls loadData; the outcome arrives
				// on mySoapHandle.
				loadData(0,SoapConstants.PAGESIZE);
			}
		}
	}


	private void loadData(int start, int pagesize) {
		System.out.println("typeId==4"+typeId);
		// The where clause matches products of typeId itself or of any type whose ParentIDList
		// contains ",typeId,". For typeId 7, ",3,7," matches but ",17," does not, because of the
		// surrounding commas. Rows are sorted by [Order] ascending, then newest DateTime first,
		// and paged by start and pagesize.
		request.getCtgoryOrContent(ProductListActivity.this, 
				mySoapHandle,
				DeviceManager.getMyUUID(ProductListActivity.this),WebApplication.siteId,
				4,tableId,2,
				"[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]",
				"[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes  where [ParentIDList] like '%,"
						+ typeId + ",%') or [TypeId] =" + typeId + ")",
				"[Order] ASC,[DateTime] DESC",start,pagesize,"", false,
				"2014-04-10 08:55:00"); 
	}

	private void loadSearchData(int start, int pagesize, String searchText) {
		System.out.println("------------------------------------");
		System.out.println("-----从网络获取搜索数据操作-+start=="+start+"--pagesize=="+pagesize+"----");
		// quotes are doubled so the text stays inside the SQL literal
		String safeText = searchText == null ? null : searchText.replace("'", "''");
		// Uses the same filter as loadData plus a Name match, and passes SoapConstants.SEARCH, the
		// value the handler's search case switches on.
		request.getCtgoryOrContent(SoapConstants.SEARCH,ProductListActivity.this, mySoapHandle,
				DeviceManager.getMyUUID(ProductListActivity.this),WebApplication.siteId,
				4,tableId,2,
				"[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]",
				"[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes  where [ParentIDList] like '%,"
						+ typeId + ",%') or [TypeId] =" + typeId + ")and [Name] like '%" + safeText + "%'",
				"[Order] ASC,[DateTime] DESC",start,pagesize,"", false,
				"2014-04-10 08:55:00");
	}

	private void parseResult(String result, int mode) throws Exception {
		// Bytes of the reply string are handed to the parser, which is told they are UTF-8.
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");

		newData = new ArrayList<ProductList>();

		// Walks parser events until the end of the document; a Row start creates a row, child tags
		// fill it, and a Row end adds it to newData.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				if ("Row".equals(name)) {
					productList = new ProductList();
					productList.setParentId(typeId);
				}
				if (productList != null) {
					if ("TypeId".equals(name)) {
						// Each field is read by stepping onto its text event. Integer.parseInt
						// throws on non-numeric text, and the exception reaches the handler's
						// catch with the rows parsed so far left in newData.
						parser.next();
						String id = parser.getText();
						productList.setTypeId(Integer.parseInt(id));
					}			
					else if (name.equalsIgnoreCase("Name")) {
						parser.next();
						productList.setName(parser.getText());
					} 
					else if (name.equalsIgnoreCase("Id")) {
						parser.next();
						productList.setId(Integer.parseInt(parser.getText()));
					} 
					else if(name.equalsIgnoreCase("App_Introduce")){
						parser.next();
						// Image sources in the introduction HTML are rewritten with replaceImgSrc
						// and the siteDomain string before the HTML is stored.
						String html = replaceImgSrc(parser.getText(),getString(R.string.siteDomain));
						productList.setIntroduce(html); 
                    }
					else if (name.equalsIgnoreCase("App_SmallImageUrl")) {
						parser.next();
						// The server gives only a file name, so it is prefixed with
						// WebApplication.IMGURL and "ProductImg/Small/".
						String url = WebApplication.IMGURL + "ProductImg/Small/" +parser.getText();
						productList.setSmallImageUrl(url);
					}
					else if (name.equalsIgnoreCase("RelatedImages")) {
						parser.next();
						productList.setRelatedImages(parser.getText());
					}


				}
				break;
			}
			case XmlPullParser.END_TAG:
				if (name.equalsIgnoreCase("Row")) {
					newData.add(productList);
					productList = null;
				}
				break;

			}

			// The single advance for this iteration; field branches have already moved onto their
			// text, so this step passes it.
			eventType = parser.next();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_button:
			isSearch = false;
			finish();
			break;


		case R.id.fir_list_image:
			// A new search resets paging and sets isPullDown, so the reply replaces the current
			// list rather than extending it.
			searchText = search.getText().toString().trim();
			if (searchText == null || searchText == ""
					|| searchText.length() == 0) {
				String please_putin_key = getResources().getString(R.string.please_putin_key);
				ToastManager.show(ProductListActivity.this, please_putin_key, Toast.LENGTH_SHORT);
			} else {
				isSearch = true;
				isScreening = false;
				isPullDown = true;
				index = 0;
				loadSearchData(0, SoapConstants.PAGESIZE, searchText);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<ProductList> screeningList = new LinkedList<ProductList>();
		int mTypeId;
		// Result codes 10, 20 and 30 each name the extra that holds the chosen type id; any other
		// code, including a cancel, falls back to the current typeId.
		if (10 == resultCode) {
			mTypeId = data.getExtras().getInt("typeId");
		} else if (20 == resultCode) {
			mTypeId = data.getExtras().getInt("secTypeId");
		} else if (30 == resultCode) {
			mTypeId = data.getExtras().getInt("threeTypeId");
		}else{
			mTypeId = typeId;
		}
		// Filtering uses only cached rows; when none match, a toast is shown, the list is
		// unchanged and isScreening is left as it was.
		if (service.queryByTypeId(mTypeId).size() > 0) {
			mData.clear();
			mData.addAll(service.queryByTypeId(mTypeId));
			isScreening = true;
			adapter.notifyDataSetChanged();
		} else {
			String no_data =  getResources().getString(R.string.no_data_a);
			ToastManager.show(getApplicationContext(), no_data, Toast.LENGTH_SHORT);
		}

	}

	class MySoapHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Any type 1 reply ends search and screening mode, so later refreshes load the
				// full type again.
				isSearch = false;
				isScreening = false;
				if (msg.obj != null ) {
					String result = msg.obj.toString();
					// this marker means the trial period is over
					if (result.indexOf("$$$$$$$") >= 0) {
						String try_out_past = getResources().getString(R.string.try_out_past);
						ToastManager.show(ProductListActivity.this, try_out_past, 0);
					} else {
						try {
							parseResult(result, 1);

							if (newData.size() != 0) {
								// Only normal loads are written to the cache; search replies are
								// not.
								service.add(newData);
								if (!isPullDown) {
									mData.addAll(newData);
								} else {
									mData.clear();
									mData.addAll(newData);
								}

								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							System.out.println("异常=="+e.toString());
							e.printStackTrace();
							ToastManager.show(ProductListActivity.this, R.string.get_data_failed);
						}
						// Rows found end both indicators and stamp the update time; an empty
						// result on load-more marks the end of the data, while on pull-down it
						// only ends the refresh.
						if (newData.size() != 0) {
							mPullListView.onPullUpRefreshComplete();
							mPullListView.onPullDownRefreshComplete();
							setLastUpdateTime();
						}else {
							if (!isPullDown) {
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(false);
							} else {
								mPullListView.onPullDownRefreshComplete();
								setLastUpdateTime();
							}
							
						}
					}
				} else {
					String connect_timeout = getResources().getString(R.string.connect_timeout);
					ToastManager.show(ProductListActivity.this,connect_timeout);
				}

			}
				break;

			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;

			case SoapConstants.SEARCH:
				// Search replies are handled like type 1 replies but skip the cache, keep the mode
				// flags and show a toast when nothing matches.
				String sResult = msg.obj.toString();
				try {
					parseResult(sResult, 9);
					if (newData.size() != 0) {
						if (!isPullDown) {
							mData.addAll(newData);
						} else {
							mData.clear();
							mData.addAll(newData);
						}
						adapter.notifyDataSetChanged();
					}else{
						String no_search_for =  getResources().getString(R.string.no_search_for);
						ToastManager.show(getApplicationContext(),no_search_for,Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {

					e.printStackTrace();
					ToastManager.show(ProductListActivity.this, R.string.get_data_failed);
				}
				if (newData.size() != 0) {
					mPullListView.onPullUpRefreshComplete();
					mPullListView.onPullDownRefreshComplete();
					setLastUpdateTime();
				}else {
					if (!isPullDown) {
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
						
					} else {
						mPullListView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
					
				}
				break;

			case SoapConstants.NOWIFI_SEARCH:
				String no_net_please_check2 = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(ProductListActivity.this, no_net_please_check2);
				// Offline fallback: the current box text is matched against cached rows, and the
				// list is replaced with the result.
				sData = service.queryByName(search.getText().toString()
						.trim());
				mData.clear();
				mData.addAll(sData);
				System.out.println("无网络状态下搜索的数据条数："+mData.size()); 
				adapter.notifyDataSetChanged();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				
				break;
				
			case SoapConstants.NO_NET:
				// Only shows a message and redraws; neither refresh indicator is completed here.
				String no_net_please_check = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(ProductListActivity.this, no_net_please_check);
				adapter.notifyDataSetChanged();
				break;

			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = getResources().getString(R.string.get_data_failed);
				ToastManager.show(ProductListActivity.this, get_data_failed);
				// Both indicators are ended because either kind of load may be in progress.
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;

			default:
				break;
			}
		}

	}


	/**
	 * Packs the seven strings into one array under "value".
	 */
	private void intentActivity(Class<?> to, String title,String name ,String imageUrl,
			String content, String smallImageUrl,String tableId,String id) {
		Bundle mBundle = new Bundle();
		mBundle.putStringArray("value", new String[] { title,name,imageUrl,
				content, smallImageUrl,tableId,id });
		Intent intent = new Intent();
		intent.setClass(ProductListActivity.this, to);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Shows the current time on the refresh header and saves the same text under "refresh_time".
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime();
		mPullListView.setLastUpdatedLabel(text);
		PreferenceManager.setString(ProductListActivity.this, "refresh_time", text);
	}

	private String formatDateTime() {
		long updateTime = System.currentTimeMillis();

		String timestamp = StringManager.getTime(updateTime);
		return timestamp;

	}

	/**
	 * True when at least 60000 ms have passed since the saved "lastupdateTime". A stored 1,000,000
	 * with now 1,059,999 gives false; with now 1,060,000 it gives true.
	 */
	private boolean isRefresh() {
		long lastTime = PreferenceManager.getLong(ProductListActivity.this, "lastupdateTime");
		long noewTime = System.currentTimeMillis();
		return (noewTime - lastTime) >= 60000;
	}

}
