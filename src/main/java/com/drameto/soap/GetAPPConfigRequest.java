package com.drameto.soap;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Calls GetAPPConfig and posts one Message: what is 1 with the response text, as
 * GetSiteServiceRequest does, or FAIL_XML_RESULT with a null obj.
 */
public class GetAPPConfigRequest extends SoapRequest
{
	public GetAPPConfigRequest(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		super(SoapConstants.GetAPPConfig, 1, context, handler, rpc, isListViewOnScroll);
	}
}
