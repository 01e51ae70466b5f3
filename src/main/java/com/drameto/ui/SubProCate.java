/*
 * Fetches the categories under one first-level product type from a SOAP service, groups the flat
 * rows into a two-level expandable menu and caches them through DBProductScreening. initData sends
 * the request, and MySoapHandle receives the reply. On success the handler calls parseResult to
 * fill nodes, parse to build menus and the status arrays, stores nodes, then openExpandList to
 * bind the list. With no network it loads the cached nodes for the same type id and takes the same
 * parse and openExpandList path. Choosing a top-level entry that has no children ends the activity
 * with result code 10 and that entry's typeId.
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
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drameto.adapter.SuperTreeViewAdapter;
import com.drameto.adapter.TreeViewAdapter;
import com.drameto.bean.Category;
import com.drameto.bean.ExpandMenu;
import com.drameto.bean.MenuNode;
import com.drameto.config.AppTools;
import com.drameto.db.DBProductScreening;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.drameto.tools.TimeUtil;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 二级,三级产品类别
 */

public class SubProCate extends Activity implements View.OnClickListener {

	/**
	 * Indexed by group position and sized in parse to the number of first-level nodes.
	 * openExpandList fills this array; being public static, other classes can read it.
	 */
	public static boolean[] hasSecondLevel;
	/**
	 * Set to true or false by the expand and collapse listeners for the same group position.
	 */
	public static boolean[] isOpen;
	private SuperTreeViewAdapter superAdapter;
	private ExpandableListView expandableList;
	private TreeViewAdapter adapter;
	private MySoapHandle mySoapHandle;
	private Bundle mBundle = new Bundle();
	private String title;// 标题
	// 服务器返回的全部数据列表
	private List<MenuNode> nodes = null;
	// 根据解析的数据列表分级显示
	private List<ExpandMenu> menus;
	private List<List<Category>> mData = new ArrayList<List<Category>>();
	// 信息类别表Id
	private int tableId;
	// 一级产品类别的Id
	private int firsttypeId;
	// 根据firsttypeId从数据库取得数据
	private DBProductScreening service;

	private String[] one = { "a", "b", "c" };
	private String[] two = { "1", "2", "3", "4", "5" };
	private String[] three = { "A", "B", "C" };
	private String[] four = new String[] {};
	private String[][] mGroupArrays = { one, two, four, three }; 

	private String[] mGroupStrings;
	private int firstLevelCount;

	private ExpandableListView ex_listView;
	private Intent intent;

	private boolean firstClick = false;

