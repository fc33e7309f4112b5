// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2;

/**
 * SOAP versions and the SOAP 1.2 envelope namespace.
 */
public class SoapEnvelope {

	public static final int VER12 = 120;

	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
