/*
 * Reads the stored device preferences and treats the table as holding one row:
 * getDevicePreferences loads every row and returns the first, or null when the table is empty or
 * the query throws.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.GaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DevicePreferencesDBManager extends GaBaseDaoImpl<DevicePreferences, Long> {
	private static final String TAG = DevicePreferencesDBManager.class.getName();

	public DevicePreferencesDBManager(Class<DevicePreferences> dataClass)
			throws SQLException {
		super(dataClass);
	}
	/**
	 * Binds the DAO to the given connection and to the DevicePreferences entity class.
	 */
	public DevicePreferencesDBManager(ConnectionSource dbConnection) 
			throws SQLException {
		super(dbConnection, DevicePreferences.class);
	}
	
	/**
	 * Rows come in whatever order queryForAll returns them, so if there is more than one row, this
	 * code does not fix which one comes first.
	 */
	public DevicePreferences getDevicePreferences() {
		
		DevicePreferences devicePreferences = null;
		
		try {
			List<DevicePreferences> devicePreferencesList = this.queryForAll();
			if (devicePreferencesList != null && devicePreferencesList.size() > 0) {
				devicePreferences = devicePreferencesList.get(0);
			}
		} catch (Exception e) {
			GaLog.e(TAG, "exception during getDevicePreferences", e);
		}
		return devicePreferences;
	}
}
