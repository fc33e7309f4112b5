package abs.ga.db;

import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.LastUserProperties;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the name/value properties of the last logged in user, keyed by the property name.
 */
public class LastUserPropertiesDBManager extends GaBaseDaoImpl<LastUserProperties, String> {

	public LastUserPropertiesDBManager(ConnectionSource connectionSource, Class<LastUserProperties> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns the stored value of the named property, or null when there is no such row or the
	 * query fails (queryForId logs the error).
	 */
	public String getPropertyValue(String name) {
		LastUserProperties property = queryForId(name);
		return (property != null) ? property.getPropertyValue() : null;
	}
}
