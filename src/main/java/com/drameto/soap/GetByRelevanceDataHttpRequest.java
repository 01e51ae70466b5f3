package com.drameto.soap;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Calls GetByRelevanceData and posts one Message: what is 1 with the response text, or
 * FAIL_XML_RESULT with a null obj.
 */
public class GetByRelevanceDataHttpRequest extends SoapRequest
{
	public GetByRelevanceDataHttpRequest(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		super(SoapConstants.GetByRelevanceData, 1, context, handler, rpc, isListViewOnScroll);
	}
}
