// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2.serialization;

/**
 * An answer element that holds only text.
 */
public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
