/*
 * Shows a list of categories for the table id passed in the launching intent, filling it from a
 * local database cache or from a SOAP request whose XML reply is parsed into Category objects. A
 * pull-down clears the cached rows for the table and reloads the first page from the network. A
 * pull-up first reads the next page from the cache, and asks the network only when that page is
 * empty. Replies arrive on MySoapHandle, which reads the shared flag to tell a list load from a
 * product sub-category lookup, and reads isPullDown to decide whether to replace mData or append
 * to it. initView must run before init, because init uses the list view and adapter that initView
 * creates.
 */
package com.drameto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drameto.bean.Category;
import com.drameto.config.AppTools;
import com.drameto.db.DBCategoryService;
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
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CategoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private ImageView share_btn;
    private Intent intent;
    private Bundle mBundle = new Bundle();

    private MyAdapter adapter;

    /**
     * Read from the "Id" intent extra, defaulting to 0. It selects which cached rows are read and
     * deleted, is sent with every request, and picks the branch taken when a row is tapped.
     */
    private int tableId;

    private DBCategoryService service ;

    private List<Category> arrayList;
    private ArrayList<Category> categoryList;
    /**
     * The row being built while parsing. It is null between Row elements, so Id or App_Name tags
     * outside a Row are ignored.
     */
    private Category catalogXml;
    /**
     * The last page read from the cache. The NO_NET case in the handler tests it for null.
     */
    private ArrayList<Category> mDbData = new ArrayList<Category>();
    private String title;

    private PullToRefreshListView xinwen_list;

    private ListView mListView;

    /** 分页标记 */
    private int index;

    /**
     * True when the pending request came from a pull-down. The handler then replaces mData with
     * the reply instead of appending to it.
     */
    private boolean isPullDown;

    private String lastCacheTime;

    private SoapHttpRequest request;

    private MySoapHandle mySoapHandle;

    private String deviceID;

    private static final String TAG = "CategoryActivity";

    /**
     * Backs the adapter. The handler may swap it for the parsed list, so other code must not hold
     * on to an old reference.
     */
    ArrayList<Category> mData = new ArrayList<Category>();

    /**
     * True for list pages requested through loadDate and false for the child lookup started by
     * tapping a product row. parseResult tags each row with tableId or typeId according to it, and
     * the handler branches on it.
     */
    private boolean flag;
    /**
     * Id of the last tapped row. The handler reuses it when opening the product list.
     */
    private int typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_information);
        initView();
        init();
    }

    private void initView() {

        SharedPreferences userInfo = this.getSharedPreferences("appconfig",
                Context.MODE_PRIVATE);
        String IsOpenMobile = userInfo.getString("IsOpenMobile", "");
        String IsOpenPC = userInfo.getString("IsOpenPC", "");

        share_btn = (ImageView) findViewById(R.id.feature_set);
        // The share button shows when either appconfig value IsOpenMobile or IsOpenPC is "1" or
        // "2"; a missing value reads as "" and hides it.
        if (IsOpenMobile.equals("1") || IsOpenPC.equals("1")
                || IsOpenPC.equals("2") || IsOpenMobile.equals("2")) {
            share_btn.setVisibility(View.VISIBLE);
        } else {
            share_btn.setVisibility(View.INVISIBLE);
        }

        // Later overwritten by the tapped row's name in the product branch, before
        // ProductListActivity is opened.
        title = getIntent().getStringExtra("Title");

        tableId = getIntent().getIntExtra("Id", 0);

        new TitleManager(this, true, title, false, false).set();

        // Pull to refresh listview
        xinwen_list = (PullToRefreshListView) findViewById(R.id.xinwen_list);
        xinwen_list.setPullLoadEnabled(false);
        xinwen_list.setScrollLoadEnabled(true);
        mListView = xinwen_list.getRefreshableView();
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter must exist before init runs, because init may notify it straight away with
        // cached rows.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        // initDate sets a new item-click listener, which replaces the one set above, so taps are
        // handled by the anonymous listener rather than this activity's empty onItemClick.
        initDate();

        /*** pulltorefreshlistview加载数据 **/
        xinwen_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<MyListView> refreshView) {
                    if (NetManager
                            .isNetworkConnected(CategoryActivity.this)) {
                                // Set before the request, so that the reply replaces the list
                                // instead of being added to the old rows.
                                isPullDown = true;
                                //清空数据:
                                service.deleteData(tableId);
                                loadDate(0, SoapConstants.PAGESIZE, formatDateTime());
                                // Reset so that the next pull-up reads cache page 1, which holds
                                // the rows after the freshly loaded first page.
                                index = 0;
                                // Records the refresh time that isRefresh later compares against.
                                PreferenceManager.setLong(
                                        CategoryActivity.this, "lastupdateTime",
                                        System.currentTimeMillis());
                            } else {
                                String no_net_try  =  getResources().getString(R.string.no_net_try);
                                ToastManager.show(CategoryActivity.this, no_net_try);
                                xinwen_list.onPullDownRefreshComplete();
                            }

                    }
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<MyListView> refreshView) {
                        index++;
                        // Pages from the cache are 12 rows, so page index n starts at row n*12.
                        // For example, index 2 reads rows 24 to 35. The page size must match the
                        // SoapConstants.PAGESIZE used by loadDate.
                        mDbData = service.queryCategoryList(tableId, index * SoapConstants.PAGESIZE, SoapConstants.PAGESIZE);
                        // When the cache has no rows at this page, the code falls back to the
                        // network, using the number of rows already shown as the offset. For
                        // example, with 24 rows shown the request starts at row 24.
                        if (mDbData.size() != 0) {
                            mData.addAll(mDbData);
                            if (mDbData.size() != 0) {
                                adapter.notifyDataSetChanged();
                                xinwen_list.onPullUpRefreshComplete();
                            } else {// 结束
                                String data_loaded  =  getResources().getString(R.string.data_loaded);
                                ToastManager.show(CategoryActivity.this, data_loaded);
                                xinwen_list.onPullUpRefreshComplete();
                                xinwen_list.setHasMoreData(false);
                            }
                        }else{
                            // Marks the pending request as a pull-up, so the handler appends its
                            // rows.
                            isPullDown = false;
                            if (NetManager
                                    .isNetworkConnected(CategoryActivity.this)) {
                                loadDate(mData.size(), SoapConstants.PAGESIZE, formatDateTime());

                            } else {
                                String data_loaded  =  getResources().getString(R.string.data_loaded);
                                ToastManager.show(CategoryActivity.this, data_loaded);
                                xinwen_list.onPullUpRefreshComplete();
                                xinwen_list.setHasMoreData(false);
                            }
                        }
                    }
                });
        setLastUpdateTime();
    }

    void init(){
        request = new SoapHttpRequest();
        deviceID = DeviceManager.getMyUUID(this);
        mySoapHandle = new MySoapHandle();
        service = new DBCategoryService(this);
        // Reads the first cached page before deciding whether to show it or go to the network.
        mDbData = service.queryCategoryList(tableId, 0, SoapConstants.PAGESIZE);

        // 进入时候判断是否大于一分钟 是 加载网络数据
        if (isRefresh() && NetManager.isNetworkConnected(this)) {
            xinwen_list.doPullRefreshing(true, 500);
            PreferenceManager.setLong(this, "lastupdateTime",
                    System.currentTimeMillis());
        } else {// 加载缓存数据
            if (mDbData.size() != 0) {
                mData.addAll(mDbData);
                adapter.notifyDataSetChanged();
                xinwen_list.onPullDownRefreshComplete();
            } else {
                loadDate(0, SoapConstants.PAGESIZE, formatDateTime());
            }
        }

    }

    /***
     * 网络请求数据
     * @param start
     * @param pagesize
     */
    private void loadDate(int start, int pagesize,String time) {
        // Marks the request as a list load for parseResult and the handler. The fixed arguments
        // ask for Id and App_Name of shown rows whose ParentId is -1, ordered by Order and then by
        // Id descending. start and pagesize page the result, and time goes along as the last
        // argument.
        flag = true;
        request.getCtgoryOrContent(this, mySoapHandle, deviceID,
                WebApplication.siteId, 4, tableId, 1,"[Id],[App_Name]","[App_IsShow]=1 and [ParentId]=-1","[Order] ASC,[Id] DESC",
                start, pagesize, "", false, time);
    }
    /**
     * Walks the XML reply with a pull parser and builds categoryList from scratch. Each Row start
     * tag creates a Category tagged with tableId or typeId, the text of its Id and App_Name
     * children fills the fields, and the Row end tag appends it. For example, a Row with Id 7 and
     * App_Name X yields one Category with id 7 and name X.
     */
    private void parseResult(String result) throws Exception{
        InputStream xml = new ByteArrayInputStream(result.getBytes());
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                .newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        // 为Pull解释器设置要解释的XML数据
        parser.setInput(xml, "utf-8");
        categoryList = new ArrayList<Category>();
        // 开始XML解析
        int eventType = parser
                .getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events, but the name is only used in the START_TAG and
            // END_TAG branches.
            String nodeName = parser.getName();
            switch (eventType) {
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
                            // Steps onto the text event inside the tag. Integer.parseInt throws
                            // for an empty or non-numeric Id, and the exception leaves
                            // parseResult.
                            parser.next();
                            String id = parser.getText();
                            catalogXml.setId(Integer.parseInt(id));
                        }else if(nodeName.equalsIgnoreCase("App_Name")){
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
            eventType = parser.next();
        }

    }

    private void initDate(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                System.out.println("条目被点击了》》》》》》》》》》》》》》》》》》》》》》》》》》》");
                // Kept in a field because the handler needs it when the product reply arrives.
                typeId = mData.get(position).getId();
                // Tables 2 and 4 open ContentListActivityNew, table 1 opens
                // AboutUsDetailsByWebView, and table 3 looks up child categories. Any other table
                // id does nothing on tap.
                if(tableId==2||tableId==4){
                    System.out.println("typeId=1="+typeId);
                    intentActivity(ContentListActivityNew.class, mData.get(position).getName(), typeId,tableId);
                }else if(tableId==1){//关于我们
                    intentActivity(AboutUsDetailsByWebView.class, mData.get(position).getName(),
                            typeId,tableId);
                }else if(tableId==3){//产品
                    title = mData.get(position).getName();
                    // A false flag makes the reply parse as children of the tapped row, and makes
                    // the handler open ProductListActivity instead of updating this list.
                    flag=false;
                    if(NetManager.isNetworkConnected(CategoryActivity.this)){
                        request.getCtgoryOrContent(CategoryActivity.this, mySoapHandle, deviceID,
                                WebApplication.siteId, 4, tableId, 1,"[Id],[App_Name]","[App_IsShow]=1 and [ParentId]="+typeId,"[Order] ASC,[Id] DESC",
                                0, SoapConstants.PAGESIZE, "", false, "2014-04-10 08:55:00");
                    }else{
                        // Offline, the count passed on is the size of the first cached page for
                        // tableId.
                        mTData = service.queryCategoryList(tableId, 0, SoapConstants.PAGESIZE);
                        intentProActivity(ProductListActivity.class, title, typeId,tableId,mTData.size());
                    }
                }
            }
        });
    }

    private List<Category> mTData = new LinkedList<Category>();

    @Override
    public void onClick(View view) {

        view.getId();
    }

    /**
     * Reuses the mBundle field, so keys from an earlier call, such as "size" from
     * intentProActivity, stay in the extras of later intents.
     */
    private void intentActivity(Class<?> to, String title, int typeId,int tableId) {

        mBundle.putString("Title", title);
        mBundle.putInt("typeId", typeId);
        mBundle.putInt("tableId",tableId);
        intent = new Intent();
        intent.setClass(this, to);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
    /**
     * The same as intentActivity, plus a "size" extra carrying the number of child rows.
     */
    private void intentProActivity(Class<?> to, String title, int typeId,int tableId,int size) {
        mBundle.putString("Title", title);
        mBundle.putInt("typeId", typeId);
        mBundle.putInt("tableId",tableId);
        mBundle.putInt("size",size);
        intent = new Intent();
        intent.setClass(this, to);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

    }

    /** 设置最后更新时间 */

    private void setLastUpdateTime() {

        // Shows the current time as the label and stores it under "refresh_time".
        String text = formatDateTime();

        xinwen_list.setLastUpdatedLabel(text);
        PreferenceManager.setString(this, "refresh_time", text);

    }
    /**
     * Formats the current time with StringManager.getTime. The same string serves as the list
     * label and as the time argument of requests.
     */
    private String formatDateTime() {
        long updateTime = System.currentTimeMillis();
        String timestamp = StringManager.getTime(updateTime);
        return timestamp;
    }

    /** 判断时间 */
    private boolean isRefresh() {

        // 上次
        long lastTime = PreferenceManager.getLong(this, "lastupdateTime");// 最原始的时间
        // 现在
        long noewTime = System.currentTimeMillis();
        // A refresh is due once 60000 ms have passed. For example, a last refresh at 10:00:00
        // gives false at 10:00:59 (59000 ms) and true at 10:01:00.
        if ((noewTime - lastTime) >= 60000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the mData field on every call, so it follows the list after the handler replaces it,
     * but it still needs notifyDataSetChanged after each change.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        @Override
        public int getCount() {

            return mData.size();
        }

        @Override
        public Object getItem(int position) {

            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row view on each call without using convertView.
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.listview_item, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
            TextView list_text = (TextView) view.findViewById(R.id.list_text);
            list_text.setText(mData.get(position).getName());
            // Backgrounds cycle through six drawables. For example, position 7 gives 7 % 6 = 1 and
            // uses bar01.
            switch (position % 6) {
                case 0:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar00);
                    break;
                case 1:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar01);
                    break;
                case 2:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar02);
                    break;
                case 3:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar03);
                    break;
                case 4:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar04);
                    break;
                case 5:
                    layout.setBackgroundResource(R.drawable.list_item_bg_category_bar05);
                    break;
            }
            return view;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        L.e(TAG,"onResume");
    }

    /**
     * Created in init on the main thread, so messages are handled on that thread's looper and may
     * touch views directly.
     */
    class MySoapHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply message with no payload shows the retry toast and leaves the refresh
                    // indicators as they are.
                    if(msg.obj==null){
                        String no_net_try  =  getResources().getString(R.string.no_net_try);
                        ToastManager.show(CategoryActivity.this, no_net_try);
                    }else{
                        String result = msg.obj.toString();
                        // Any result containing the substring "1200" is skipped as a whole.
                        // Nothing is parsed, cached or shown for it; only the refresh ends.
                        if (result.indexOf("1200") < 0) {
                            try {
                                //解析XML
                                parseResult(result);
                                // For a list load, a non-empty page is stored in the cache, then
                                // either appended to mData or set as mData, depending on
                                // isPullDown.
                                if(flag){
                                    if (categoryList.size() != 0) {
                                        // 添加数据库一页数据
                                        service.addList(categoryList);
                                        if (!isPullDown) {
                                            mData.addAll(categoryList);
                                        } else {
                                            mData = categoryList;
                                        }
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    if (categoryList.size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        xinwen_list.onPullUpRefreshComplete();
                                        xinwen_list.onPullDownRefreshComplete();
                                        setLastUpdateTime();
                                    } else {
                                        if (!isPullDown) {
                                            xinwen_list.onPullUpRefreshComplete();
                                            xinwen_list.setHasMoreData(false);
                                        } else {
                                            // 结束
                                            xinwen_list.onPullDownRefreshComplete();
                                            setLastUpdateTime();
                                        }
                                    }
                                }else{
                                    // For a product lookup, only the child count is passed on; the
                                    // parsed rows themselves are not put into the intent.
                                    xinwen_list.onPullDownRefreshComplete();
                                    intentProActivity(ProductListActivity.class, title, typeId,tableId,categoryList.size());
                                }

                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            xinwen_list.onPullUpRefreshComplete();
                            xinwen_list.onPullDownRefreshComplete();
                        }
                    }
                    break;

                case 2:
                    Log.e(AppTools.TGA, "网络错误");
                    break;
                case SoapConstants.NO_NET:
                    String no_net_please_check  =  getResources().getString(R.string.no_net_please_check);
                    ToastManager.show(CategoryActivity.this, no_net_please_check);
                    xinwen_list.onPullDownRefreshComplete();
                    // mDbData starts as an empty list and is reassigned from the cache query, so
                    // the no-data toast shows only if that query returned null. The other branch
                    // sets the click listener again.
                    if (mDbData == null) {
                        ToastManager.show(CategoryActivity.this, R.string.no_data);
                    } else {
                        ToastManager.show(CategoryActivity.this, R.string.no_net);
                        initDate();
                    }
                    break;
                // Ends both the pull-down and the pull-up indicators, so the list can be refreshed
                // again.
                case SoapConstants.FAIL_XML_RESULT:
                    String no_net_try  =  getResources().getString(R.string.no_net_try);
                    ToastManager.show(CategoryActivity.this, no_net_try);
                    xinwen_list.onPullUpRefreshComplete();
                    xinwen_list.onPullDownRefreshComplete();
                    break;

            }
        }
    }
}
