// Stand-in for ksoap2's SoapObject (own code, written from this app's calls): a method call, its namespace and its parameters in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value)
	{
		propertyNames.add(name);
		propertyValues.add(value);
	}
}
