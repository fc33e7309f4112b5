/*
 * SOAP namespace, test method name and timeouts in milliseconds: 600000 is ten minutes, and login
 * gets three times the ten-second test value.
 */
package abs.ga.webservice;

public interface IWebServiceBasic {
	
	public static final String WS_NAMESPACE = "http://absws4mobile.webservices.absgroup/";
	
	public static final String WS_TEST_CONNECTION = "testConnection";	

	public static final int WS_TIMEOUT = 600000;
	
	public static final int WS_TIMEOUT_TEST = 10000;
	
	public static final int WS_LOGIN_TIMEOUT = WS_TIMEOUT_TEST * 3;

}
