/*
 * Sends POST requests through MyHttpClient and forwards the async handler's results to the calling
 * context. Success passes on the response body, failure passes the context and the error's text,
 * and finish is forwarded as well. httpGet does nothing.
 */
package com.drameto.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils
{

	public static void httpGet()
	{

	}

	public static void httpPost(String url, RequestParams params,
			final Context context)
	{
		// The context must implement com.drameto.https.NetCallBack, or each callback throws
		// ClassCastException. onFinish follows both success and failure.
		MyHttpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				((NetCallBack) context).netSuccessCallBack(content);
			}

			@Override
			public void onFinish()
			{

				((NetCallBack) context).netFinishCallBack();
			}

			// toString gives the throwable's class name, followed by its message when there is
			// one.
			@Override
			public void onFailure(Throwable error)
			{
				((NetCallBack) context).netErrorCallBack(context,
						error.toString());
			}
		});
	}

}
