/*
 * Shows a product list for one type id, with row 0 always a search header backed by the
 * placeholder virtualData and the products below it. Rows come from the local DBProductListServer
 * cache, paged by SoapConstants.PAGESIZE, and from SOAP requests whose XML replies reach
 * MySoapHandle. There parseResult fills newData, which is written to the cache and merged into
 * mData. The isPullDown flag, set by the refresh callbacks before each request, tells the handler
 * whether to replace mData and the cache or to append. The header's search button sends a filtered
 * request whose reply replaces the list.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.drameto.manager.StringManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.refresh.view.MyListView;
import com.drameto.refresh.view.PullToRefreshBase;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.zalvotro.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//搜索产品列表
public class SeachProductListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton back_button;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private SoapHttpRequest request;
	private PullToRefreshListView mPullListView;
	//上拉或下拉加载新数据；获取数据库数据
	private ArrayList<ProductList> newData,mDbData = new ArrayList<ProductList>();
	//数据总表的虚拟数据
	private ProductList virtualData = new ProductList();
	/**
	 * Backing list of the adapter; index 0 holds virtualData, so real products start at position 1
	 * whenever the list is non-empty.
	 */
	private ArrayList<ProductList> mData = new ArrayList<ProductList>();
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Row currently being parsed; non-null only between a Row start tag and its end tag.
	 */
	private ProductList productList;
	private MySoapHandle mySoapHandle;
	private DBProductListServer service;
	private static final String TAG = "ProductListActivity";
	/**
	 * 控制下拉刷新和上拉刷新显示的数据
	 */
	private boolean isPullDown;
	/**
	 * 上拉加载次数
	 */
	private int index;
	
	/**
	 * Both ids come from the launching intent and default to 0 when absent.
	 */
	private int tableId;
	
	private int typeId;
	
	/**
	 * Rebound to the header's EditText each time row 0 is drawn, so it is null until the header
	 * has been shown.
	 */
	private EditText search;
	
	private ImageView list_image;
	
	/**
	 * Inflated once and reused for every draw of row 0, so the typed search text survives redraws.
	 */
	private View header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The request, handler and cache must exist before init(), because init queries the cache
		// and may send a request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution);
		request = new SoapHttpRequest();
		mySoapHandle = new MySoapHandle();
		service = new DBProductListServer(this);
		initOption();
		initView();
		init();
	}
	
	//初始化
	private void initView() {
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);
		// A positive "size" extra selects the TitleManager constructor that also receives tableId
		// and typeId.
		if(getIntent().getIntExtra("size",0)>0){
			new TitleManager(SeachProductListActivity.this,true,getIntent().getStringExtra("Title"),true,true,tableId,typeId).set();
		}else{
			new TitleManager(SeachProductListActivity.this,true,getIntent().getStringExtra("Title"),false,false).set();
		}
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.solution_view);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setScrollingCacheEnabled(false);
		Drawable mDrawable = getResources().getDrawable(R.drawable.list_line);
		mListView.setDivider(mDrawable);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position indexes mData directly, and the related-images string goes into the
				// image slot of intentActivity.
				intentActivity(ProductDetails.class, getIntent().getStringExtra("Title"), mData.get(position).getName(),
						mData.get(position).getRelatedImages(), null, null, null, null, mData.get(position).getIntroduce());
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MyListView> refreshView) {
				if (NetManager.isNetworkConnected(SeachProductListActivity.this)) {
					// Set before loadData so the handler replaces the list and cache instead of
					// appending; index restarts so later pull-ups page from the start again.
					isPullDown = true;
					loadData(0, SoapConstants.PAGESIZE);
					index = 0;
					// 获取当前系统时间
					PreferenceManager.setLong(SeachProductListActivity.this, "lastupdateTime", System.currentTimeMillis());
				}else {
					String no_net_try=getResources().getString(R.string.no_net_try);
				    ToastManager.show(SeachProductListActivity.this, no_net_try);
					// Without a network the refresh is ended here, since no reply will arrive to
					// end it.
					mPullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<MyListView> refreshView) {
				// index counts pages already shown; the second pull-up queries offset 2 × PAGESIZE
				// from the cache.
				index++;
				mDbData = service.query(typeId, index * SoapConstants.PAGESIZE, SoapConstants.PAGESIZE);
				if(mDbData.size()!=0){
					mData.addAll(mDbData);
					if (mDbData.size() != 0) {
						adapter.notifyDataSetChanged();
						mPullListView.onPullUpRefreshComplete();
					} else {
						String data_loaded=getResources().getString(R.string.data_loaded);
						ToastManager.show(SeachProductListActivity.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				}else{
					// The cache has no further page, so the network is asked and the reply is
					// appended.
					isPullDown = false;
					if (NetManager.isNetworkConnected(SeachProductListActivity.this)) {
						// mData.size() - 1 skips the header placeholder: a header plus 20 products
						// gives start 20.
						loadData(mData.size() - 1, SoapConstants.PAGESIZE);
					}else{
						String data_loaded=getResources().getString(R.string.data_loaded);
						ToastManager.show(SeachProductListActivity.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				}
			}
		});
		setLastUpdateTime();
   }
	
	void init() {
		// First page from the cache, used only if no network refresh is started.
		mDbData = service.query(typeId, 0, SoapConstants.PAGESIZE);
		if (isRefresh()&&NetManager.isNetworkConnected(SeachProductListActivity.this)) {
			// If at least a minute has passed since the last refresh and the device is online, a
			// refresh is started through the pull view, which runs onPullDownToRefresh.
			mPullListView.doPullRefreshing(true, 500);
			// 获取当前系统时间
			PreferenceManager.setLong(SeachProductListActivity.this, "lastupdateTime", System.currentTimeMillis());
		} else if (mDbData.size() != 0) {
			// The placeholder goes first so position 0 renders as the header.
			mData.add(virtualData);
			mData.addAll(mDbData);
			adapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
		}else{
			// mData is still empty here, so parseResult will prepend the header itself.
			loadData(0, SoapConstants.PAGESIZE);
		}
	}
	
	private void loadData(int start, int pagesize) {
		System.out.println("typeId==5"+typeId);
		// The filter matches typeId itself and every type whose ParentIDList contains ",typeId,",
		// ordered by [Order] descending; start and pagesize give the page. The reply is delivered
		// to mySoapHandle.
		request.getCtgoryOrContent(SeachProductListActivity.this,mySoapHandle, DeviceManager.getMyUUID(SeachProductListActivity.this), WebApplication.siteId, 4,tableId, 2, "[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]","[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes  where [ParentIDList] like '%,"+typeId+",%') or [TypeId] =" + typeId +")", "[Order] DESC", start, pagesize, "App_Introduce", false,"2014-04-10 08:55:00");
	}
   
	  //解析结果,mode为1是加载数据,9是搜索结果
	    private void parseResult(String result, int mode) throws Exception {
		// 创建一个返回的数据流
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		// 创建一个xml解析工厂
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		// 得到xml解析器
		XmlPullParser parser = pullParserFactory.newPullParser();
		// 设置解析xml的文件
		parser.setInput(xml, "utf-8");
		// 给下载的数组一个空间
		newData = new ArrayList<ProductList>();
		// 判断条件为:1、数据库没有数据，防止搜不到数据下拉;2、数据库和mData
	   // 必须保持同步，所以(mData.size()!=0&&isPullDown)为满足要求
		if (9 == mode||(1 == mode && mData.size() == 0)||(1 == mode && isPullDown)) {
			// Prepended when the parsed rows will replace mData (search, first load or pull-down);
			// an appended page gets no second header.
			newData.add(virtualData);
			System.out.println("添加空数据后==" + newData.size());
		}
		int eventType = parser.getEventType();// 产生第一个事件
		// Every event passes through this loop; the parser advances once more at the bottom even
		// after a field handler has already called next() to reach its text.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ("Row".equals(name)) {
					// Each row records the requested typeId as its parent id, which ties cached
					// rows to this list.
					productList = new ProductList();
					productList.setParentId(typeId);
				}
				// Tags outside a Row are ignored because productList is null there.
				if (productList != null) {
					if ("TypeId".equals(name)) {
						parser.next();
						String id = parser.getText();
						// parseInt throws on non-numeric text, and the exception reaches the
						// handler's catch with newData only partly filled.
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
						// The small image URL is built from the app image root, the
						// "ProductImg/Small/" path and the file name in the tag.
						String url = WebApplication.IMGURL + "ProductImg/Small/" + parser.getText();
						productList.setSmallImageUrl(url);
					} else if (name.equalsIgnoreCase("RelatedImages")) {
						parser.next();
						productList.setRelatedImages(parser.getText());
					}
				}
				break;
			case XmlPullParser.END_TAG: // 结束元素事件
				if (name.equalsIgnoreCase("Row")) {
					newData.add(productList);
					// Clearing the field makes any stray field tags after the row fall through the
					// null check.
					productList = null;
				}
				break;
			}
			eventType = parser.next();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.fir_list_image:
			System.out.println("search=="+search.getText().toString().trim());
			// 单引号转义,防止拼接进查询条件时被注入
			String keyword = search.getText().toString().trim().replace("'", "''");
			// The same type filter plus a Name match, with start and pagesize 0; the reply comes
			// back with SoapConstants.SEARCH as its message code.
			request.getCtgoryOrContent(SoapConstants.SEARCH, SeachProductListActivity.this,mySoapHandle, DeviceManager.getMyUUID(SeachProductListActivity.this), WebApplication.siteId, 4,tableId, 2, "[TypeId],[Name],[Id],[DateTime],[App_Introduce],[Weight],[ProductCode],[App_SmallImageUrl],[RelatedImages]","[App_IsShow]=1 and ([TypeId] in (select [Id] from T_ProductTypes  where [ParentIDList] like '%,"+typeId+",%') or [TypeId] =" + typeId +")and [Name] like '%"+keyword+"%'", "[Order] DESC", 0, 0, "App_Introduce", false,"2014-04-10 08:55:00");
			break;

		default:
			break;
		}
	}
	
	//接收产品分类栏目返回来的ID，显示其他列表内容
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		LinkedList<ProductList> products = new LinkedList<ProductList>();
		int mTypeId; 
		// Result codes 10, 20 and 30 each carry the chosen id under a different extra key; any
		// other code keeps the current typeId.
		if(10==resultCode){
			mTypeId = data.getExtras().getInt("typeId");
		}else if(20==resultCode){
			mTypeId = data.getExtras().getInt("secTypeId");
		}else if(30==resultCode){
			mTypeId = data.getExtras().getInt("threeTypeId");
		}else{
			mTypeId = typeId;
		}
		System.out.println("mTypeId=="+mTypeId);
		// Replaces the list with every cached row of that type, then puts the header back at
		// position 0.
		mData= service.queryByTypeId(mTypeId);
		mData.add(0, virtualData);
		System.out.println("数据mData=="+mData.size());
		adapter.notifyDataSetChanged();
	}
	
	//跳转
	private void intentActivity(Class<?> to,String title, String name,
			String imageUrl, String code, String date, String weigh,
			String style, String content) {
		Bundle mBundle = new Bundle();
		// The array keeps the parameter order; item clicks leave the code, date, weigh and style
		// slots null.
		mBundle.putStringArray("value", new String[] { title, name,
				imageUrl, code, date, weigh, style, content });
		Intent intent = new Intent();
		intent.setClass(SeachProductListActivity.this, to);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	/**
	 * Shows the current time as the pull view's last-updated label and saves the same text under
	 * "refresh_time".
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime();
		mPullListView.setLastUpdatedLabel(text);
		PreferenceManager.setString(SeachProductListActivity.this, "refresh_time",
				text);
	}

	private String formatDateTime() {
		// 获取当前系统时间
		long updateTime = System.currentTimeMillis();
		return StringManager.getTime(updateTime);
	}

	/**
	 * @describe 判断是否要刷新，刷新的条件是：距上次更新时间lastupdateTime大于60*1000毫秒则刷新
	 * @return true 需要刷新 false不需要刷新
	 */
	private boolean isRefresh() {
		long lastTime = PreferenceManager.getLong(SeachProductListActivity.this,
				"lastupdateTime");
		long noewTime = System.currentTimeMillis();
		// For example, a last refresh 45 seconds ago gives 45000 < 60000, so no refresh is
		// started.
		return noewTime - lastTime >= 60 * 1000;
	}
	
	/**
	 * Has no view recycling: each non-header row is inflated fresh on every getView call.
	 */
	private class MyAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position==0){
	    			if (header == null) {
	    				header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.firstprolist_item, null);
	    			}
	    			view = header;
	    		    // The fields are reassigned here so onClick reads the header that is on screen
	    		    // now.
	    		    search =  (EditText) view.findViewById(R.id.search);
	    		    list_image =  (ImageView) view.findViewById(R.id.fir_list_image);
	    			list_image.setOnClickListener(SeachProductListActivity.this);
	    		}else{
	    			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.prolist_item, null);
					ImageView image = (ImageView) view.findViewById(R.id.prolist_img);
					TextView list_name = (TextView) view.findViewById(R.id.text_name);
					TextView list_content = (TextView) view.findViewById(R.id.text_content);
					// Positions above 0 map one-to-one onto mData, so the header placeholder must
					// stay at index 0.
					imageLoader.displayImage(mData.get(position).getSmallImageUrl(), image, options, animateFirstListener);
					list_name.setText(mData.get(position).getName());
					list_content.setText(mData.get(position).getIntroduce());
	    		}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}
		
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs are remembered across adapter instances and each image fades in only on
		 * its first load; the synchronized wrapper guards the list operations.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	class MySoapHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					// A reply containing "1200" only shows the try_out_past message; it is neither
					// parsed nor used to end the refresh.
					if (result.indexOf("1200") >= 0) {
						    String try_out_past=getResources().getString(R.string.try_out_past);
						    ToastManager.show(SeachProductListActivity.this,try_out_past, 0);
					}else{
						try {
							parseResult(result, 1);
							if (isPullDown) {
								// On a pull-down, this type's cached rows are deleted before the
								// new page is added, so the cache matches the fresh first page.
								service.detelall(typeId);// 下拉刷新覆盖数据库原有数据
							}
							if (newData.size() != 0) {
								System.out.println("获得的数据==" + newData.size());
								service.add(newData);
								if (!isPullDown) {
									mData.addAll(newData);
									System.out.println("上拉加载更多数据mData==" + mData.size());
								} else {
									// mData now points to newData, header included; the adapter
									// reads the field on each call, so it sees the new list.
									mData = newData;
									System.out.println("下拉刷新显示的数据mData==" + mData.size());
								}
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							System.out.println("异常==" + e.toString());
							e.printStackTrace();
						}
						
						// newData is read even after a parse failure, in which case it holds only
						// the rows parsed before the exception.
						if (newData.size() != 0) {
							mPullListView.onPullUpRefreshComplete();
							mPullListView.onPullDownRefreshComplete();
							setLastUpdateTime();
						} else {
							// An empty pull-up reply marks the end of the data; an empty pull-down
							// only ends the refresh.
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
					String connect_timeout=getResources().getString(R.string.connect_timeout);
					ToastManager.show(SeachProductListActivity.this,connect_timeout);
				}
				break;
			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;
			// Ends both refresh states, since this code does not tell which kind of load failed.
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed=getResources().getString(R.string.get_data_failed);
				ToastManager.show(SeachProductListActivity.this,get_data_failed);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			// Shows a message only and leaves any refresh indicator as it is.
			case SoapConstants.NO_NET:
				String no_net_please_check=getResources().getString(R.string.no_net_please_check);
				ToastManager.show(SeachProductListActivity.this,no_net_please_check);
				adapter.notifyDataSetChanged();
				break;
			case SoapConstants.SEARCH:
				String sResult = msg.obj.toString();
				try {
					parseResult(sResult, 9);
					// More than one entry is needed because index 0 is always the header
					// placeholder; size 1 means nothing matched, and the current list stays.
					if(newData.size()>1){
						mData.clear();
						mData=newData;
						System.out.println("搜索结果=="+mData.size());
					}else{
						String no_search_data=getResources().getString(R.string.no_search_data);
						ToastManager.show(SeachProductListActivity.this,no_search_data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	 
}
