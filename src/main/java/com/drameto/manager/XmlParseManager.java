/*
 * Parses an XML string with a pull parser and returns a map with the texts of the Id, APP_Name and
 * APP_Description elements under the keys _id, _name and _desc. The Result element's Number
 * attribute is only logged: "1" counts as success, anything else as failure.
 */
package com.drameto.manager;

import android.util.Xml;

import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseManager
{
	private static final String TAG = "XmlParseManager";

	public XmlParseManager()
	{

	}
	public static  Map<String, String> parseNav(String result)throws Exception
	{

		InputStream xml = new ByteArrayInputStream(result.getBytes());// 将字符串生成字节数组输入流

		XmlPullParser parser = Xml.newPullParser();// 取得XmlPullParser解析器

		parser.setInput(xml, "utf-8");// 设置输入流和输入流编码

		Map<String, String> map = new HashMap<String, String>();// 保存解析结果

		String name = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// Tag names are matched without regard to case, and a repeated element overwrites
				// the value stored before it.
				if (name.equalsIgnoreCase("Result"))
				{
					if (parser.getAttributeValue(null, "Number").equals("1"))
					{
						L.e(TAG, "栏目请求成功");
					}
					else
					{
						L.e(TAG, "栏目请求失败");
					}

				}
				else if (name.equalsIgnoreCase("Id"))
				{
					// next() moves from the start tag to the element's content, and getText reads
					// it.
					parser.next();
					map.put("_id", parser.getText());
				}
				else if (name.equalsIgnoreCase("APP_Name"))
				{
					parser.next();
					map.put("_name", parser.getText());
				}
				else if (name.equalsIgnoreCase("APP_Description"))
				{
					parser.next();
					map.put("_desc", parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				break;
			default:
				break;
			}
			// After an inner next() has read an element's text, this call moves on to the
			// element's end tag.
			eventType = parser.next();
		}
		return map;
		
	}
}
