package com.drameto.soap;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Calls GetNewContents and posts one Message: what is the caller's msgWhat with the response text, or
 * FAIL_XML_RESULT with a null obj.
 */
public class GetNewContentsRequest extends SoapRequest
{
	public GetNewContentsRequest(int msgWhat, Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		super(SoapConstants.GetNewContents, msgWhat, context, handler, rpc, isListViewOnScroll);
	}
}
