package com.drameto.https;

import android.content.Context;

/**
 * Implemented by the Context handed to HttpUtils.httpPost, which casts it to this type.
 */
public interface NetCallBack
{
	/**
	 * 收到服务器信息的回调方法
	 * 
	 * @param result
	 */
	public void netSuccessCallBack(String result);

	/**
	 * 网络出错时调动的回调方法
	 * 
	 * @param ctx
	 * @param error
	 */
	public void netErrorCallBack(Context ctx,String error);

	/**
	 * 收到请求数据后得的回调方法
	 */
	public void netFinishCallBack();
}
