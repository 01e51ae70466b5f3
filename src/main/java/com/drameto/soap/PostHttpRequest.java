package com.drameto.soap;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Calls Post and posts one Message: what is SoapConstants.POST with the response text, or
 * FAIL_XML_RESULT with a null obj.
 */
public class PostHttpRequest extends SoapRequest
{
	public PostHttpRequest(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		super(SoapConstants.Post, SoapConstants.POST, context, handler, rpc, isListViewOnScroll);
	}
}
