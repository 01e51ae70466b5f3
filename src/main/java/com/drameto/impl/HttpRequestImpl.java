package com.drameto.impl;

import android.content.Context;
import android.os.Handler;

/**
 * Every method is void, so results come back through the supplied Handler rather than as a return
 * value.
 */
public interface HttpRequestImpl
{
	/**
	 * 栏目界面数据请求
	 * 
	 * @param what
	 * @param context
	 * @param handler
	 */

	void getCateGroryByNavId(int what,Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex, int pageSize,
			boolean isRefreshCache, String lastCacheTime);

	/**
	 * Takes the same parameter list as getCateGroryByNavId.
	 */
	void getProductByNavId(int msgWhat,Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,int source,
			String fields, String cnd, String order, int rowIndex, int pageSize,
			boolean isRefreshCache, String lastCacheTime);

	/**
	 * 获取网站基本信息
	 * 
	 * @param context
	 * @param handler
	 * @param siteId
	 * @param deviceID
	 */
	public void GetSiteService(Context context, Handler handler, int siteId,
			String deviceID);

	/**
	 * 主界面栏目请求
	 */
	public void getNavByTableId(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int tableId,
			String fields, String cnd, String order, int rowIndex,
			int pageSize, String filterHtmlescapeColumns,
			boolean isRefreshCache, String lastCacheTime);

	/**
	 * 获取ApP基本数据
	 * 
	 * @param context
	 * @param handler
	 * @param siteId
	 * @param configIds
	 */
	public void getAPPConfig(Context context, Handler handler, int siteId,
			String configIds);

	/**
	 * 提交反馈信息
	 * @param context 上下文
	 * @param handler 句柄
	 * @param deviceID 设备Id
	 * @param siteId 站点Id
	 * @param deviceType 设备类型
	 * @param tableId 表Id
	 * @param typeId 反馈类型
	 * @param sumbitContent 反馈内容
	 */
	public void postFeedback(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int tableId,
			int typeId, String sumbitContent);
	
	/**
	 * contentId is a long here, while the other requests take their ids as ints.
	 */
	public void getByRelevanceData(Context context, Handler handler,
			String deviceID, int siteId, int deviceType, int navigateId,
			long contentId);
}
