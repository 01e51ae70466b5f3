/*
 * Sends an UpdateNewsClickCount SOAP request in the background and reports the result to a
 * Handler. The flow matches the other request tasks: the constructor stores its inputs,
 * onPreExecute may show a loading dialog, doInBackground runs sendSoap with an envelope from
 * initSoap, and onPostExecute posts a Message and dismisses the dialog. The message code depends
 * on requestType, which selects among three success and failure code pairs.
 */
package com.drameto.soap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.drameto.impl.SoapDataImpl;
import com.drameto.manager.UIManager;
import com.drameto.ui.WebApplication;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetByUpdateNewsIdHttpRequest extends AsyncTask<String, Integer, String> implements SoapDataImpl
{
	private Context context;

	/**
	 * When true, no dialog is shown or dismissed, and progressDialog remains null for the task's
	 * life.
	 */
	private boolean isListViewOnScroll;

	private Dialog progressDialog;

	private Handler handler;
	private SoapObject rpc;
	private String dialogMsg;

	public void setDialogMsg(String dialogMsg)
	{
		this.dialogMsg = dialogMsg;
	}

	// 请求类型，决定返回的消息码
	private int requestType = 0;

	// ListView 无需 弹出dialog
	public GetByUpdateNewsIdHttpRequest(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		// Leaves requestType at 0, which falls through to the generic codes 1 and FAIL_XML_RESULT.
		this.context = context;
		this.handler = handler;
		this.rpc = rpc;
		this.isListViewOnScroll = isListViewOnScroll;
	}

	// ListView 无需 弹出dialog
	public GetByUpdateNewsIdHttpRequest(int requestType, Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		// Pass SEARCH or UPDATENEWS here to get their own result codes; any other value gets the
		// generic ones.
		this.requestType = requestType;
		this.context = context;
		this.handler = handler;
		this.rpc = rpc;
		this.isListViewOnScroll = isListViewOnScroll;
	}

	@Override
	public SoapSerializationEnvelope initSoap(SoapObject rpc1)
	{
		// 版本话
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc1;
		// 在.Net中必须添加 envelope.dotNet = true;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc1);
		return envelope;
	}

	@Override
	public String sendSoap(SoapObject rpc1, Handler handler)
	{
		// Stays null when the call or parsing throws, because both caught exceptions are only
		// printed.
		String response = null;
		try
		{
			// 版本化
			SoapSerializationEnvelope envelope = initSoap(rpc1);
			// The SOAP action targets UpdateNewsClickCount even though the class name refers to a
			// different method; the transport uses its default timeout.
			HttpTransportSE httpTranstation = new HttpTransportSE(WebApplication.WSDL);
			httpTranstation.debug = true;
			// 命名空间加方法
			httpTranstation.call(WebApplication.URL + SoapConstants.UpdateNewsClickCount, envelope);
			// envelope.getResponse()  单个  ; (Vector)envelope.getResponse()) 转换为 Vector多返回值
			response = envelope.getResponse().toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (!isListViewOnScroll)
		{
			progressDialog = UIManager.getLoadingDialog(context);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Cancels only the dialog, on the first back press; false lets the key
					// continue, and the request and its message still go through.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						progressDialog.cancel();
					}
					return false;
				}
			});
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Worker thread; execute arguments are unused and the constructor's rpc is sent.
		return sendSoap(rpc, handler);
	}

	// 转换CODE
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		// Example: requestType UPDATENEWS (12) sends 12 on a reply and NOWIFI_SEARCH (10) on null;
		// SEARCH (9) sends 9 or 10; 0 sends 1 or 1004. Both special types share the same failure
		// code.
		if (requestType == SoapConstants.SEARCH)
		{
			if (result != null)
			{
				msg.what = SoapConstants.SEARCH;
			}
			else
			{
				msg.what = SoapConstants.NOWIFI_SEARCH;
			}
		}
		else if (requestType == SoapConstants.UPDATENEWS)
		{
			if (result != null)
			{
				msg.what = SoapConstants.UPDATENEWS;
			}
			else
			{
				msg.what = SoapConstants.NOWIFI_SEARCH;
			}
		}
		else
		{
			if (result != null)
			{
				msg.what = 1;
			}
			else
			{
				msg.what = SoapConstants.FAIL_XML_RESULT;
			}
		}
		// obj holds the reply text, or null whenever a failure code was chosen above.
		msg.obj = result;
		handler.sendMessage(msg);
		// Guarded because no dialog exists in ListView mode.
		if (!isListViewOnScroll)
		{
			progressDialog.dismiss();
		}
	}

	// 取消异步任务
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		cancel(true);
	}
}
