/*
 * Lets a user send a feedback message tagged with a message type, fetched from the site over SOAP.
 * On create it asks the service for the types, and mySoapHandle parses the XML reply into
 * tableList, builds the adapter and preselects the first type. The select button opens a popup
 * list over that adapter, and picking a row sets typeId. Submit checks the fields, wraps them in
 * escaped XML and posts them with typeId; the same handler reports the outcome. tableList, adapter
 * and typeId are shared between the handler and the click code, so the dropdown has rows only
 * after the type reply is parsed.
 */
package com.drameto.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.drameto.adapter.MyspinnerAdapter;
import com.drameto.config.AppTools;
import com.drameto.manager.DeviceManager;
import com.drameto.manager.StringManager;
import com.drameto.manager.TitleManager;
import com.drameto.manager.ToastManager;
import com.drameto.soap.SoapConstants;
import com.drameto.soap.SoapHttpRequest;
import com.zalvotro.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 留言模块
 * 
 */
public class SuggestMessage extends Activity implements View.OnClickListener {
	/**
	 * The dropdown currently shown; it is set to null after a row is picked, and each opening
	 * builds a new one.
	 */
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private boolean spinnerIsSelect = false;
	private MyspinnerAdapter adapter;
	private EditText content;

	private EditText tel;
	private EditText email;
	private Button submit;
	private Button cancel;
	private Button select_bt;
	private SoapHttpRequest request;
	/**
	 * Type id sent with every post: first set to the first row's id when the types arrive, then
	 * replaced by a pick.
	 */
	private int typeId;
	//解析XML
	private ArrayList<Map<String, Object>> tableList = null;
	// 创建soapHandler
	private MySoapHandle mySoapHandle;
	// 使用ListView
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		// The handler must exist before any request is made, since both the type query and the
		// post pass it to receive their replies.
		mySoapHandle = new MySoapHandle();
		request = new SoapHttpRequest();
		initView();
		// This runs after initView so that select_bt exists when the type reply writes the first
		// type's name into it.
		initTypeId();
	}

	private void initView() {
		new TitleManager(SuggestMessage.this, true, getIntent()
				.getStringExtra("Title"), false, false).set();
		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		select_bt = (Button) findViewById(R.id.select_bt);
		content = (EditText) findViewById(R.id.content);
		tel = (EditText) findViewById(R.id.tel);
		email = (EditText) findViewById(R.id.email);
		select_bt.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		content.setOnClickListener(this);
		tel.setOnClickListener(this);
		email.setOnClickListener(this);
	}

	void initTypeId() {
		// Asks for the Id and App_Name columns of rows where App_IsShow=1, ordered by Order
		// descending; the answer goes to mySoapHandle.
		request.getNavByTableId(this, mySoapHandle,
				DeviceManager.getMyUUID(this), WebApplication.siteId, 4, 3,
				"[Id],[App_Name]", "App_IsShow=1", "[Order] DESC", 0, 0, "", false, "2014-04-10 08:55:00");
	}
	// 解析xml
	private void parseResult(String result) throws Exception {
		//将string放入IO流
		InputStream xml= new ByteArrayInputStream(result.getBytes());
		//获取xml解析工厂
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();
		//获取xml解析对象
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml, "utf-8");
		// Each parse replaces the list, so stale types from an earlier reply never mix with new
		// ones.
		tableList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		int eventType = parser.getEventType();
		//循环遍历解析
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for text events, but it is only used in the tag cases, where it is
			// set.
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				//解析标签
				if ("Row".equals(name)) {
					map = new HashMap<String, Object>();
				}
				// Id or App_Name tags outside a Row are ignored, because map is null there.
				if (map != null) {
					if ("Id".equals(name)) {
						// Stepping onto the text event lets getText return the element's contents,
						// e.g. <Id>7</Id> stores id "7" as a string.
						parser.next();
						String id = parser.getText();
						map.put("id", id);
					} else if (name.equalsIgnoreCase("APP_Name")) {
						parser.next();
						//获取文本内容
						map.put("name", parser.getText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				//如果是Row结束标签
				if (name.equalsIgnoreCase("Row")) {
					// On </Row> the finished map is appended, so
					// <Row><Id>7</Id><App_Name>Advice</App_Name></Row> adds {id=7, name=Advice}.
					tableList.add(map);
					map = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}

	public void showWindow(final Button txt) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(txt);
		// The popup is as wide as the select button it drops from.
		popupWindow.setWidth(select_bt.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background is set so that, with outside touch enabled, tapping outside closes the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置外部可触摸
		popupWindow.setOutsideTouchable(true);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置popupWindow的显示内容
		popupWindow.setContentView(layout);
		// 将PopupWindow显示在指定View的下边，x軸偏移量
		popupWindow.showAsDropDown(txt, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes tableList directly, which lines up because the adapter was
				// built from this same list; the three-space prefix matches the text the handler
				// writes.
				txt.setText("   " + tableList.get(position).get("name").toString());
				popupWindow.dismiss();
				popupWindow = null;
				// Restores the hint that was cleared when the dropdown opened.
				content.setHint(R.string.content);
				// The picked row's id replaces the first type's id set when the types arrived.
				typeId = Integer.parseInt(tableList.get(position).get("id").toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bt:
			showWindow(select_bt);
			// The hint is cleared while the dropdown covers the form.
			content.setHint("");
			break;
		case R.id.submit:
			// Content is required; a blank entry shows a toast and nothing is sent.
			if(StringManager.isEmpty(content.getText().toString())){
				String  suggest_not_null = SuggestMessage.this.getResources().getString(R.string.suggest_not_null);
				ToastManager.show(SuggestMessage.this, suggest_not_null);
				return;
			}
			// The phone number is optional and is validated only when something was typed.
			if(!tel.getText().toString().equals("") && !StringManager.isMobileNO(tel.getText().toString())){
				String  phone_not_null = SuggestMessage.this.getResources().getString(R.string.phone_not_null);
				ToastManager.show(SuggestMessage.this, phone_not_null);
				return;
			}
			// Email follows the same rule; once every check passes, the message is posted and its
			// reply comes back under SoapConstants.POST.
			if(!email.getText().toString().equals("") && !StringManager.checkEmail(email.getText().toString())){
				String  emial_not_null = SuggestMessage.this.getResources().getString(R.string.emial_not_null);
				ToastManager.show(SuggestMessage.this, emial_not_null);
				return;
			}
			//发送反馈数据
			request.postFeedback(this, mySoapHandle,
					DeviceManager.getMyUUID(this), WebApplication.siteId, 4, 2,
					typeId, getSubmitContent(content.getText().toString(),tel.getText().toString(),email.getText().toString()));
			break;
		case R.id.cancel:
			// Clears the three text fields but keeps the chosen type.
			content.getText().clear();
			tel.getText().clear();
			email.getText().clear();
			break;
		default:
			break;
		}
	}
	/**
	 * 拼接提交留言框的内容
	 */
	String getSubmitContent(String content,String moblie,String email){
		// Each value is escaped so typed text cannot alter the element structure, e.g. a<b is sent
		// as a&lt;b.
		return "<Submit><Content>"+escapeXml(content)+"</Content><Mobile>"+escapeXml(moblie)+"</Mobile><Email>"+escapeXml(email)+"</Email></Submit>";
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		// null is returned unchanged instead of throwing.
		if (text == null) {
			return null;
		}
		// & must be replaced first: if it ran after <, then < would become &lt; and then &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	// 内部类
	class MySoapHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A reply with no payload is reported as a connection timeout.
				if (msg.obj != null) {
					String strFlag = msg.obj.toString();
					// Replies containing this marker string are skipped without parsing.
					if (strFlag.indexOf("#￥%……") < 0) {
						try {
							parseResult(msg.obj.toString());
							adapter = new MyspinnerAdapter(SuggestMessage.this,tableList);
							select_bt.setText("   "
									+ adapter.getItem(0).toString());
							// The first row becomes the default type, so a submit without a pick
							// still carries a valid id; with zero rows the index-0 lookup fails,
							// the catch logs it, and typeId keeps its earlier value.
							typeId = Integer.parseInt(tableList.get(0).get("id").toString());
						} catch (Exception e) {
							System.out.println("异常=="+e.toString());
							e.printStackTrace();
						}
					}
				} else {
					String connect_timeout = getResources().getString(R.string.connect_timeout);
					ToastManager.show(SuggestMessage.this, connect_timeout);
				}
				break;
			case 2:
				// Only logged; no message is shown to the user.
				Log.e(AppTools.TGA, "网络错误");
				break;
			case SoapConstants.FAIL_XML_RESULT:
				String get_data_failed = getResources().getString(R.string.get_data_failed);
				ToastManager.show(SuggestMessage.this, get_data_failed);
				break;
			case SoapConstants.POST:
				if (msg.obj != null) {
					String reply = msg.obj.toString();
					System.out.println("提交后的返回结果=="+reply);
					// The site files the message only when its Result carries Number "1".
					if (reply.indexOf("Number=\"1\"") >= 0) {
						String  submit_success = SuggestMessage.this.getResources().getString(R.string.submit_success);
						Toast.makeText(getApplicationContext(), submit_success, Toast.LENGTH_SHORT).show();
						// Only the content is cleared on success, so the phone and email stay
						// filled in for the next message.
						content.getText().clear();
					} else {
						// Any reply without that marker counts as a failed submission.
						ToastManager.show(SuggestMessage.this, R.string.get_data_failed);
					}
				}
				break;
			case SoapConstants.NO_NET:
				String no_net_please_check = getResources().getString(R.string.no_net_please_check);
				ToastManager.show(SuggestMessage.this, no_net_please_check);
				break;
				
			}
		}
	}

}
