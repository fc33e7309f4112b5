// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2;

/**
 * A SOAP fault answer; the message is the fault's reason text.
 */
public class SoapFault extends Exception {

	public SoapFault(String reason) {
		super(reason);
	}
}
