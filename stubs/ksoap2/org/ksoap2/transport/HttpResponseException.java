// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2.transport;

import java.io.IOException;

/**
 * The server answered with an HTTP status other than 200.
 */
public class HttpResponseException extends IOException {

	private final int statusCode;

	public HttpResponseException(int statusCode) {
		super("HTTP status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
