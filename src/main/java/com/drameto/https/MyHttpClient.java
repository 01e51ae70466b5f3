/*
 * Routes POST requests through one static AsyncHttpClient created at class load, so any settings
 * on it apply to every call. post returns at once, and the handler receives the result
 * asynchronously.
 */
package com.drameto.https;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient shared by every call.
 */
public class MyHttpClient
{
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		client.post(url, params, responseHandler);
	}
}
