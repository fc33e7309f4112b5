package abs.ga.webservice;

import abs.ga.GaLog;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes HTTPS connections opened afterwards accept any server certificate and host name, so the
 * laundry's server can use a self-signed certificate.
 */
public class SSLConnection {

	private static final String TAG = SSLConnection.class.getName();

	private static final TrustManager[] TRUST_ALL = new TrustManager[] { new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	public static void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, TRUST_ALL, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			GaLog.e(TAG, e.getMessage(), e);
		}
	}
}
