// Stand-in for ksoap2's HttpTransportSE (own code, written from this app's calls): POSTs the envelope over HttpURLConnection and hands the reply to it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE
{
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	// Set by the callers; nothing here reads it.
	public boolean debug;

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url)
	{
		this(url, DEFAULT_TIMEOUT);
	}

	/** timeout in milliseconds, for connecting and for each read */
	public HttpTransportSE(String url, int timeout)
	{
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException
	{
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			if (status >= 200 && status < 300)
			{
				InputStream in = connection.getInputStream();
				try
				{
					envelope.parseResponse(in);
				}
				finally
				{
					in.close();
				}
				return;
			}
			// A fault comes with status 500: its text is thrown if the body holds one
			InputStream error = connection.getErrorStream();
			if (error != null)
			{
				try
				{
					envelope.parseResponse(error);
				}
				catch (XmlPullParserException e)
				{
					// not an envelope: the status below tells
				}
				finally
				{
					error.close();
				}
			}
			throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
		}
		finally
		{
			connection.disconnect();
		}
	}
}
