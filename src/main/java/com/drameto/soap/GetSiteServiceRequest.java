/*
 * Fetches site service data over SOAP in the background and reports progress and results to a
 * Handler. Unlike the other request tasks, the transport has a fixed timeout. sendSoap sends an
 * early empty message for each kind of failure. onPreExecute may show a loading dialog and
 * doInBackground calls sendSoap. onPostExecute then always sends a second message: code 1 with the
 * reply, or FAIL_XML_RESULT with null. The handler therefore sees one message on success and two
 * on any failure.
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
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetSiteServiceRequest extends AsyncTask<String, Integer, String> implements SoapDataImpl
{
	private Handler handler;
	private SoapObject rpc;

	private Context context;
	// ListView 时 无需 显示
	private boolean isListViewOnScroll;
	// 提交记载加载状态
	private Dialog loadDialog;

	public GetSiteServiceRequest(Context context, Handler handler, SoapObject rpc, boolean isListViewOnScroll)
	{
		this.context = context;
		this.rpc = rpc;
		this.handler = handler;
		this.isListViewOnScroll = isListViewOnScroll;
	}

	@Override
	public SoapSerializationEnvelope initSoap(SoapObject rpc)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// 在.Net中必须添加 envelope.dotNet = true;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		return envelope;
	}

	@Override
	public String sendSoap(SoapObject rpc, Handler handler)
	{
		// Set only if the call and getResponse both succeed; every catch below leaves it null.
		String response = null;
		try
		{
			SoapSerializationEnvelope envelope = initSoap(rpc);
			// HttpTransportSE SocketTimeoutException 连接超时
			HttpTransportSE httpTranstation = new HttpTransportSE(WebApplication.WSDL, SoapConstants.TIMEOUT);
			httpTranstation.debug = true;
			// The SOAP action is a fixed string here rather than WebApplication.URL plus a method
			// constant.
			httpTranstation.call("http://service.example/GetSiteService", envelope);
			// envelope.getResponse()  单个  ; (Vector)envelope.getResponse()) 转换为 Vector多返回值
			response = envelope.getResponse().toString();
		}
		catch (SocketTimeoutException e)
		{
			// sendEmptyMessage is called from the worker thread; the Handler delivers it on its
			// own looper before onPostExecute runs.
			handler.sendEmptyMessage(SoapConstants.TIMEOUT_RESULT); // 连接超时
			e.printStackTrace();
			// The response stays null, so after a timeout the handler gets TIMEOUT_RESULT,
			// then FAIL_XML_RESULT from onPostExecute.
		}
		catch (IOException e)
		{
			// SocketTimeoutException is an IOException, so it must stay caught above this branch
			// or timeouts would report FAIL_RESULT instead.
			handler.sendEmptyMessage(SoapConstants.FAIL_RESULT); // 没用网络
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			handler.sendEmptyMessage(SoapConstants.FAIL_XML_RESULT); // XML解析错误
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Catches anything else thrown in the try, for example a runtime error while reading
			// the response, and reports FAIL_RESULT; onPostExecute then adds FAIL_XML_RESULT.
			handler.sendEmptyMessage(SoapConstants.FAIL_RESULT); // 访问失败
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

			loadDialog = UIManager.getLoadingDialog(context);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Cancels only the dialog, on the first back press; false lets the key go on,
					// and the request still finishes.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						loadDialog.cancel();
					}
					return false;
				}
			});
			loadDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Worker thread; the execute arguments are not read.
		return sendSoap(rpc, handler);
	}

	// 转换CODE
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Message msg = new Message();
		// After an early failure message, this null branch still sends FAIL_XML_RESULT (1004), so
		// for example an IOException yields 1003 and then 1004.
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
		if (!isListViewOnScroll)
		{
			// Skipped in ListView mode because no dialog was created.
			loadDialog.dismiss();
		}
	}

	// 任务终止
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		cancel(true);
	}
}
