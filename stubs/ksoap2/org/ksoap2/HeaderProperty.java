// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2;

/**
 * One HTTP request header.
 */
public class HeaderProperty {

	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
