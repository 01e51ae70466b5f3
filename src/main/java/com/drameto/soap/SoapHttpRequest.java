/*
 * Builds signed SOAP calls to a content web service and hands each one to a request object,
 * specific to that operation, which also receives the caller's Context and Handler. Each method
 * fills a SoapObject with named properties and adds a timestamp taken from the current time. It
 * then joins most of the same values, in a fixed order, with WebApplication.KEY, runs the text
 * through StringManager.replaceBlank and MD5-hashes it into a "sign" property, and finally calls
 * execute("") on the request object. Some methods check connectivity first: some return silently
 * when offline, two post SoapConstants.NO_NET, and the rest send without checking.
 */
package com.drameto.soap;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.drameto.impl.HttpRequestImpl;
import com.drameto.manager.NetManager;
import com.drameto.manager.SecurityManager;
import com.drameto.manager.StringManager;
import com.drameto.tools.TimeUtil;
import com.drameto.ui.WebApplication;
import com.zalvotro.R;

import org.ksoap2.serialization.SoapObject;

/**
 * Declares no fields, so every call works only from its arguments and static WebApplication
 * values; each call creates its own SoapObject and request object and returns right after
 * execute(""), so calls share no state.
 */
public class SoapHttpRequest implements HttpRequestImpl {

	/**
	 * 获取当前页签下的数据
	 */
	@Override
	public void getNavByTableId(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int tableId,
			String fields, String cnd, String order, int rowIndex,
			int pageSize, String filterHtmlescapeColumns,
			boolean isRefreshCache, String lastCacheTime) {
		// When the check fails, this method builds no request and posts nothing itself, unlike
		// GetNewContents and UpdateNewsClickCount, which send NO_NET in that case.
		if (NetManager.isNetworkConnected(handler, context)) {
			SoapObject rpc = new SoapObject(WebApplication.URL,
					"GetByTableId");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("deviceType", deviceType);
			rpc.addProperty("tableId", tableId);
			rpc.addProperty("fields", fields);
			rpc.addProperty("cnd", cnd);
			rpc.addProperty("order", order);
			rpc.addProperty("rowIndex", rowIndex);
			rpc.addProperty("pageSize", pageSize);
			rpc.addProperty("filterHtmlescapeColumns", filterHtmlescapeColumns);
			rpc.addProperty("isRefreshCache", isRefreshCache);
			rpc.addProperty("lastCacheTime", lastCacheTime);
			// The timestamp is computed once and reused for both the property and the signature so
			// the two carry identical text; two separate getTime calls could fall on different
			// clock ticks and yield a sign that no longer matches the sent timestamp.
			long time = System.currentTimeMillis();
			String timestamp = TimeUtil.getTime(time);
			rpc.addProperty("timestamp", timestamp);
			// Because deviceID is a String, every following "+" is string concatenation with no
			// separators, so deviceID "abc", siteId 3, deviceType 1, tableId 12 give "abc3112". A
			// null String argument enters as the text "null". The literal "False" takes the place
			// after filterHtmlescapeColumns whatever isRefreshCache holds.
			String sing_tem = deviceID + siteId + deviceType + tableId + fields
					+ cnd + order + rowIndex + pageSize
					+ filterHtmlescapeColumns + "False" + lastCacheTime
					+ timestamp + WebApplication.KEY;
			// Any change to the order or set of terms above changes the resulting hash, so the
			// terms must be kept in step with the properties sent.
			String sing_tem_rep = StringManager.replaceBlank(sing_tem);
			String sign = SecurityManager.getMD5HashText(sing_tem_rep);
			rpc.addProperty("sign", sign);
			// The request is built with false as its last argument, the same as every other method
			// except GetNewContents.
			GetByTableIdHttpRequest getByTableIdHttpRequest = new GetByTableIdHttpRequest(
					context, handler, rpc, false);
			getByTableIdHttpRequest.execute("");
		}
	}
	
