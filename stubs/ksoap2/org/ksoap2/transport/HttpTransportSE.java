// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts a SOAP 1.2 envelope to the url (as given, "?wsdl" included) over HttpURLConnection
 * (HttpsURLConnection for https) and reads the answer into the envelope's bodyIn.
 */
public class HttpTransportSE {

	private final String url;
	private final int timeout;

	/** When true, requestDump and responseDump keep the XML text sent and received. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/**
	 * A non-200 answer throws HttpResponseException, unless its body is a SOAP fault: that one
	 * becomes bodyIn like a fault sent with 200.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		String request = envelope.writeRequest();
		requestDump = debug ? request : null;
		responseDump = null;
		byte[] requestBytes = request.getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setFixedLengthStreamingMode(requestBytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(requestBytes);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			String response = in == null ? "" : readAll(in);
			if (debug) {
				responseDump = response;
			}

			if (status == HttpURLConnection.HTTP_OK) {
				envelope.parseResponse(new StringReader(response));
				return;
			}
			try {
				envelope.parseResponse(new StringReader(response));
			} catch (XmlPullParserException notSoap) {
				envelope.bodyIn = null;
			}
			if (!(envelope.bodyIn instanceof SoapFault)) {
				throw new HttpResponseException(status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
