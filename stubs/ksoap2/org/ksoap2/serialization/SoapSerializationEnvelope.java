// Stand-in for ksoap2's SoapSerializationEnvelope (own code, written from this app's calls): writes the SOAP 1.1 request, reads the result or the fault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	// Parameters are always written in the method's namespace, the form .NET services read.
	public boolean dotNet;

	private Object response;

	// Only SOAP 1.1 is written.
	public SoapSerializationEnvelope(int version)
	{
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	/** The text of the method's result element, as a String. */
	public Object getResponse()
	{
		return response;
	}

	public byte[] createRequestData()
	{
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(method.name).append(" xmlns=\"").append(escape(method.namespace)).append("\">");
		for (int i = 0; i < method.propertyNames.size(); i++)
		{
			String name = method.propertyNames.get(i);
			xml.append('<').append(name).append('>');
			xml.append(escape(String.valueOf(method.propertyValues.get(i))));
			xml.append("</").append(name).append('>');
		}
		xml.append("</").append(method.name).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply envelope: keeps the result text, or throws an IOException for a soap:Fault. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException
	{
		response = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int type;
		do
		{
			type = parser.next();
			if (type == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("no soap:Body in the reply");
			}
		}
		while (type != XmlPullParser.START_TAG || !"Body".equals(parser.getName()) || !ENV.equals(parser.getNamespace()));
		// The method's response element, or a fault
		parser.nextTag();
		if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace()))
		{
			String code = null;
			String message = null;
			int depth = parser.getDepth();
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && "faultcode".equals(parser.getName()))
				{
					code = parser.nextText();
				}
				else if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName()))
				{
					message = parser.nextText();
				}
			}
			throw new IOException("SOAP fault " + code + ": " + message);
		}
		if (parser.nextTag() == XmlPullParser.START_TAG)
		{
			response = parser.nextText();
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
