/*
 * Checked exception for a failed connection to the device; creating one also logs a debug message.
 */
package abs.ga.reading.exception;

import abs.ga.GaLog;

public class DeviceNotConnectedException extends Exception {
	private static final String TAG = DeviceNotConnectedException.class.getName();

	public DeviceNotConnectedException(){
		super();
		GaLog.d(TAG, "Was not able to connect to the device!");
	}

}
