/*
 * Runs one GetContentWidthRelevantData SOAP request on a worker thread and reports to a Handler. A
 * loading dialog is shown first unless ListView mode is set. sendSoap builds a SOAP 1.1 .NET
 * envelope through initSoap, posts it, and returns the reply as text or null. onPostExecute prints
 * that result, sends code 1 with the text or FAIL_XML_RESULT with null, then closes the dialog.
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

public class GetContentWidthRelevantData extends AsyncTask<String, Integer, String> implements SoapDataImpl
{
	private Context context;

	/**
	 * When true, progressDialog is never created; both onPreExecute and onPostExecute test this
	 * flag, so they must agree.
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

	// ListView 无需 弹出dialog
	public GetContentWidthRelevantData(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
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
		// A caught IOException or XmlPullParserException leaves this null, and the caller treats
		// null as failure.
		String response = null;
		try
		{
			// 版本化
			SoapSerializationEnvelope envelope = initSoap(rpc1);
			// No explicit timeout, so the transport's default applies; the SOAP action is
			// WebApplication.URL plus the method name constant.
			HttpTransportSE httpTranstation = new HttpTransportSE(WebApplication.WSDL);
			httpTranstation.debug = true;
			// 命名空间加方法
			httpTranstation.call(WebApplication.URL + SoapConstants.GetContentWidthRelevantData, envelope);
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
					// Back cancels only the dialog, on its first press; returning false passes the
					// key on, and the task keeps running to onPostExecute.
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
		// Worker thread; execute arguments are ignored and the stored rpc is used.
		return sendSoap(rpc, handler);
	}

	// 转换CODE
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		// 返回赋值
		System.out.println("返回结果==" + result);
		// An empty reply string still counts as success (1); only null maps to FAIL_XML_RESULT
		// (1004).
		if (result != null)
		{
			msg.what = 1;

		}
		else
		{
			msg.what = SoapConstants.FAIL_XML_RESULT;
		}

		msg.obj = result;
		handler.sendMessage(msg);
		// No dialog exists in ListView mode, so this guard avoids a null field.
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
