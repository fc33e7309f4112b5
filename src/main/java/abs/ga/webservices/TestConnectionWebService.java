/*
 * Checks that a web service endpoint answers by sending the parameterless testConnection SOAP
 * call. The endpoint comes from the host, port, path and scheme set through the setters, which
 * must be called before execution. If no host is set, it falls back to the application's standard
 * WSDL URL. The call uses the ten-second test timeout and one retry on connection errors. It
 * returns the server's testConnectionResponse value, or CODE_OK when that property is absent, and
 * a SOAP fault becomes a thrown Exception.
 */
package abs.ga.webservices;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.webservice.AbstractProgressableAsyncTask;
import abs.ga.webservice.IWebServiceBasic;
import abs.ga.webservice.SSLConnection;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TestConnectionWebService extends AbstractProgressableAsyncTask<SoapObject, String>  {

	private static final String TAG = TestConnectionWebService.class.getName();

	/**
	 * A null host selects the default WSDL URL, so port, path and scheme are used only once a host
	 * is set.
	 */
	private String ipAddress;
	/**
	 * Defaults to 0 when never set, which ends up in the URL as ":0".
	 */
	private int portNo;
	private String customPath;
	private boolean isSecure;
	
	public TestConnectionWebService(final Context context) {
		super(IWebServiceBasic.WS_TEST_CONNECTION, context);
	}
	
	/**
	 * Creates the request SoapObject for the test connection method
	 * @return SoapObject for test connection method
	 */
	@Override
	public SoapObject createRequest() {
		return new SoapObject(IWebServiceBasic.WS_NAMESPACE, this.wsMethodName);
	}


	@Override
	protected String performTaskInBackground(SoapObject request)
			throws Exception {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.setOutputSoapObject(request);

		String wsdl_url;
		
		if (this.ipAddress != null ) {
			// create wsdl_url from parameters
			wsdl_url =  ( isSecure() ? "https://" : "http://") + this.ipAddress + ":" + this.portNo + "/" + ((this.customPath != null && !this.customPath.equals("")) ? this.customPath : "absws4mobileapps") + "/absws4mobile?wsdl";
		}
		else // take standard wsdl_url
			wsdl_url = GarmentAssistantApp.getWSDL_URL();

		// Strips every whitespace character from the URL, so a host typed with a stray space still
		// forms a usable URL.
		wsdl_url = wsdl_url.replaceAll("\\s+","");
		
		// WS_TIMEOUT_TEST is 10000 ms, short so an unreachable server is reported quickly.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(wsdl_url, 
				IWebServiceBasic.WS_TIMEOUT_TEST);
		androidHttpTransport.debug = true;
		
		// allow and enable SSL/TLS
		SSLConnection.allowAllSSL();
		
		// on a connection error retry once
		try {
			// Unlike the data calls, no Connection header list is passed here.
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope);
		}
		catch (EOFException eofEx)
		{
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope);
		}
		catch (SocketException sockEx)
		{
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope);
		}	 
		
		GaLog.d(TAG, "HTTP REQUEST:\n" + androidHttpTransport.requestDump);
		GaLog.d(TAG, "HTTP RESPONSE:\n" + androidHttpTransport.responseDump);
		
		String resp = null;
		// A body that is neither a SoapObject nor a SoapFault returns null.
		if (envelope.bodyIn instanceof SoapObject) {
			SoapObject response = (SoapObject) envelope.bodyIn;
			resp = parseSOAPResponse(response);
		} 
		else 
		{
			if (envelope.bodyIn instanceof SoapFault)
			{
				SoapFault fault = (SoapFault) envelope.bodyIn;
				throw new Exception(fault.getMessage());
			}
		}
		return resp;
	}
	
	private String parseSOAPResponse(SoapObject wrapperResponse) throws Exception {
		// A SoapObject body without the testConnectionResponse property still counts as success
		// and yields ErrorCodes.CODE_OK.
		if (wrapperResponse.hasProperty("testConnectionResponse"))
		{
			return wrapperResponse.getPrimitivePropertySafelyAsString("testConnectionResponse");
		}
		else
			return ErrorCodes.CODE_OK;
	}
	
	@Override
	public void onStartProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.show();
		}
	}

	@Override
	public void onStopProgress() {
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex)
			{
				// A failed dismiss is logged with the dialog's context instead of being rethrown.
				GaLog.e(TAG, "Error on onStartProgress" + ex.getMessage() + (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"));;
			}
		}
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortNo() {
		return portNo;
	}

	public void setPortNo(int portNo) {
		this.portNo = portNo;
	}

	public String getCustomPath() {
		return customPath;
	}

	public void setCustomPath(String customPath) {
		this.customPath = customPath;
	}

	public boolean isSecure() {
		return isSecure;
	}

	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}

}