	/**
	 * 获取分类或内容
	 */
	public void getCtgoryOrContent(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex,
			int pageSize, String filterHtmlescapeColumns,
			boolean isRefreshCache, String lastCacheTime) {
		// Same guard as getNavByTableId: when offline, this method returns without building a
		// request or sending a message.
		if (NetManager.isNetworkConnected(handler, context)) {
			SoapObject rpc = new SoapObject(WebApplication.URL,
					"GetByNavigateId");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("deviceType", deviceType);
			rpc.addProperty("navigateId", navigateId);
			rpc.addProperty("source", source);
			rpc.addProperty("fields", fields);
			rpc.addProperty("cnd", cnd);
			rpc.addProperty("order", order);
			rpc.addProperty("rowIndex", rowIndex);
			rpc.addProperty("pageSize", pageSize);
			rpc.addProperty("filterHtmlescapeColumns", filterHtmlescapeColumns);
			rpc.addProperty("isRefreshCache", isRefreshCache);
			rpc.addProperty("lastCacheTime", lastCacheTime);
			long time = System.currentTimeMillis();
			String timestamp = TimeUtil.getTime(time);
			rpc.addProperty("timestamp", timestamp);

			// source sits between navigateId and fields, in the same order as the properties, so
			// navigateId 7 and source 2 contribute "72".
			String sing_tem = deviceID + siteId + deviceType + navigateId + source
					+ fields + cnd + order + rowIndex + pageSize
					+ filterHtmlescapeColumns + "False" + lastCacheTime
					+ timestamp + WebApplication.KEY;
			String sing_tem_rep = StringManager.replaceBlank(sing_tem);
			String sign = SecurityManager.getMD5HashText(sing_tem_rep);
			rpc.addProperty("sign", sign);
			GetByNavigateIdHttpRequest getByNavigateIdHttpRequest = new GetByNavigateIdHttpRequest(
					context, handler, rpc, false);
			getByNavigateIdHttpRequest.execute("");
		}
	}
	
	/**
	 * 获取分类或内容
	 */
	public void getCtgoryOrContent(int msgWhat,Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex,
			int pageSize, String filterHtmlescapeColumns,
			boolean isRefreshCache, String lastCacheTime) {
			// This overload skips the connectivity check and always sends; apart from that, its
			// only difference from the one above is that msgWhat goes to the five-argument request
			// constructor.
			SoapObject rpc = new SoapObject(WebApplication.URL,
					"GetByNavigateId");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("deviceType", deviceType);
			rpc.addProperty("navigateId", navigateId);
			rpc.addProperty("source", source);
			rpc.addProperty("fields", fields);
			rpc.addProperty("cnd", cnd);
			rpc.addProperty("order", order);
			rpc.addProperty("rowIndex", rowIndex);
			rpc.addProperty("pageSize", pageSize);
			rpc.addProperty("filterHtmlescapeColumns", filterHtmlescapeColumns);
			rpc.addProperty("isRefreshCache", isRefreshCache);
			rpc.addProperty("lastCacheTime", lastCacheTime);
			long time = System.currentTimeMillis();
			String timestamp = TimeUtil.getTime(time);
			rpc.addProperty("timestamp", timestamp);
			String sing_tem = deviceID + siteId + deviceType + navigateId + source
					+ fields + cnd + order + rowIndex + pageSize
					+ filterHtmlescapeColumns + "False" + lastCacheTime
					+ timestamp + WebApplication.KEY;
			String sing_tem_rep = StringManager.replaceBlank(sing_tem);
			String sign = SecurityManager.getMD5HashText(sing_tem_rep);
			rpc.addProperty("sign", sign);
			GetByNavigateIdHttpRequest getByNavigateIdHttpRequest = new GetByNavigateIdHttpRequest(
					 msgWhat, context, handler, rpc, false);
			getByNavigateIdHttpRequest.execute("");
	}

	/**
	 * 获取分类或者内容，暂不使用
	 */
	@Override
	public void getCateGroryByNavId(int what,Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex, int pageSize,
			boolean isRefreshCache, String lastCacheTime) {
	}

