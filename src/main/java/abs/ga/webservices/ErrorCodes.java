/*
 * String result codes used across the web service calls. They cover success ("OK"), a generic
 * error, numeric codes 997 to 1003 for device, app-version, service and system-user conditions,
 * and WU-prefixed codes for web-user states. Also included are authentication, app-compatibility
 * and server-version codes. TestConnectionWebService returns CODE_OK when the response carries no
 * test result.
 */
package abs.ga.webservices;

public interface ErrorCodes {

	//TODO sobstitute with type safe ENUM
	
	public static final String CODE_OK = "OK";

	public static final String GENERIC_ERROR = "GENERICERROR";

	/**
	 * Codes are compared as strings, so "997" here is text, not a number.
	 */
	public static final String CODE_DEVICE_CONNECTIVITY = "997";
	
	public static final String CODE_APP_VERSION_TOO_OLD = "998";	

	public static final String CODE_UNEXPECTED = "999";
	
	public static final String CODE_SERVICE_UNAVAILABLE = "1000";
	
	public static final String CODE_WORKSTATION_WRONG = "1001";
	
	public static final String SYSTEM_USER_PASSWORD_NOT_MATCH = "1002";
	
	public static final String SYSTEM_USER_INACTIVE = "1003";

	public static final String WEB_USER_NOT_ACTIVE = "WU002";
	
	public static final String WEB_USER_NOT_FOUND = "WU001";
	
	public static final String WEB_USER_NO_CUSTOMERS = "WU004";
	
	public static final String WEB_USER_READONLY = "WU003";

	public static final String WEB_USER_PASSWORD_NOT_MATCH = "WU005";
	
	public static final String CODE_AUTHENTICATION_FAILED = "AUTH_FAILED";

	public static final String APP_VERSION_NOT_COMPATIBLE = "APP001";
	
	public static final String CODE_INCORRECT_SERVER_VERSION = "ERR_SRV_VERSION";	
}
