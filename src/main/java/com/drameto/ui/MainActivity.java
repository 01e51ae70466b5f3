/*
 * Shows the home grid of navigation entries and sets up app-wide state at launch. onCreate reads
 * the cached rows from DBTableService and wires the views, then loadDate sends three SOAP requests
 * whose replies arrive on mySoapHandle. A what-1 reply is parsed by parseResult into tableList,
 * which replaces the database cache and fills the grid through initDate; a no-network reply fills
 * the grid from the cached rows instead. loadDate also shows the push dialog on first run and
 * broadcasts the stored push setting, and the same handler clears the double-back exit flag two
 * seconds after a back press.
 */
package com.drameto.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drameto.bean.Table;
import com.drameto.config.AppTools;
import com.drameto.config.PreferenceUtil;
import com.drameto.db.DBTableService;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.ToastManager;
import com.drameto.manager.UIManager;
import com.drameto.manager.UpdateManager;
import com.drameto.myview.PushDialog;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.soap.SoapConstants;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity{
	
	private ImageView feature_set;
	private Context context;
	
	private GridView gridView;	
	/**
	 * Rows built by parseResult; it is recreated at START_DOCUMENT, so each parse starts from an
	 * empty list.
	 */
	private List<Table> tableList = null;
	/**
	 * Row under construction; it is non-null only between a Row start tag and its end tag, which
	 * keeps field tags outside a Row from being applied.
	 */
	private Table catalogXml = null;
	
	/**
	 * Cached rows read in onCreate; the grid falls back to them only when the handler reports no
	 * network.
	 */
	private List<Table> mDbData = new LinkedList<Table>();//首次进入的数据	
	private DBTableService service;
	
	/**
	 * True from the first back press until the delayed what-0 message clears it two seconds later;
	 * a back press while it is true exits.
	 */
	private boolean isExit;
	/**
	 * A single broadcast intent reused for every push-status broadcast, so each send overwrites
	 * its status extra.
	 */
	private Intent intent;
	
	/**
	 * Grid rows keyed by Postion, ItemImage and Name; initDate appends to it and the adapter reads
	 * only ItemImage and Name.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem=new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
		context = this;
		
		// Built before loadDate runs, because loadDate and the push dialog listeners broadcast
		// this intent.
		intent = new Intent();
		intent.setAction("com.drameto.pushservice");
		
		service = new DBTableService(this);	
		// The cache is read before any request, so the NO_NET branch of the handler has rows to
		// show.
		mDbData = service.queryCategoryList();
		// initView runs before loadDate so gridView exists when a reply reaches initDate.
		initView();
		loadDate();
		new UpdateManager(this);//更新版本
	}
	
	
	private void initView(){		
		getSharedPreferences("appconfig",MODE_PRIVATE);
		
		gridView=(GridView) findViewById(R.id.gallery);	
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		feature_set = (ImageView) findViewById(R.id.feature_set);//设置
		feature_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			}
		});
	
	}
	
	/**
	 * Maps each row's category id to a fixed slot that picks both its icon and its sort order: id
	 * 3 goes to 0, 2 to 1, 4 to 2, 1 to 3, 7 to 5, and any other id to 4. The six titles in
	 * slotTitles are not placed in the map; each entry's text is the row's own name.
	 */
	private void initDate(List<Table> list){
		String product_center=getResources().getString(R.string.product_center);//产品中心
		String news_infor=getResources().getString(R.string.news_infor);//新闻资讯
		String solve_scheme=getResources().getString(R.string.solve_scheme);//解决方案
		String about_us=getResources().getString(R.string.about_us);//关于我们
		String suggest_message=getResources().getString(R.string.suggest_message);//发表评论
		String contact_us=getResources().getString(R.string.contact_us);//联系我们
		
		String[] slotTitles={product_center,news_infor,solve_scheme,about_us,suggest_message,contact_us};
		Integer[] drawable={R.drawable.product_selector_bar,R.drawable.news_selector_bar,
				R.drawable.solution_selector_bar,R.drawable.about_selector_bar,R.drawable.advice_selector_bar,
				R.drawable.contact_selector_bar};
		
		for(int i=0;i<list.size();i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			int postion=0;
			// For example, a row with id 9 (the only id in the loadDate filter without its own
			// branch) gets slot 4 and the advice icon.
			if(list.get(i).getmCategoryId()==3){
				postion=0;
			}else if(list.get(i).getmCategoryId()==2){
				postion=1;
			}else if(list.get(i).getmCategoryId()==4){
				postion=2;
			}else if(list.get(i).getmCategoryId()==1){
				postion=3;
			}else if(list.get(i).getmCategoryId()==7){
				postion=5;
			}else{
				postion=4;
			}
			map.put("Postion", postion);
			map.put("ItemImage", drawable[postion]);
			map.put("Name", list.get(i).getmName());
			lstImageItem.add(map);
		}
		
		// Sorts ascending by slot, so the grid order does not depend on the order rows arrive in:
		// rows with ids 7, 1, 3 get slots 5, 3, 0 and are shown as 3, 1, 7.
		Collections.sort(lstImageItem, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
				int postion1=(Integer) o1.get("Postion");
				int postion2=(Integer) o2.get("Postion");
				if(postion1>postion2){
					return 1;
				}
				return -1;
			}
		});
		

	    // Binds ItemImage to the grid cell's image and Name to its text through the list_gridview
	    // layout.
	    SimpleAdapter saImageItems=new SimpleAdapter(this,
	    												lstImageItem,
	    												R.layout.list_gridview,   //子布局内容
	    												new String[]{"ItemImage","Name"},
	    												new int[]{R.id.gridview_bg_center,R.id.gridview_text});
	    gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new ItemClickListener());
		
	}
	
	
	private void loadDate(){
		// The navigation query asks for rows with App_IsShow=1 and Id 1, 2, 3, 4, 7 or 9, ordered
		// by Order descending; every reply is delivered to mySoapHandle.
		SoapHttpRequest request=new SoapHttpRequest();
	 
		/** 首页导航列表  **/
		request.getNavByTableId(this, mySoapHandle, DeviceManager.getMyUUID(this), WebApplication.siteId, 4, 8, 
				"[Id],[App_Name],[App_Description]", "[App_IsShow]=1 and ([Id]=1 or [Id]=2 or [Id]=3 or [Id]=4 or [Id]=7 or [Id]=9)", "[Order] DESC", 0, 0, "", false, "2014-04-10 08:55:00");	
		/** APP配置信息 **/

		request.getAPPConfig(this, mySoapHandle, WebApplication.siteId,"11164,11169");
        request.GetSiteService(this, mySoapHandle, WebApplication.siteId, DeviceManager.getMyUUID(this));
		
		//第一次进入设置推送的开启状态
		if(PreferenceUtil.getInstance(this).getFirst()){
			PreferenceUtil.getInstance(this).setFirst(false);
			initPushDialog(this);			
		}else{
			updateversions();
		}
		
		//设置广播接收是否开启推送服务
		if(PreferenceUtil.getInstance(this).getPush()){
			intent.putExtra("status",1);
		}else{
			intent.putExtra("status",0);
		}
		sendOrderedBroadcast(intent, null);
	}
	
	
	/**
	 * Pull-parses a reply into tableList and also writes config values into the appconfig
	 * preferences. Any exception, such as a non-numeric Id, propagates to the handler's catch, so
	 * a partly filled list is never stored or shown.
	 */
	private void parseResult(String result) throws Exception{
		//保存在 SharedPreferences里面  新建一个Preferences对象	
		SharedPreferences userInfo = getSharedPreferences("appconfig", MODE_PRIVATE);
		
		// XML element names cannot start with a digit, so the 11164 and 11169 tags get an a prefix
		// to become parseable; replaceAll also rewrites these digits anywhere else in the text.
		result=result.replaceAll("11164", "a11164").replaceAll("11169", "a11169");
		
		InputStream xml = new ByteArrayInputStream(result.getBytes());	
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				tableList = new ArrayList<Table>();
				break;
			case XmlPullParser.START_TAG:		
				if("Row".equals(name)){
					catalogXml = new Table();
				}
			
				// Each value branch calls next() to step onto the text event after the start tag
				// and reads it there; the loop's own next() then moves past that text.
				if("a11169".equals(name)){				  
					eventType = parser.next();	
					// This is the download address of the newest version. It is also kept in
					// WebApplication.downUrl.
					String version_url = parser.getText();										
					userInfo.edit().putString("version_url", version_url).commit();	
					WebApplication.downUrl=version_url;
					System.out.println(version_url+"-----------version_url");
				}
				
				if("a11164".equals(name)){				  
					eventType = parser.next();	
					String vs = parser.getText();
					// Takes the second comma-separated field: a text of "a,12" yields 12, which is
					// checked against the installed version and then stored as a string. A text
					// with no comma throws ArrayIndexOutOfBoundsException, which ends the parse.
					String versione=vs.split(",")[1];
					
					UpdateManager manager=new UpdateManager(this);
					manager.checkUpdate(Integer.parseInt(versione));
					
					userInfo.edit().putString("versione", versione).commit();	
					System.out.println(versione+"--------------versione--------------");
				}
				
				/** 判断应用是否开启与关闭  **/
				if("IsOpenMobile".equals(name)){	
					eventType = parser.next();
					String IsOpenMobile = parser.getText();									
					userInfo.edit().putString("IsOpenMobile", IsOpenMobile).commit();
					System.out.println(IsOpenMobile+"-----------IsOpenMobile");
				}
				
				/** 判断应用是否开启与关闭 **/
				if("IsOpenPC".equals(name)){			
					eventType = parser.next();
					String IsOpenPC = parser.getText();											
					userInfo.edit().putString("IsOpenPC", IsOpenPC).commit();
					System.out.println(IsOpenPC+"-----------IsOpenPC");
				}
				
				// Only a Number attribute of "1" or "1200" has an effect: "1" is logged and "1200"
				// shows the common warning dialog.
				if(name.equalsIgnoreCase("Result")){
					String mumber = parser.getAttributeValue(null, "Number");	
					System.out.println(mumber+"=======mumber==========");
					
					if(mumber.equals("1")){
						System.out.print("栏目请求成功");			
					}else if(mumber.equals("1200")){

						Dialog mDialog = UIManager.getCommWarnDialog2(this);						
						mDialog.show();					
					}					
				}

				// Field tags count only inside a Row. Id and APP_Table must be integers; APP_Name
				// and APP_Description match in any case, while APP_Table must match exactly.
				if(catalogXml != null){
					if("Id".equals(name)){
						eventType = parser.next();
						
						String id=parser.getText();				
						catalogXml.setmCategoryId(Integer.parseInt(id));
					}else if(name.equalsIgnoreCase("APP_Name")){
						eventType = parser.next();						
						catalogXml.setmName(parser.getText());
					}else if(name.equalsIgnoreCase("APP_Description")){
						eventType = parser.next();						
						catalogXml.setmImgUrl(parser.getText());						
					}
					if(name.equals("APP_Table")){
						eventType = parser.next();
						
						int  type = Integer.parseInt(parser.getText());							
						catalogXml.setmTableId(type);						
					}
				}
				break;
			case XmlPullParser.END_TAG:			
				// A Row end tag commits the row and resets catalogXml, so the next Row starts
				// fresh.
				if(name.equalsIgnoreCase("Row")){
					tableList.add(catalogXml);	
					catalogXml = null;
				}
								
				break;
			}
			eventType = parser.next();
		}
	}
	
	
	private void updateversions(){
		new UpdateManager(this);
	}
		
	@SuppressLint("HandlerLeak")
	private Handler mySoapHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11: //APP配置信息
				
				System.out.println("...........GETAPPCONFIG_result...");
				if (msg.obj != null) {                                     
					String result = msg.obj.toString();

					// Any reply containing 1200 anywhere in its text shows the try_out_past toast;
					// any other reply is only printed.
					if (result.indexOf("1200") >= 0){
						String try_out_past=getResources().getString(R.string.try_out_past);					
						ToastManager.show(MainActivity.this, try_out_past, Toast.LENGTH_SHORT);	

							
					} else {
						try {
							System.out.println("GETAPPCONFIG_result------"+result);
						} catch (Exception e) {
							System.out.println("GETAPPCONFIG_result异常=="+e.toString());
							e.printStackTrace();
						}
					}
				} else {
					String get_data_failed=getResources().getString(R.string.get_data_failed);
					ToastManager.show(MainActivity.this,get_data_failed);
				} 
				break;
				
			case 12:
				System.out.println("...........GETSITESERVICE_result...");
				break;
				
			case 1:
				if(msg.obj != null){             
					String result = msg.obj.toString();
					
					// The same substring test on the navigation reply shows the warning dialog in
					// place of parsing.
					if(result.indexOf("1200") >= 0){
						Dialog mDialog = UIManager.getCommWarnDialog2(MainActivity.this);
						mDialog.show();
								
					}else{
						try {
							parseResult(result);
				
								// The cache is replaced only when at least one row was parsed; an
								// empty reply keeps the old cache and leaves the grid unfilled.
								if(tableList.size() != 0){		
									service.deleteAllData();								
									service.addList(tableList);
									
									initDate(tableList);
								}					
							
						} catch (Exception e) {
							System.out.println("异常=="+e.toString() );
							e.printStackTrace();
						}
					}
				}
				else{
					String get_data_failed=getResources().getString(R.string.get_data_failed);
					ToastManager.show(MainActivity.this, get_data_failed);
				}
				break;
				
			case 2: //网络错误	
				Log.e(AppTools.TGA, "网络错误");
				break;
				
			case SoapConstants.NO_NET:
				String no_net_please_check=getResources().getString(R.string.no_net_please_check);
				ToastManager.show(MainActivity.this, no_net_please_check);
				
				// Without a network the grid is filled from the rows cached in onCreate.
				initDate(mDbData);
				break;
			
			case SoapConstants.FAIL_XML_RESULT:                    //连接超时
				String connect_timeout=getResources().getString(R.string.connect_timeout);
				ToastManager.show(MainActivity.this, connect_timeout);				
				break;
			// Delayed message posted by exit(); it ends the two-second window for the second back
			// press.
			case 0:
				isExit = false;
				break;
			}
		};
	};
	
	/**
	 * Called from loadDate on first run only; whichever button is pressed replaces the status that
	 * loadDate has already broadcast.
	 */
	public void initPushDialog(Context context) {
		PushDialog pushDialog = new PushDialog(this);
		// The listeners store the choice, set the extra on the shared intent and broadcast it.
		pushDialog.setClickListener(new PushDialog.DialogClickListener() {
			
			@Override
			public void onConfirmClickListener() {
				PreferenceUtil.getInstance(MainActivity.this).setPush(true);
				intent.putExtra("status",1);
				sendOrderedBroadcast(intent, null);
			}
			
			@Override
			public void onCancelClickListener() {
				PreferenceUtil.getInstance(MainActivity.this).setPush(false);
				intent.putExtra("status",0);
				sendOrderedBroadcast(intent, null);
			}
		});
		pushDialog.show();
	}
	
	 /**
	  * Back is routed to exit() and false is returned; every other key goes to the default
	  * handling.
	  */
	 @Override
	 //双击退出
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 	boolean handled=false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	exit();	        
	        }else{
	            handled=super.onKeyDown(keyCode, event);
	        }
	        return handled;
	    }
	    
	 /**
	  * First press at 0 ms shows the toast and posts what 0 for 2000 ms; a second press at 1500 ms
	  * goes home and ends the process, while a press at 2500 ms shows the toast again.
	  */
	 public void exit() {
	        if (!isExit) {
	            isExit = true;

	            String press_again_exit=getResources().getString(R.string.press_again_exit);
	            Toast.makeText(getApplicationContext(), press_again_exit+getResources().getString(R.string.appname), Toast.LENGTH_SHORT).show();
	            mySoapHandle.sendEmptyMessageDelayed(0, 2000);
	        } else {	        	
	            // The home screen is brought to the front before System.exit stops the process.
	            Intent intent=new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            startActivity(intent);
	            System.exit(0);
	        }
	    }
		 
		 /**
		  * Maps the slot set in initDate back to a target and id: 0→3, 1→2, 2→4 and 3→1 open
		  * CategoryActivity, 4 opens SuggestMessage with id 0, and 5 opens ContactUs with id 7.
		  */
		 class ItemClickListener implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String,Object> hashmap=(HashMap<String,Object>)parent.getItemAtPosition(position);//获取选中项的值
                String title=hashmap.get("Name").toString();
				
				if((Integer) hashmap.get("Postion")==0){
					intentActivity(CategoryActivity.class,title,3);
				}else if((Integer) hashmap.get("Postion")==1){
					intentActivity(CategoryActivity.class,title,2);
				}else if((Integer) hashmap.get("Postion")==2){
					intentActivity(CategoryActivity.class,title,4);					
				}else if((Integer) hashmap.get("Postion")==3){
					intentActivity(CategoryActivity.class,title,1);					
				}else if((Integer) hashmap.get("Postion")==4){
					intentActivity(SuggestMessage.class,title,0);
				}else if((Integer) hashmap.get("Postion")==5){
					intentActivity(ContactUs.class,title,7);
				}else{
					String no_develop=getResources().getString(R.string.no_develop);			
					ToastManager.show(MainActivity.this, no_develop);
				}				
			}			
		}
		 
		 /**
		  * Passes the heading as the Title extra and the category id as the Id extra.
		  */
		 private void intentActivity(Class<?> to,String title,int id){
			Bundle mBundle = new Bundle();			
			mBundle.putString("Title", title);
			mBundle.putInt("Id", id);
			
			Intent intent = new Intent();		
			intent.setClass(this, to);
			intent.putExtras(mBundle);
			startActivity(intent);
		 }
}
