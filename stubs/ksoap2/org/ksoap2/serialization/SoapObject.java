// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: attributes, and properties (child elements, in order; names may repeat).
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();
	final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	/** An object whose element takes the name of the property that holds it. */
	public SoapObject() {
		this(null, null);
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public boolean hasProperty(String name) {
		return propertyNames.contains(name);
	}

	/** The first property of that name. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(index);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/** The attribute's text, "" when absent. */
	public String getAttributeSafelyAsString(String name) {
		Object value = attributes.get(name);
		return value == null ? "" : String.valueOf(value);
	}

	/** The text of the first property of that name, "" when absent or not a text element. */
	public String getPrimitivePropertySafelyAsString(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			return "";
		}
		Object value = propertyValues.get(index);
		return value == null || value instanceof SoapObject ? "" : value.toString();
	}
}