	/**
	 * 获取相关内容
	 * 
	 * @param context
	 * @param handler
	 * @param deviceID
	 * @param siteId
	 * @param deviceType
	 * @param navigateId
	 * @param fields
	 * @param cnd
	 * @param order
	 * @param rowIndex
	 * @param pageSize
	 * @param filterHtmlescapeColumns
	 * @param isRefreshCache
	 * @param lastCacheTime
	 */
	public void getContentWidthRelevantData(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,
			String fields, String cnd, String order, int rowIndex,
			int pageSize, String filterHtmlescapeColumns,
			boolean isRefreshCache, String lastCacheTime) {
		if (NetManager.isNetworkConnected(handler, context)) {
			// Uses WebApplication.WSDL as the namespace, while every other method in this class
			// uses WebApplication.URL.
			SoapObject rpc = new SoapObject(WebApplication.WSDL,
					"GetContentWidthRelevantData");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("deviceType", deviceType);
			rpc.addProperty("navigateId", navigateId);
			rpc.addProperty("fields", fields);
			rpc.addProperty("cnd", cnd);
			rpc.addProperty("order", order);
			rpc.addProperty("rowIndex", rowIndex);
			rpc.addProperty("pageSize", pageSize);
			rpc.addProperty("filterHtmlescapeColumns", filterHtmlescapeColumns);
			rpc.addProperty("isRefreshCache", isRefreshCache);
			rpc.addProperty("lastCacheTime", lastCacheTime);
			long time = System.currentTimeMillis();
			String timestamp = TimeUtil.getTime(time);
			rpc.addProperty("timestamp", timestamp);
			// Same term order as getCtgoryOrContent but without source, matching the properties
			// added above.
			String sing_tem = deviceID + siteId + deviceType + navigateId
					+ fields + cnd + order + rowIndex + pageSize
					+ filterHtmlescapeColumns + "False" + lastCacheTime
					+ timestamp + WebApplication.KEY;
			String sing_tem_rep = StringManager.replaceBlank(sing_tem);
			String sign = SecurityManager.getMD5HashText(sing_tem_rep);
			rpc.addProperty("sign", sign);
			GetContentWidthRelevantData getContentWidthRelevantData = new GetContentWidthRelevantData(
					context, handler, rpc, false);
			getContentWidthRelevantData.execute("");
		}
	}

	/**
	 * 栏目或分类显示的商品列表
	 * 
	 * @param context
	 * @param handler
	 * @param deviceID
	 * @param siteId
	 * @param deviceType
	 * @param navigateId
	 * @param fields
	 * @param cnd
	 * @param order
	 * @param rowIndex
	 * @param pageSize
	 * @param isRefreshCache
	 * @param lastCacheTime
	 */
	@Override
	public void getProductByNavId(int msgWhat,Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex, int pageSize,
			boolean isRefreshCache, String lastCacheTime) {
		// No connectivity check, and no filterHtmlescapeColumns property is added.
		SoapObject rpc = new SoapObject(WebApplication.URL, "GetByNavigateId");
		rpc.addProperty("deviceID", deviceID);
		rpc.addProperty("siteId", siteId);
		rpc.addProperty("deviceType", deviceType);
		rpc.addProperty("navigateId", navigateId);
		rpc.addProperty("source", source);
		rpc.addProperty("fields", fields);
		rpc.addProperty("cnd", cnd);
		rpc.addProperty("order", order);
		rpc.addProperty("rowIndex", rowIndex);
		rpc.addProperty("pageSize", pageSize);
		rpc.addProperty("isRefreshCache", isRefreshCache);
		rpc.addProperty("lastCacheTime", lastCacheTime);
		long time = System.currentTimeMillis();
		String timestamp = TimeUtil.getTime(time);
		rpc.addProperty("timestamp", timestamp);
		// The signature likewise leaves out filterHtmlescapeColumns, so "False" follows pageSize
		// directly, e.g. pageSize 20 gives "20False" before lastCacheTime.
		String sign = deviceID + siteId + deviceType + navigateId + source
				+ fields + cnd + order + rowIndex + pageSize + "False" + lastCacheTime
				+ timestamp + WebApplication.KEY;
		String sing_tem_rep = StringManager.replaceBlank(sign);
		String s_sign = SecurityManager.getMD5HashText(sing_tem_rep);
		rpc.addProperty("sign", s_sign);
		GetByNavigateIdHttpRequest getNavigateHttpRequest = new GetByNavigateIdHttpRequest(
				context, handler, rpc, false);
		// The loading text is read from the app's string resources and set on the request before
		// execute, so context must be able to supply resources.
		String being_loading = context.getResources().getString(
				R.string.being_loading);
		getNavigateHttpRequest.setDialogMsg(being_loading);
		getNavigateHttpRequest.execute("");
	}

