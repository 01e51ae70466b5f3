package com.drameto.impl;

import android.content.Context;

/**
 * Differs from com.drameto.https.NetCallBack: success carries a type and netStart is added.
 * The two interfaces are not interchangeable.
 */
public interface NetCallBack
{
	/**
	 * 收到服务器信息的回调方法
	 * @param result
	 */
	public void netSuccessCallBack(String result, int type);
	/**
	 * 网络出错时调动的回调方法
	 * @param ctx
	 */
	public void netErrorCallBack(Context ctx, String error);
	
	/**
	 * 收到请求数据后得的回调方法
	 */
	public void netFinishCallBack();
	
	/**
	 * 启动时立即回调的函数。
	 */
	public void netStart();
	
	
}
