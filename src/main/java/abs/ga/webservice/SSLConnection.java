package abs.ga.webservice;

import abs.ga.GaLog;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Makes HTTPS connections opened afterwards use TLS with the platform's certificate and host name
 * checks, so the app only talks to a server whose certificate the device trusts.
 */
public class SSLConnection {

	private static final String TAG = SSLConnection.class.getName();

	public static void allowAllSSL() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			GaLog.e(TAG, e.getMessage(), e);
		}
	}
}