	/**
	 * 获取相关内容数据
	 */
	@Override
	public void getByRelevanceData(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,
			long contentId) {
		// No connectivity check; the call goes out whatever the network state.
		SoapObject rpc = new SoapObject(WebApplication.URL,
				"GetByRelevanceData");
		rpc.addProperty("deviceID", deviceID);
		rpc.addProperty("siteId", siteId);
		rpc.addProperty("deviceType", deviceType);
		rpc.addProperty("navigateId", navigateId);
		rpc.addProperty("contentId", contentId);
		long time = System.currentTimeMillis();
		String timestamp = TimeUtil.getTime(time);
		rpc.addProperty("timestamp", timestamp);
		// contentId is a long and is appended as its decimal digits, e.g. 1050 adds "1050" right
		// after navigateId.
		String sign = deviceID + siteId + deviceType + navigateId + contentId
				+ timestamp + WebApplication.KEY;
		String sing_tem_rep = StringManager.replaceBlank(sign);
		String s_sign = SecurityManager.getMD5HashText(sing_tem_rep);
		rpc.addProperty("sign", s_sign);
		GetByRelevanceDataHttpRequest getByRelevanceDataHttpRequest = new GetByRelevanceDataHttpRequest(
				context, handler, rpc, false);
		String being_loading = context.getResources().getString(
				R.string.being_loading);
		getByRelevanceDataHttpRequest.setDialogMsg(being_loading);
		getByRelevanceDataHttpRequest.execute("");
	}

	/**
	 * 获取系统配置数据
	 */
	@Override
	public void getAPPConfig(Context context, Handler handler, int siteId,
			String configIds) {
		SoapObject rpc = new SoapObject(WebApplication.URL, "GetAPPConfig");
		long time = System.currentTimeMillis();
		String timestamp = TimeUtil.getTime(time);
		// The signature is assembled before any property is added; siteId is an int, but adding
		// the String configIds makes the result a String, so siteId 5 and configIds "1,2" start
		// the text as "51,2".
		String sign = siteId + configIds + timestamp + WebApplication.KEY;
		String sing_tem_rep = StringManager.replaceBlank(sign);
		String s_sign = SecurityManager.getMD5HashText(sing_tem_rep);
		rpc.addProperty("siteId", siteId);
		rpc.addProperty("configIds", configIds);
		rpc.addProperty("timestamp", timestamp);
		rpc.addProperty("sign", s_sign);
		GetAPPConfigRequest getAPPConfigRequest = new GetAPPConfigRequest(
				context, handler, rpc, false);
		getAPPConfigRequest.execute("");
	}

	/**
	 * 获取服务
	 */
	@Override
	public void GetSiteService(Context context, Handler handler, int siteId,
			String deviceID) {
		SoapObject rpc = new SoapObject(WebApplication.URL, "GetSiteService");
		long time = System.currentTimeMillis();
		String timestamp = TimeUtil.getTime(time);
		// deviceID comes first in the signature here, although siteId is the first argument.
		String sign = deviceID + siteId + timestamp + WebApplication.KEY;
		String sing_tem_rep = StringManager.replaceBlank(sign);
		String s_sign = SecurityManager.getMD5HashText(sing_tem_rep);
		rpc.addProperty("deviceID", deviceID);
		rpc.addProperty("siteId", siteId);
		rpc.addProperty("timestamp", timestamp);
		rpc.addProperty("sign", s_sign);
		GetSiteServiceRequest getSiteServiceRequest = new GetSiteServiceRequest(
				context, handler, rpc, false);
		getSiteServiceRequest.execute("");
	}

