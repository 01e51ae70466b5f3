/*
 * Lists the categories of one table, the table id arriving as the Id extra and the heading as
 * Title. initView reads that extra before DBCategoryService is asked for the cached categories of
 * that table, then loadDate sends one SOAP request whose reply reaches MySoapHandle. A successful
 * reply is parsed into categoryList, written to the cache and shown, while a no-network reply
 * shows the cached list. Tapping a row opens ContentListActivityNew for tables 2 and 4 and
 * AboutUsDetails for table 1, passing the row's id as typeId.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.drameto.bean.Category;
import com.drameto.config.AppTools;
import com.drameto.db.DBCategoryService;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.refresh.view.PullToRefreshListView;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.soap.SoapConstants;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *  产品中心
 */
public class ProductCe extends Activity implements View.OnClickListener{
	
	private Intent intent;	
	/**
	 * One bundle reused for every tap; each call overwrites the same three keys.
	 */
	private Bundle mBundle = new Bundle();
	private ListView xinwen_list;
	private ArrayList<HashMap<String,Object>>  listItem;
	private MyAdapter adapter;
	private Category catalogXml;	
	private String title;
	/**
	 * tableId is the Id extra (0 if absent); typeId holds the id of the last tapped row.
	 */
	private int tableId,typeId;
	private DBCategoryService service;
	private MySoapHandle mySoapHandle;
	/**
	 * Snapshot of the cache taken before the request; its size decides how the reply is written
	 * back.
	 */
	private List<Category> mDbData = new LinkedList<Category>();	
	private List<Category> categoryList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_information);		
		
		listItem=new ArrayList<HashMap<String, Object>>();		
		// initView must run first because it sets tableId, which the cache query below uses; run
		// later, the query would use 0.
		initView();
		// The handler exists before loadDate because the request delivers its reply to it.
		mySoapHandle = new MySoapHandle();
		service=new DBCategoryService(this);
		mDbData = service.queryCategoryList(tableId);

		loadDate();
	}

	
	private void loadDate(){
		SoapHttpRequest request=new SoapHttpRequest();
		// Asks for categories of tableId with App_IsShow=1, ordered by Order descending.
		request.getCtgoryOrContent(this, mySoapHandle, DeviceManager.getMyUUID(this), WebApplication.siteId, 4, 
				tableId,1, "[Id],[App_Name]", "[App_IsShow]=1", "[Order] DESC", 0, 10, "", false, "2014-04-10 08:55:00");
	}
	

	
	/**
	 * Same pull-parse pattern as the home screen: Row tags open and commit a Category, and Id and
	 * App_Name fill it. A non-numeric Id throws, which the handler turns into a failure toast.
	 */
	private void parseResult(String result) throws Exception{
		InputStream xml = new ByteArrayInputStream(result.getBytes());	
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				categoryList = new ArrayList<Category>();
				break;
			case XmlPullParser.START_TAG:	

				if("Row".equals(name)){
					catalogXml = new Category();
					// Each row is stamped with the current table so deleteData(tableId) can later
					// remove exactly these rows.
					catalogXml.setTableId(tableId);
				}

				if(catalogXml != null){
					if("Id".equals(name)){
						eventType = parser.next();
						
						String id=parser.getText();				
						catalogXml.setId(Integer.parseInt(id));
						
					}else if(name.equalsIgnoreCase("App_Name")){
						eventType = parser.next();						
						catalogXml.setName(parser.getText());
					}
				}
				
				break;
			case XmlPullParser.END_TAG:			
				// A Row end tag commits the category and clears catalogXml, so tags between rows
				// are ignored.
				if(name.equalsIgnoreCase("Row")){			 
					categoryList.add(catalogXml);								
					catalogXml = null;
				}		
				break;
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * A missing Id extra leaves tableId at 0, which matches no branch of the click listener, so
	 * taps then do nothing.
	 */
	private void initView(){		
		Intent it = getIntent();
		title=it.getStringExtra("Title");
		tableId=it.getIntExtra("Id", 0);
		
		new TitleManager(this, true, title, false, false).set();		
	
		// The ListView inside the PullToRefreshListView is used directly for the adapter and
		// clicks.
		xinwen_list=((PullToRefreshListView) findViewById(R.id.xinwen_list)).getRefreshableView();
	}
	
	/**
	 * Appends one title per category to listItem; a tap at position i reads categoryList at i,
	 * which lines up while listItem started empty.
	 */
	private void initDate(final List<Category> categoryList){
		for(int i = 0; i < categoryList.size(); i ++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("ItemTitle", categoryList.get(i).getName());
			listItem.add(map);
		}	
		adapter=new MyAdapter();
		xinwen_list.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		xinwen_list.setAdapter(adapter);
		
		xinwen_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				 typeId=categoryList.get(position).getId();
				
				// Tables 2 and 4 open the content list, table 1 opens the about page, and any
				// other table ignores the tap.
				if(tableId==2||tableId==4){
					System.out.println("typeId==3"+typeId);
					intentActivity(ContentListActivityNew.class, title, typeId, tableId);
					
				}else if(tableId==1){					
					intentActivity(AboutUsDetails.class, title, typeId, tableId);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		
	}	
	
	/**
	 * Sends Title, typeId and tableId, so the target knows both the category and its table.
	 */
	private void intentActivity(Class<?> to,String title,int typeId,int tableId){
		mBundle.putString("Title",title);
		mBundle.putInt("typeId",typeId);
		mBundle.putInt("tableId",tableId);
	    intent=new Intent();
		intent.setClass(ProductCe.this, to);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	//listview适配器
	class MyAdapter extends BaseAdapter{
		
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
		
		/**
		 * Inflates a fresh listview_item for every row without reusing convertView, and shows that
		 * row's ItemTitle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			LayoutInflater inflater=LayoutInflater.from(ProductCe.this.getApplicationContext());
			View view=inflater.inflate(R.layout.listview_item, null);	
			
				TextView list_text=(TextView) view.findViewById(R.id.list_text);
			    list_text.setText((CharSequence)listItem.get(position).get("ItemTitle"));
			 
			return view;
		}

	}
	
	 //通过Handler接收消息
	 class MySoapHandle extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {                                     
					String result = msg.obj.toString();

					// A reply containing 1200 anywhere shows the try_out_past toast and nothing is
					// parsed or cached.
					if(result.indexOf("1200") >= 0){
						String try_out_past=getResources().getString(R.string.try_out_past);					
						ToastManager.show(ProductCe.this, try_out_past, Toast.LENGTH_SHORT);	
												
					}else{
						try {
							parseResult(result);
								// With an empty snapshot the rows are just added; otherwise this
								// table's old rows are deleted first, so a table cached with 5
								// rows and answered with 4 ends with 4.
								if(mDbData.size() == 0){
									service.addList(categoryList);
								}else{
									service.deleteData(tableId);									
									service.addList(categoryList);
								}
							
							initDate(categoryList);
						} catch (Exception e) {
							System.out.println("异常=="+e.toString() );
							e.printStackTrace();
							ToastManager.show(ProductCe.this, R.string.get_data_failed);
						}						
					}
				} else {
					// A null reply is reported as a connection timeout, not as a data failure.
					String connect_timeout=getResources().getString(R.string.connect_timeout);
					ToastManager.show(ProductCe.this, connect_timeout);
				} 
				break;				
				
			case 2:
				Log.e(AppTools.TGA, "网络错误");
				break;				
			
			case SoapConstants.NO_NET:
				String no_net_please_check=getResources().getString(R.string.no_net_please_check);
				ToastManager.show(ProductCe.this, no_net_please_check);

				// Without a network the rows cached for this table at onCreate are shown.
				initDate(mDbData);
				break;
			
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed=getResources().getString(R.string.get_data_failed);
				ToastManager.show(ProductCe.this, get_data_failed);
				break;
			}	
		};
	};
}
