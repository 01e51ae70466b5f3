/*
 * Loads the top-level categories for the table id passed in the launching intent and shows them in
 * a list. A SOAP request returns XML, which parseResult turns into Category objects. MySoapHandle
 * receives the reply on the main thread and reads the shared flag field to decide what the reply
 * is. When flag is true it is the top-level list, which replaces the database cache and fills the
 * list. When flag is false it is a sub-category query made after a table-3 tap, and only its count
 * is passed on to ProductListActivity. With no network, the cached rows read in onCreate are shown
 * instead.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.bean.Category;
import com.drameto.config.AppTools;
import com.drameto.db.DBCategoryService;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.NetManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.soap.SoapConstants;
import com.drameto.tools.TimeUtil;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeprecatedCategoryActivity extends Activity implements View.OnClickListener{
	private String title;
	private MyAdapter adapter;
	private Bundle mBundle = new Bundle();// bundle对象
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ListView xinwen_list;
	private int tableId;
	private Intent intent;
	private String deviceID;
	private DBCategoryService service;
	private List<Category> mDbData = new LinkedList<Category>();
	private List<Category> categoryList=null;
	private Category catalogXml;
	private SoapHttpRequest request;
	private MySoapHandle mySoapHandle;
	/**
	 * Set to true before the top-level request and to false before a sub-category request.
	 * parseResult uses it to pick the table id for parsed rows, and handleMessage uses it to pick
	 * what to do with the result.
	 */
	private boolean flag;
	private List<Category> mTData = new LinkedList<Category>();
	private List<Category> arrayList;
	/**
	 * Id of the category tapped last. It is used as ParentId in the sub-category query and as the
	 * table id of rows parsed from that reply.
	 */
	private int typeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_information);
		initView();
		deviceID = DeviceManager.getMyUUID(DeprecatedCategoryActivity.this);
		mySoapHandle=new MySoapHandle();
		service = new DBCategoryService(DeprecatedCategoryActivity.this);			
		// The cache is read before the network request so the NO_NET branch has rows to show. This
		// must run after initView, which sets tableId.
		mDbData = service.queryCategoryList(tableId);	
		loadDate();
	}
	private void loadDate(){
		request = new SoapHttpRequest();
		flag=true;
		// Asks for Id and App_Name of visible rows with ParentId -1, ordered by Order descending,
		// starting at 0 and taking at most 30. The reply comes back as a message to mySoapHandle.
		request.getCtgoryOrContent(DeprecatedCategoryActivity.this, mySoapHandle,deviceID ,
			WebApplication.siteId , 4,tableId , 1, "[Id],[App_Name]", "[App_IsShow]=1 and [ParentId]=-1", 
			"[Order] DESC", 0, 30, "",
				false, TimeUtil.getTime(System.currentTimeMillis()));
	}
	/**
	 * Builds a new categoryList on START_DOCUMENT. Each Row start tag creates a Category, the text
	 * of its Id and App_Name children fills it, and the Row end tag appends it. Tags outside a Row
	 * are skipped because catalogXml is null there. For example,
	 * <Row><Id>7</Id><App_Name>A</App_Name></Row> yields one Category with id 7 and name A.
	 */
	private void parseResult(String result) throws Exception {
		InputStream xml=new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventCode = parser.getEventType();
		// 循环读取
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				categoryList = new ArrayList<Category>();
				break;
			case XmlPullParser.START_TAG:
				if ("Row".equals(nodeName)) {
					catalogXml = new Category();
					if(flag){
						catalogXml.setTableId(tableId);
					}else{
						catalogXml.setTableId(typeId);
					}
				}
				if (catalogXml != null) {
					if ("Id".equals(nodeName)) {
						// Moves to the text event inside Id. If Id is empty, getText returns null
						// and parseInt throws, and handleMessage reports this as failed data.
						parser.next();
						String id = parser.getText();
						catalogXml.setId(Integer.parseInt(id));
					} else if (nodeName.equalsIgnoreCase("App_Name")) {
						parser.next();
						catalogXml.setName(parser.getText());
					} 
				}
				break;
			case XmlPullParser.END_TAG:
				if (nodeName.equalsIgnoreCase("Row")) {
					categoryList.add(catalogXml);
					catalogXml = null;
				}
				break;
			default:
				break;
			}
			eventCode=parser.next();
		}
	}

	private void initView(){
		title = getIntent().getStringExtra("Title");
		// Defaults to 0 when the extra is absent. No click branch handles 0.
		tableId=getIntent().getIntExtra("Id", 0);
		new TitleManager(DeprecatedCategoryActivity.this, true, title, false, false).set();
		xinwen_list = ((PullToRefreshListView) this.findViewById(R.id.xinwen_list)).getRefreshableView();
	}
    /**
     * Adds one map per category to listItem, which is not cleared here. The click listener indexes
     * the categoryList passed in, so a list position maps to the category at the same index.
     */
    private void initDate(final List<Category> categoryList){
    	for (int i=0;i<categoryList.size();i++) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		//设置每个标题
    		map.put("ItemTitle", categoryList.get(i).getName()); 
    		listItem.add(map);
    	}
		adapter = new MyAdapter();
		xinwen_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		xinwen_list.setAdapter(adapter);
		xinwen_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            	typeId =categoryList.get(position).getId();
            	// Tables 2 and 4 open ContentListActivityNew and table 1 opens AboutUsDetails.
            	// Table 3 asks for up to 50 children whose ParentId is the tapped id. Any other
            	// tableId does nothing.
            	if(tableId==2||tableId==4){
    				System.out.println("typeId==2"+typeId);
            		intentActivity(ContentListActivityNew.class, title,typeId,tableId);
            	}else if(tableId==1){
            		intentActivity(AboutUsDetails.class, title, typeId,tableId);
            	}else if(tableId==3){// 产品
            		// Cleared before the request so the coming reply is handled as a sub-category
            		// list, not stored as the top-level list.
            		flag=false;
            		if (NetManager.isNetworkConnected(DeprecatedCategoryActivity.this)){		
            		request.getCtgoryOrContent(DeprecatedCategoryActivity.this,mySoapHandle,deviceID ,
            				WebApplication.siteId , 4, tableId, 1, "[Id],[App_Name]","[App_IsShow]=1 and [ParentId]="+typeId , 
            				"[Order] DESC", 0, 50, "", false,"2014-04-10 08:55:00");
            		}else{
            			// Offline, the size passed on is the number of cached rows for tableId.
            			mTData = service.queryCategoryList(tableId);
            			intentProActivity(ProductListActivity.class, title,typeId,tableId,mTData.size());
            		}
            		}
    			}
        });
	}
    @Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * Reuses the same mBundle, so a "size" key put there by intentProActivity stays in later
	 * intents.
	 */
	private void intentActivity( Class<?> to,String title,int typeId,int tableId){
		mBundle.putString("Title", title);// 存放自己想要传递的数据
		mBundle.putInt("typeId", typeId);// 存放自己想要传递的数据
		mBundle.putInt("tableId", tableId);// 存放自己想要传递的数据
		intent = new Intent();
		intent.setClass(this, to);
		intent.putExtras(mBundle);// 附加上我们的bundle对象
		startActivity(intent);
	}
	private void intentProActivity( Class<?> to,String title,int typeId,int tableId,int size){
		mBundle.putString("Title", title);// 存放自己想要传递的数据
		mBundle.putInt("typeId", typeId);// 存放自己想要传递的数据
		mBundle.putInt("tableId", tableId);// 存放自己想要传递的数据
		mBundle.putInt("size", size);// 存放自己想要传递的数据
		intent = new Intent();
		intent.setClass(this, to);
		intent.putExtras(mBundle);// 附加上我们的bundle对象
		startActivity(intent);
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//自定义视图
			LayoutInflater myInflater = LayoutInflater.from(getApplicationContext()); 
			// Inflates a new row on every call and does not reuse convertView.
			View v = myInflater.inflate(R.layout.listview_item, null); 
			TextView list_text = (TextView) v.findViewById(R.id.list_text);		
			list_text.setText((CharSequence)listItem.get(position).get("ItemTitle"));	
			return v;
		}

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
	}
	
	class MySoapHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: msg.obj holds the XML reply text.
			case 1:
				String result = msg.obj.toString();
				try {
					parseResult(result);	
					// For the top-level list, the cached rows for tableId are deleted and replaced
					// before display. For a sub-category reply, only the count of rows is used.
					if(flag){
						service.deleteData(tableId);
						service.addList(categoryList);
						initDate(categoryList);
					}else{
						System.out.println("categoryList=="+categoryList.size());
						intentProActivity(ProductListActivity.class,title, typeId, tableId,categoryList.size());
					}
				}catch (Exception e) {
					System.out.println("异常=="+e.toString());
					e.printStackTrace();
					ToastManager.show(DeprecatedCategoryActivity.this, R.string.get_data_failed);
				}
				
				break;
				case SoapConstants.NO_NET:
				// With no cache the user only sees a toast. Otherwise the cached categories are
				// shown along with a no-network toast.
				if (mDbData == null) {
					ToastManager.show(DeprecatedCategoryActivity.this, R.string.no_data);
				} 
				else {
					ToastManager.show(DeprecatedCategoryActivity.this, R.string.no_net);
					initDate(mDbData);
				}
				break;
			case 2:
				Log.e(AppTools.TGA, "网络错误");			
				break;
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = DeprecatedCategoryActivity.this.getResources().getString(R.string.get_data_failed);
				ToastManager.show(DeprecatedCategoryActivity.this, get_data_failed);
				break;
			}
		}
	}
}
