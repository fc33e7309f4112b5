/*
 * ORMLite data access object for UHFTagFilter rows keyed by a Long id; all its behaviour is
 * inherited from GaBaseDaoImpl.
 */
package abs.ga.db;

import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.UHFTagFilter;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class UHFTagFilterDBManager extends GaBaseDaoImpl<UHFTagFilter, Long> {

	public UHFTagFilterDBManager(ConnectionSource connectionSource, Class<UHFTagFilter> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
