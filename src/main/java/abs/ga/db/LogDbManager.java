package abs.ga.db;

import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.LogDb;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the LogDb rows that GaLog writes.
 */
public class LogDbManager extends GaBaseDaoImpl<LogDb, Long> {

	public LogDbManager(ConnectionSource connectionSource, Class<LogDb> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