	/**
	 * 提交信息
	 */
	@Override
	public void postFeedback(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int tableId,
			int typeId, String sumbitContent) {
		SoapObject rpc = new SoapObject(WebApplication.URL, "Post");
		rpc.addProperty("deviceID", deviceID);
		rpc.addProperty("siteId", siteId);
		rpc.addProperty("deviceType", deviceType);
		rpc.addProperty("tableId", tableId);
		rpc.addProperty("typeId", typeId);
		rpc.addProperty("sumbitContent", sumbitContent);
		long time = System.currentTimeMillis();
		String timestamp = TimeUtil.getTime(time);
		rpc.addProperty("timestamp", timestamp);
		// The whole free-text sumbitContent goes into the signature, so the hash covers the
		// submitted message along with the ids.
		String sign = deviceID + siteId + deviceType + tableId + typeId
				+ sumbitContent + timestamp + WebApplication.KEY;
		String sing_tem_rep = StringManager.replaceBlank(sign);
		String s_sign = SecurityManager.getMD5HashText(sing_tem_rep);
		rpc.addProperty("sign", s_sign);
		PostHttpRequest postHttpRequest = new PostHttpRequest(context, handler,
				rpc, false);
		String being_loading = context.getResources().getString(
				R.string.being_loading);
		postHttpRequest.setDialogMsg(being_loading);
		postHttpRequest.execute("");
	}

	/**
	 * 获取最新的内容
	 */
	public void GetNewContents(int msgWhat,Service context, Handler handler,
			String deviceID, int siteId, int deviceType, String tableIds,
			String lastCacheTime) {
		// This method takes a Service rather than an Activity-style Context and is the only one
		// that reports both outcomes: it sends on success and posts NO_NET otherwise.
		if (NetManager.isNetworkConnected(handler, context)) {
			SoapObject rpc = new SoapObject(WebApplication.URL,
					"GetNewContents");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("deviceType", deviceType);
			rpc.addProperty("tableIds", tableIds);
			rpc.addProperty("lastCacheTime", lastCacheTime);

			long time = System.currentTimeMillis();
			// The timestamp here comes from StringManager.getTime instead of TimeUtil.getTime; the
			// single value still feeds both the property and the signature.
			String timestamp = StringManager.getTime(time);
			rpc.addProperty("timestamp", timestamp);
			String sign = deviceID + siteId + deviceType + tableIds
					+ lastCacheTime + timestamp + WebApplication.KEY;
			String sign_tem = StringManager.replaceBlank(sign);
			String s_sign = SecurityManager.getMD5HashText(sign_tem);
			rpc.addProperty("sign", s_sign);
			// Unlike every other request in this class, this one receives true as its last
			// constructor argument, along with msgWhat.
			GetNewContentsRequest getNewContentsRequest = new GetNewContentsRequest(
					msgWhat,context,handler, rpc, true);
			getNewContentsRequest.execute("");
		} else {
			// An empty message with what = SoapConstants.NO_NET goes to the caller's handler, so
			// the handler must be non-null here.
			handler.sendEmptyMessage(SoapConstants.NO_NET);
		}
	}
	
	/**
	 * 更新发送点击量
	 */
	public void UpdateNewsClickCount(int msgWhat, Context context, Handler handler, String deviceID, int siteId,
			int newsId) {
		// Uses the one-argument isNetworkConnected overload, which is not given the handler.
		if(NetManager.isNetworkConnected(context)){
			SoapObject rpc = new SoapObject(WebApplication.URL,
					"UpdateNewsClickCount");
			rpc.addProperty("deviceID", deviceID);
			rpc.addProperty("siteId", siteId);
			rpc.addProperty("newsId", newsId);
			long time = System.currentTimeMillis();
			String timestamp = StringManager.getTime(time);
			rpc.addProperty("timestamp", timestamp);
			// newsId is appended right after siteId with no separator, so siteId 3 and newsId 45
			// give "345" in the signed text.
			String sign = deviceID + siteId + newsId + timestamp + WebApplication.KEY;
			String sign_tem = StringManager.replaceBlank(sign);
			String s_sign = SecurityManager.getMD5HashText(sign_tem);
			rpc.addProperty("sign", s_sign);
			// msgWhat is passed on to the request object together with the handler.
			GetByUpdateNewsIdHttpRequest  updateNewsIdHttpRequest = new GetByUpdateNewsIdHttpRequest(msgWhat, context,  handler, rpc,false);
			updateNewsIdHttpRequest.execute("");
			
		}else{
			// As in GetNewContents, offline calls post NO_NET to the handler instead of sending a
			// request.
			handler.sendEmptyMessage(SoapConstants.NO_NET);
		}
	
	}

}