	/**
	 * Points at the most recently created instance; set in onCreate.
	 */
	public static SubProCate subProCate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_center);

		mySoapHandle = new MySoapHandle();
		// Assigned before initData, so the static reference exists by the time the request is
		// sent.
		subProCate = this;
		service = new DBProductScreening(this);
		initData();
		initView();
	}

	private void initView() {
		// 设置标题栏
		new TitleManager(this, true, "筛选", false, false).set();

	}

	private void initData() {
		// Both extras default to 0 when the caller does not supply them.
		tableId = getIntent().getIntExtra("tableId", 0);
		// 接收一级产品类别的Id
		firsttypeId = getIntent().getIntExtra("typeId", 0);
		// 发送网络请求
		SoapHttpRequest request = new SoapHttpRequest();
		// Asks for rows with App_IsShow=1 whose ParentIDList lists firsttypeId, newest Id
		// first. The reply comes back through mySoapHandle.
		request.getCtgoryOrContent(this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId, 4,
				tableId, 1, "[Id],[App_Name],[ParentId],[ParentIDList]",
				"[App_IsShow]=1 and [ParentIDList] like '%," + firsttypeId + ",%'", "[Id] desc",
				0, 0, "", false, formatDateTime());

	}

	/**
	 * Walks the XML reply event by event. Each Row start tag creates a MenuNode stamped with
	 * firsttypeId, and each known child tag is read by stepping with next() to its text. The node
	 * is added to nodes when its Row closes.
	 */
	private void parseResult(String result) throws Exception {
		InputStream xml = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		int eventType = parser.getEventType();
		MenuNode node = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list is replaced each time parsing starts, so rows from an earlier reply are
				// dropped.
				nodes = new ArrayList<MenuNode>();

				break;
			case XmlPullParser.START_TAG:
				if (name.equalsIgnoreCase("Row")) {
					node = new MenuNode();
					node.setTypeId(firsttypeId);
				} else if (name.equalsIgnoreCase("Id")) {
					// 得到数据后,拆分数据要通过next()
					parser.next();
					String id = parser.getText();
					node.setId(id);
				} else if (name.equalsIgnoreCase("App_Name")) {
					parser.next();
					String node_name = parser.getText();
					node.setName(node_name);
				} else if (name.equalsIgnoreCase("ParentId")) {
					parser.next();
					String parentId = parser.getText();
					node.setParentId(parentId);
				} else if (name.equalsIgnoreCase("ParentIDList")) {
					parser.next();
					String parentIdList = parser.getText();
					// Drops the first and last characters, so ",3,17," becomes "3,17".
					parentIdList = parentIdList.substring(1,
							parentIdList.length() - 1);
					node.setParentIdList(parentIdList);
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("Row")) {
					// The finished row is added and the reference is cleared, ready for the next
					// Row.
					nodes.add(node);
					node = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * 
	 * @param resule
	 *            解析为分级显示的集合
	 */

	List<ExpandMenu> parse(List<MenuNode> resule) {
		// Sorts nodes by getListSize() into levels 1, 2 and 3; any other size is left out. Each
		// level-2 node becomes a TreeNode holding the names and ids of level-3 nodes whose
		// parentId equals its id. Each level-1 node becomes an ExpandMenu holding those TreeNodes.
		// Example: level-1 "5", level-2 "8" with parent "5", and level-3 "12" with parent "8" give
		// menu 5 with one TreeNode 8, whose threeTypeId is [12].
		List<ExpandMenu> treeMenus = new ArrayList<ExpandMenu>();

		List<MenuNode> mNodes1 = new ArrayList<MenuNode>();
		List<MenuNode> mNodes2 = new ArrayList<MenuNode>();
		List<MenuNode> mNodes3 = new ArrayList<MenuNode>();

		for (MenuNode menunode : resule) {
			if (menunode.getListSize() == 1) {
				mNodes1.add(menunode);
			}
			if (menunode.getListSize() == 2) {
				mNodes2.add(menunode);
			}
			if (menunode.getListSize() == 3) {
				mNodes3.add(menunode);
			}
		}

		List<TreeViewAdapter.TreeNode> notes = new ArrayList<TreeViewAdapter.TreeNode>();
		// 存入二级菜单数据
		for (int i = 0; i < mNodes2.size(); i++) {
			MenuNode menunode = mNodes2.get(i);
			
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.typeId = menunode.getId();
			node.parent = menunode.getName();
			node.parentId = menunode.getParentId();

			List<Object> childs = new ArrayList<Object>();
			List<Integer> threeTypeId = new ArrayList<Integer>();
			for (int j = 0; j < mNodes3.size(); j++) {
				if (mNodes3.get(j).getParentId().equals(menunode.getId())) {
					// Level-3 ids are stored as ints next to their names, so childs and
					// threeTypeId share the same index.
					threeTypeId.add(Integer.parseInt(mNodes3.get(j).getId()));
					childs.add(mNodes3.get(j).getName());
				}
			}
			node.threeTypeId = threeTypeId;
			node.childs = childs;
			notes.add(node);
		}

		// 把第一级菜单数据放入List
		for (int i = 0; i < mNodes1.size(); i++) {
			ExpandMenu menu = new ExpandMenu();
			menu.setTypeId(Integer.parseInt(mNodes1.get(i).getId()));
			menu.setParent(mNodes1.get(i).getName());
			// 把所有二级菜单数据放入集合
			List<TreeViewAdapter.TreeNode> treenotes = new ArrayList<TreeViewAdapter.TreeNode>();
			MenuNode menunode = mNodes1.get(i);
			for (int j = 0; j < notes.size(); j++) {
				// Matching is string equality on ids, so a level-2 node whose parent is not a
				// level-1 row in this reply appears under no menu.
				if (notes.get(j).parentId.equals(menunode.getId())) {
					treenotes.add(notes.get(j));
				}
			}

			menu.setNotes(treenotes);
			treeMenus.add(menu);

		}
		// 记录一级菜单数量并初始化状态数组
		firstLevelCount = mNodes1.size();
		hasSecondLevel = new boolean[firstLevelCount];
		isOpen = new boolean[firstLevelCount];

		return treeMenus;
	}

	/**
	 * 
	 * 绑定Adapter事件
	 */
	void openExpandList() {

		// 记录各一级菜单是否含有二级菜单
		for (int i = 0; i < firstLevelCount; i++) {
			// Relies on firstLevelCount and menus having been set together by parse, so the
			// indexes line up.
			if (menus.get(i).getNotes().size() == 0) {
				hasSecondLevel[i] = false;
			} else {
				hasSecondLevel[i] = true;
			}
		}

		// Half of TreeViewAdapter.PaddingLeft is passed as the indent. The list itself is bound to
		// superAdapter.
		adapter = new TreeViewAdapter(this, TreeViewAdapter.PaddingLeft >> 1);
		superAdapter = new SuperTreeViewAdapter(this, false);
		expandableList = (ExpandableListView) findViewById(R.id.car_accessory);
		expandableList.setScrollingCacheEnabled(false);
		expandableList.setDivider(null);
		// 去掉默认点击效果
		expandableList.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// A group with no second level finishes the activity on collapse as well as on expand, so
		// any tap on such a group returns its typeId.
		ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

				if (menus.get(groupPosition).getNotes().size() == 0) {
					Intent data = new Intent();
					data.putExtra("typeId", menus.get(groupPosition).getTypeId());
					// Result code 10 with the "typeId" extra is what the calling activity receives
					// for a leaf first-level choice.
					setResult(10, data);
					finish();
					System.out.println("一级菜单事件触发");
				}

				isOpen[groupPosition] = false;
			}
		};

		ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				if (menus.get(groupPosition).getNotes().size() == 0) {
					Intent data = new Intent();
					data.putExtra("typeId", menus.get(groupPosition).getTypeId());
					setResult(10, data);
					finish();
					System.out.println("一级菜单事件触发");
				}
				isOpen[groupPosition] = true;
			}
		};

		expandableList.setOnGroupExpandListener(onGroupExpandListener);
		expandableList.setOnGroupCollapseListener(onGroupCollapseListener);
		expandableList.setGroupIndicator(null); // 去掉默认带的箭头

		// Both adapters are emptied before the tree is rebuilt, so a repeated load does not stack
		// the old groups.
		adapter.RemoveAll();
		adapter.notifyDataSetChanged();

		superAdapter.RemoveAll();
		superAdapter.notifyDataSetChanged();

		List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter
				.GetTreeNode();
		// Groups are added in the order of menus, which keeps each list group position equal to
		// the index used in menus, isOpen and hasSecondLevel.
		for (int i = 0; i < menus.size(); i++) {
			SuperTreeViewAdapter.SuperTreeNode superNode = new SuperTreeViewAdapter.SuperTreeNode();
			superNode.parent = menus.get(i).getParent();
			List<TreeViewAdapter.TreeNode> notes = menus.get(i).getNotes();
			for (int j = 0; j < notes.size(); j++) {
				superNode.childs.add(notes.get(j));
			}
			superTreeNode.add(superNode);
		}
		superAdapter.UpdateTreeNode(superTreeNode);
		expandableList.setAdapter(superAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private String formatDateTime() {
		// Current time formatted by TimeUtil, sent as the last argument of the request.
		return TimeUtil.getTime(System.currentTimeMillis());
	}

	private void intentActivity(Class<?> to, String title) {
		// mBundle is a field, so extras put by earlier calls stay in it and are sent again along
		// with the new Title.
		mBundle.putString("Title", title);
		intent = new Intent();
		intent.setClass(this, to);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Created in onCreate, so its messages are handled on the main thread, where updating the
	 * views is allowed.
	 */
	class MySoapHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1/* 成功获取服务器数据 */:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					// Any reply that contains "1200" anywhere is shown as the try_out_past message
					// and is not parsed.
					if (result.indexOf("1200") >= 0) {
						String try_out_past = getResources().getString(
								R.string.try_out_past);
						ToastManager.show(SubProCate.this, try_out_past,Toast.LENGTH_SHORT);
					} else {
						try {
							parseResult(result);

							menus = parse(nodes);
							// 分级数据保存
							service.detelall(firsttypeId);
							service.add(nodes);
							// 生成分级菜单
							openExpandList();

						} catch (Exception e) {
							System.out.println("异常==" + e.toString());
							e.printStackTrace();
							ToastManager.show(SubProCate.this, R.string.get_data_failed);
						}
					}
				} else {
					// A success code that carries no payload is reported as a connection timeout.
					String connect_timeout = getResources().getString(
							R.string.connect_timeout);
					ToastManager.show(SubProCate.this, connect_timeout);
				}
				break;
			case 2/* 网络错误 */:
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.FAIL_XML_RESULT/* 解析数据失败 */:
				String get_data_failed = getResources().getString(
						R.string.get_data_failed);
				ToastManager.show(SubProCate.this, get_data_failed);
				break;
			case SoapConstants.NO_NET:
				String no_net_please_check = getResources().getString(
						R.string.no_net_please_check);
				ToastManager.show(SubProCate.this, no_net_please_check);
				// 网络获取失败,加载数据库
				nodes = service.query(firsttypeId);
				menus = parse(nodes);
				// 生成分级菜单
				openExpandList();
				break;
			}
		}
	}

}
