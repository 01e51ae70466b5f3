/*
 * Shows a paged list of content items of one type, reading pages from a local database cache first
 * and requesting pages from the server over SOAP when the cache runs out or is stale. init reads
 * the first cached page and then starts a pull-down refresh, shows the cache, or asks the server
 * for the first page. Replies arrive on MySoapHandle on the main thread; parseResult turns them
 * into items, stores them in the database, and appends them to or replaces mData, which MyAdapter
 * draws. Tapping a row opens ContentDetails and sends a click-count update, whose reply updates
 * the stored and shown count. The fields index, isPullDown and newsPositon carry state between
 * these callbacks.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drameto.bean.ContentListItem;
import com.drameto.config.AppTools;
import com.drameto.db.DBConListService;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentListActivityNew extends Activity implements View.OnClickListener{

	private	DisplayImageOptions	options;
	private ImageLoader imageLoader;
	
	

	private ImageButton	back_button;
			
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Rows parsed from the latest list reply; the handler checks its size after parsing to decide
	 * which refresh indicator to close.
	 */
	private ArrayList<ContentListItem> newData;
	/**
	 * Row being parsed; it is non-null only between a Row start tag and its end tag, so field tags
	 * outside a Row are ignored.
	 */
	private ContentListItem contentListItem;

	private int tableId;
	/**
	 * Position of the last tapped row, read later by notifyAdapter when the click-count reply
	 * arrives.
	 */
	private int newsPositon;
	private int clickTimes;
	private static final String TAG = "ContentListActivityNew";

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private MySoapHandle mySoapHandle;

	/**
	 * Last page read from the database; it is replaced on each query rather than accumulated.
	 */
	private ArrayList<ContentListItem> mDbData = new ArrayList<ContentListItem>();
	/**
	 * Rows the adapter shows; parseResult either appends a reply to it or replaces it.
	 */
	private ArrayList<ContentListItem> mData = new ArrayList<ContentListItem>();
	private DBConListService service;
	private int typeId;
	/**
	 * Count of cached pages past the first that pull-up has read; pull-down resets it to 0.
	 */
	private int index;
	private String lastCacheTime;
	private SharedPreferences preferences;
	private Boolean ifPush=false;

	private boolean isInput = true;
	/**
	 * True for a pull-down request, so its reply replaces mData and closes the pull-down
	 * indicator; false makes replies append.
	 */
	private boolean isPullDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution);
		initView();
		init();
	}

	private void initView() {
		new TitleManager(this, true, getIntent().getStringExtra("Title"), false,
				false).set();
		
		typeId = getIntent().getIntExtra("typeId", 0);
		tableId = getIntent().getIntExtra("tableId", 0);

		back_button = (ImageButton) findViewById(R.id.back_button);	
		back_button.setOnClickListener(this);
		
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.drawable.image_placeholder)
		.showImageForEmptyUri(R.drawable.image_placeholder)
		.showImageOnFail(R.drawable.image_placeholder)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0))
		.build();	
		imageLoader = ImageLoader.getInstance();
		// The image loader is set up with its default configuration before any row asks it for an
		// image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.solution_view);
		// Pull-up by dragging is off, but scroll loading is on, so reaching the list end calls
		// onPullUpToRefresh.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// The click-count request is sent first; its reply is handled later on the main
				// thread, by which time newsPositon holds this position. The date is cut to its
				// first 11 characters, so it must be at least that long, and the count passed is
				// one higher to include this visit.
				loadDataNews(position);
				newsPositon = position;
				intentActivity(ContentDetails.class, getIntent().getStringExtra("Title"),mData.get(position)
						.getTitle(), mData.get(position).getDateTime()
						.substring(0, 11), mData.get(position).getClickCount()+1,
						 mData.get(position).getContent(), mData.get(position).getImageUrl(),tableId,mData.get(position).getId());
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MyListView> refreshView) {
				// Online, a pull-down deletes this type's cached rows, asks for the first server
				// page and records the time that isRefresh compares against; offline it only
				// closes the indicator and keeps the cache.
				if (NetManager.isNetworkConnected(ContentListActivityNew.this)) {
					isPullDown = true;
					service.detelall(typeId);
					loadData(0, SoapConstants.PAGESIZE);
					index = 0;
					PreferenceManager.setLong(ContentListActivityNew.this, "lastupdateTime", System.currentTimeMillis());
				}else{
					String no_net_try = getResources().getString(R.string.no_net_try);
					ToastManager.show(ContentListActivityNew.this,no_net_try);
					mPullListView.onPullDownRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
					// Reads the next cached page; for example, with a page size of 20 and index
					// now 2, rows 40 to 59 are read.
					index++;
					mDbData = service.query(typeId,
							index * SoapConstants.PAGESIZE, SoapConstants.PAGESIZE);
				
				if (mDbData.size() != 0) {
					mData.addAll(mDbData);
					if (mDbData.size() != 0) {
						adapter.notifyDataSetChanged();
						mPullListView.onPullUpRefreshComplete();
						
					} else {

						String data_loaded = getResources().getString(R.string.data_loaded);
						ToastManager.show(ContentListActivityNew.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				} else {
					// Nothing more cached locally: fetch the next page from the server
					isPullDown = false;
					if (NetManager.isNetworkConnected(ContentListActivityNew.this)) {
						// The server offset is the number of rows already shown, so the next page
						// continues after them.
						loadData(mData.size(), SoapConstants.PAGESIZE);					
					} else {
						String data_loaded = getResources().getString(R.string.data_loaded);
						ToastManager.show(ContentListActivityNew.this, data_loaded);
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(false);
					}
				}
			}
		});	
		setLastUpdateTime();
	}

	void init() {
		mySoapHandle = new MySoapHandle();
		service = new DBConListService(this);
		// The first cached page is read before deciding whether to refresh, show the cache or load
		// from the server.
		mDbData = service.query(typeId, 0, SoapConstants.PAGESIZE);
		
		ifPush = getIntent().getBooleanExtra("ifPush", false);
		// A launch from a push notification forces an immediate refresh; the stale-data check
		// below can also start one.
		if(ifPush){
			mPullListView.doPullRefreshing(true, 0L);
			ifPush = false;
		}

		// When the last update is at least a minute old and the device is online, a refresh starts
		// after 500 ms and the update time is saved.
		if(isRefresh() && NetManager.isNetworkConnected(this) ){
			mPullListView.doPullRefreshing(true, 500L);
			PreferenceManager.setLong(ContentListActivityNew.this, "lastupdateTime", System.currentTimeMillis());
		}else{
			if (mDbData.size() != 0) {
				mData.addAll(mDbData);
				adapter.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
			}else{	
				// An empty cache is filled from the server's first page.
				loadData(0, SoapConstants.PAGESIZE);
			}
		}
	}

	/**
	 * Requests up to pagesize rows of this type with App_IsShow=1, newest first, starting at row
	 * start; the reply is delivered to mySoapHandle.
	 */
	private void loadData(int start,int pagesize) {
		SoapHttpRequest request = new SoapHttpRequest();
		request.getCtgoryOrContent(ContentListActivityNew.this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId, 4, tableId, 2,
				"[Id],[Title],[ClickCount],[DateTime],[App_Content],[App_ImageUrl]",
				"[App_IsShow]=1 and [TypeId] =" + typeId, "[DateTime] DESC",
				start, pagesize, "", false,"2014-04-10 08:55:00");
	}
	
	private void loadDataNews(int position){
 		SoapHttpRequest request = new SoapHttpRequest();
		// The reply comes back to mySoapHandle as what SoapConstants.UPDATENEWS.
		request.UpdateNewsClickCount(SoapConstants.UPDATENEWS,ContentListActivityNew.this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId, mData.get(position).getId());
 	}

	/**
	 * Walks the XML events: a Row start tag creates an item tagged with typeId, each field tag's
	 * following text fills one field, and a Row end tag adds the item to newData. Id is matched
	 * case-sensitively, the other field names case-insensitively.
	 */
	private void parseResult(String result) throws Exception {
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		newData = new ArrayList<ContentListItem>();

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("Row".equals(name)) {
					contentListItem = new ContentListItem();
					contentListItem.setTypeId(typeId);
				}
				if (contentListItem != null) {
					if ("Id".equals(name)) {
						parser.next();
						String id = parser.getText();
						contentListItem.setId(Integer.parseInt(id));
					} else if (name.equalsIgnoreCase("Title")) {
						parser.next();
						if (parser.getText() != null) {
							contentListItem.setTitle(parser.getText());
						} else {
							// A missing title gets a fixed placeholder, and a missing click count
							// below becomes 0.
							contentListItem.setTitle("无标题");
						}
					} else if (name.equalsIgnoreCase("ClickCount")) {
						parser.next();
						if (parser.getText() != null) {
							contentListItem.setClickCount(Integer.parseInt(parser.getText()));
						} else {
							contentListItem.setClickCount(0);
						}
					} else if (name.equalsIgnoreCase("DateTime")) {
						parser.next();
						contentListItem.setDateTime(parser.getText());
					} else if (name.equalsIgnoreCase("App_Content")) {
						parser.next();
						contentListItem.setContent(parser.getText());
					} else if (name.equalsIgnoreCase("App_ImageUrl")) {
						parser.next();
						// The image path from the reply is appended to the image base URL under
						// NewsImgs/.
						String url = WebApplication.IMGURL + "NewsImgs/"+ parser.getText();
						contentListItem.setImageUrl(url);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (name.equalsIgnoreCase("Row")) {
					newData.add(contentListItem);
					contentListItem = null;
				}
				break;
			}
		}
		// Only a non-empty reply is cached and shown; an empty one leaves mData as it was.
		if (newData.size() != 0) {
			service.addList(newData);
			
			if(!isPullDown){
				mData.addAll(newData);
			}else{
				mData = newData;
			}			
			if (adapter != null) {			
				adapter.notifyDataSetChanged();
			}			
		}

	}
	/**
	 * Keeps the text of the last ClickCount element in the reply; any parse error is printed and
	 * swallowed, and then notifyAdapter is not called.
	 */
	public void parseNewsResult(String result) {
		try {
			InputStream xml = new ByteArrayInputStream(result.getBytes());
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(xml, "utf-8");		
			for (int evenType = parser.getEventType(); evenType != XmlPullParser.END_DOCUMENT; 
					evenType = parser.next()) {
				String name = parser.getName();
				switch (evenType) {
				case XmlPullParser.START_TAG:
					if ("ClickCount".equals(name)) {
						parser.next();
						clickTimes = Integer.valueOf(parser.getText().toString());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
			}		
			notifyAdapter();	
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Writes the new count both to the database row with the tapped item's id and to the shown
	 * item, so the count survives a reload from cache.
	 */
	private void notifyAdapter(){
		service.update(clickTimes, mData.get(newsPositon).getId());
		mData.get(newsPositon).setClickCount(clickTimes);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:	
			finish();
			break;
		}
	}

	/**
	 * Returns an empty string for 0, otherwise a month-day hour:minute text.
	 */
	private String formatDateTime(long time) {
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}	

	/**
	 * Packs the row's fields under fixed keys for the detail screen to read.
	 */
	private void intentActivity(Class<?> to,String title,String subtitle,String date
			,int times,String content,String imageUrl,int tableId,int id){
		Bundle mBundle = new Bundle();
		mBundle.putString("Title",title);
		mBundle.putString("Subtitle",subtitle);
		mBundle.putString("Date",date);
		mBundle.putInt("Times",times);
		mBundle.putString("Content", content);
		mBundle.putString("ImageUrl", imageUrl);
		mBundle.putInt("TableId", tableId);
		mBundle.putInt("Id", id);
		Intent intent = new Intent();
		intent.setClass(this, to);
		intent.putExtras(mBundle);	
		startActivity(intent);
	}

	/**
	 * Adapter over mData; each call inflates a fresh row view and does not reuse convertView.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.list_item, null);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			ImageView list_image = (ImageView) view.findViewById(R.id.list_image);
			TextView list_title = (TextView) view.findViewById(R.id.list_title);
			TextView list_date = (TextView) view.findViewById(R.id.list_date);
			TextView list_times = (TextView) view.findViewById(R.id.list_times);
			RelativeLayout	relativeLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout);
			// Rows for table 4 hide the date and click count and left-align the title.
			if(tableId == 4){
				list_date.setVisibility(View.GONE);
				list_times.setVisibility(View.GONE);
				list_title.setGravity(Gravity.LEFT);
				relativeLayout.setGravity(Gravity.LEFT);
			}
			else{
				list_date.setVisibility(View.VISIBLE);
				list_times.setVisibility(View.VISIBLE);
			}

			// Backgrounds cycle through six drawables by position, so position 7 gives 7 % 6 = 1
			// and the second background.
			switch (position % 6) {
			case 0:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar01);
				break;
			case 1:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar02);
				break;
			case 2:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar03);
				break;
			case 3:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar04);
				break;
			case 4:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar05);
				break;
			case 5:
				layout.setBackgroundResource(R.drawable.list_item_bg_list_bar06);
				break;
			default:
				break;
			}
		
			
			imageLoader.displayImage(
					mData.get(position).getImageUrl().toString(),
					list_image, options);
			list_title.setText(mData.get(position).getTitle().toString());
			// Only the first 11 characters of the date are shown.
			list_date.setText(mData.get(position).getDateTime().toString()
					.substring(0, 11));
			String ci = getResources().getString(R.string.ci);
			list_times.setText(mData.get(position).getClickCount()+ci);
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

	/**
	 * Handles server replies on the main thread; each outcome must close the open refresh
	 * indicator, or the list stays in its loading state.
	 */
	class MySoapHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A non-empty page closes both indicators and updates the label; an empty page
				// ends scroll loading for a pull-up, or just closes the pull-down indicator.
				if (msg.obj != null) {
					String result = msg.obj.toString();
					try {
						parseResult(result);
					} catch (Exception e) {
						System.out.println("异常=="+e.toString());
						e.printStackTrace();
					}
					if (newData.size() != 0) {
						mPullListView.onPullUpRefreshComplete();
						mPullListView.onPullDownRefreshComplete();						
						setLastUpdateTime();
					} else {
						if (!isPullDown) {
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(false);
						} else {
							mPullListView.onPullDownRefreshComplete();
							setLastUpdateTime();
						}
					}
				}else{
					String no_net_try = getResources().getString(R.string.no_net_try);
					ToastManager.show(ContentListActivityNew.this, no_net_try);
					mPullListView.onPullUpRefreshComplete();
					mPullListView.onPullDownRefreshComplete();
				}
				break;
			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;
			// No network or a failed XML result shows a message and closes both indicators.
			case SoapConstants.NO_NET:
				String no_net_please_check = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(ContentListActivityNew.this, no_net_please_check);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = getResources().getString(R.string.get_data_failed);
				ToastManager.show(ContentListActivityNew.this, get_data_failed);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			// Reply to the click-count update sent when a row is tapped.
			case SoapConstants.UPDATENEWS:
				String result = (String) msg.obj;
				if(result != null){
					try {
						parseNewsResult(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}


	/**
	 * Shows the current time as the last-updated label and saves it under refresh_time.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime();
		mPullListView.setLastUpdatedLabel(text);
		PreferenceManager.setString(this, "refresh_time", text);
	}

	private String formatDateTime() {
		long updateTime = System.currentTimeMillis();
		String timestamp = StringManager.getTime(updateTime);		
		return timestamp;
	}

	// True when the last network update is at least one minute old
	private boolean isRefresh() {
		long lastTime = PreferenceManager.getLong(this, "lastupdateTime");
		long noewTime = System.currentTimeMillis();
		return noewTime - lastTime >= 1*60*1000;
	}

}
