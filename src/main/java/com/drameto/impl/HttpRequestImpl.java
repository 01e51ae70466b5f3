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
	 * @param navId
	 *            栏目的Id
	 * @param context
	 * @param mHandler
	 */

	void getCateGroryByNavId(int navId, Context context, Handler mHandler,
			String action, int deviceType, int page, int pageSize, int adImgWidth, String keyword,
			String lstCatIds, String depth, int categoryId, int tableId,boolean submode,String id);

	/**
	 * Takes the same parameter list as getCateGroryByNavId. page, pageSize and adImgWidth are
	 * adjacent ints, so swapping them still compiles and goes unnoticed.
	 */
	void getProductByNavId(int navId, Context context, Handler mHandler, String action,
			int deviceType, int page, int pageSize, int adImgWidth, String keyword,
			String lstCatIds, String depth, int categoryId, int tableId,boolean submode,String id);

	/**
	 * 获取网站基本信息
	 * 
	 * @param context
	 * @param mHandler
	 * @param siteType
	 * @param action
	 */
	public void GetSiteService(Context context, Handler mHandler, int siteType,
			String action);

	/**
	 * 主界面栏目请求
	 */
	public void getNavByTableId(Context context, Handler mHandler,
			String action, int deviceType, int id, int categoryId, String name,
			String keyword, String depth, int page, int pageSize,
			String lstCatIds, boolean submode,String tag);

	/**
	 * 获取ApP基本数据
	 * 
	 * @param context
	 * @param mHandler
	 * @param siteId
	 * @param action
	 */
	public void getAPPConfig(Context context, Handler mHandler, int siteId,
			String action);

	/**
	 * 提交反馈信息
	 * @param context 上下文
	 * @param mHandler 句柄
	 * @param content 反馈内容
	 * @param sId 站点Id
	 * @param deviceType 设备类型
	 * @param type 反馈类型
	 */
	public void postFeedback(Context context,Handler mHandler,String content,int sId,int deviceType,int type,int page,String tag);
	
	/**
	 * categoryId is a long here, while the other requests take it as an int.
	 */
	public void getByRelevanceData(Context context, Handler mHandler,String mRelevanceIds,int deviceType,int page,int page_size,long categoryId);
}
