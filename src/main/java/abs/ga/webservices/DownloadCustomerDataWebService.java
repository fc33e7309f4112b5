/*
 * Downloads customer-related data by calling one of four named SOAP operations and storing the
 * parsed result in the local database. The caller constructs the task with an operation name,
 * builds the request with createRequest, and then executes the task with that request. Work in the
 * background sends the request with one retry on connection errors. It then hands a SoapObject
 * body to GAResponse.getDTOFromSoap inside a database transaction, passing it this context and
 * this task. The gaResponse field carries the parsed result out of the transaction callback, and a
 * SOAP fault becomes a thrown Exception.
 */
package abs.ga.webservices;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.dao.GAResponse;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;
import abs.ga.webservice.AbstractProgressableAsyncTask;
import abs.ga.webservice.IWebServiceBasic;
import abs.ga.webservice.SSLConnection;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadCustomerDataWebService extends AbstractProgressableAsyncTask<SoapObject, GAResponse> {

	private static final String TAG = DownloadCustomerDataWebService.class.getName();

	// context of the requester, passed to the response parser
	private final Context sourceActivity;
	
	//TODO Switch to ENUM
	public static final String OPERATION_RETRIEVE_UI = "customerRetrieveUIDataGA";
	public static final String OPERATION_RETRIEVE_PRODUCTS = "customerRetrieveProductsDataGA";
	public static final String OPERATION_RETRIEVE_CUSTOMERS = "refreshCustomersDataGA";
	public static final String OPERATION_RETRIEVE_LOCKERS = "customerRetrieveLockerDataGA";
	

	/**
	 * Written only inside the transaction callback and read back right after it; stays null when
	 * the operation name is not one of the four handled ones.
	 */
	private GAResponse gaResponse;
	
	/**
	 * Reference to this task, passed to the response parser
	 */
	private final AbstractProgressableAsyncTask thisTaskInstance;
			
	/**
	 * @param requesterActivity context of the requester
	 * @param operation web service method to call
	 */
	public DownloadCustomerDataWebService(Context requesterActivity, String operation) {
		super(operation, requesterActivity);
		this.sourceActivity = requesterActivity;
		
		// The inherited requesterContext is set to the same context handed to the superclass
		// constructor.
		this.requesterContext = this.sourceActivity;
		this.thisTaskInstance = this;
	}

	public SoapObject createRequest(String appVersion, long webUserId, long customerId) throws Exception {
		SoapObject request = new SoapObject(IWebServiceBasic.WS_NAMESPACE, this.wsMethodName);

		// Arguments depend on the operation: the UI, products and lockers calls send version, web
		// user and customer as arg1 to arg3. A customers refresh sends only arg1 and arg2, and any
		// other name yields a request with no properties.
		if (this.wsMethodName.equals(OPERATION_RETRIEVE_UI) ||
				this.wsMethodName.equals(OPERATION_RETRIEVE_PRODUCTS) ||
				this.wsMethodName.equals(OPERATION_RETRIEVE_LOCKERS)) {
			request.addProperty("arg1", appVersion);
			request.addProperty("arg2", webUserId);
			request.addProperty("arg3", customerId);
		}
		
		if (this.wsMethodName.equals(OPERATION_RETRIEVE_CUSTOMERS)) {
			request.addProperty("arg1", appVersion);
			request.addProperty("arg2", webUserId);
		}

		return request;
	}

	@Override
	protected GAResponse performTaskInBackground(SoapObject request) throws Exception {
		// SOAP 1.2 envelope; implicitTypes keeps ksoap2 from writing xsi type attributes on the
		// properties.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.setOutputSoapObject(request);
		envelope.implicitTypes = true;
		// allow and enable SSL/TLS
		SSLConnection.allowAllSSL();
		
		// IWebServiceBasic.WS_TIMEOUT of 600000 ms lets a large download run for up to ten
		// minutes.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GarmentAssistantApp.getWSDL_URL(), IWebServiceBasic.WS_TIMEOUT);
		androidHttpTransport.debug = true;

		GaLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong());
		
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		// Asks the server to close the connection after this exchange instead of keeping it alive.
		headerList.add(new HeaderProperty("Connection", "close"));

		// An EOFException or SocketException triggers exactly one more call, and a failure of that
		// retry propagates. Any other exception propagates at once without a retry.
		try {
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope, headerList);
		}
		catch (EOFException eofEx)
		{
			//No bytes to read from the connection, retry calling the method again one more time
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope, headerList);
		}
		catch (SocketException sockEx)
		{
			//Error has occurred while reading from the connection, retry calling the method again one more time
			androidHttpTransport.call(IWebServiceBasic.WS_NAMESPACE + this.wsMethodName, envelope, headerList);
		}	 
		GaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong());
		
		GaLog.d(TAG, "HTTP REQUEST:\n" + androidHttpTransport.requestDump);
		GaLog.d(TAG, "HTTP RESPONSE:\n" + androidHttpTransport.responseDump);
		  
		GAResponse result = null;
		// A body that is neither a SoapObject nor a SoapFault, such as null, leaves the result
		// null without an error.
		if (envelope.bodyIn instanceof SoapObject) 
		{
			SoapObject response = (SoapObject) envelope.bodyIn;
			GaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
			result = parseSOAPResponse(response);
			GaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		} 
		else 
		{
			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				// Rethrowing the fault's message hands the server-side error to the base task's
				// failure path.
				throw new Exception(fault.getMessage());
			}
		}
		return result;
	}

	/**
	 * Parses the SOAP response inside a DB transaction
	 * @param entryPointSoap SOAPResponse to be parsed
	 * @return the parsed response, null if the operation is not handled
	 * @throws java.lang.Exception If a fatal error occurs during the parsing operation or insert into DB operation 
	 */
	private GAResponse parseSOAPResponse(final SoapObject entryPointSoap) throws Exception {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		// TransactionManager commits when the callable returns and rolls back when it throws.
		// Parsing and database writes therefore either all persist or none do, and the exception
		// still propagates.
		TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
				() -> parseSOAPResponseCall(entryPointSoap));

		return gaResponse;
	}
	
	private Void parseSOAPResponseCall(final SoapObject entryPointSoap) throws Exception 
	{
		// The same four-name check as in createRequest; for any other name gaResponse is left
		// unchanged.
		if (	isOperationValid()) { 
			gaResponse = GAResponse.getDTOFromSoap(entryPointSoap, wsMethodName, this.sourceActivity, this.thisTaskInstance);
		}
		return null;
	}

	private boolean isOperationValid() {
		return (OPERATION_RETRIEVE_UI.equals(this.wsMethodName) ||
				OPERATION_RETRIEVE_PRODUCTS.equals(this.wsMethodName) ||
				OPERATION_RETRIEVE_LOCKERS.equals(this.wsMethodName) ||
				OPERATION_RETRIEVE_CUSTOMERS.equals(this.wsMethodName));

	}
	
	@Override
	public void onStartProgress() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void onStopProgress() {
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex)
			{
				// Dismissing can throw when the dialog's window is already gone, so the error is
				// only logged, with the dialog's context if it has one.
				GaLog.e(TAG, "Error on onStartProgress" + ex.getMessage() + (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"));;
			}
		}
	}


}
