/*
 * ORMLite data access object for WebUserDepartment rows keyed by a Long id; all its behaviour is
 * inherited from GaBaseDaoImpl, with nothing added here.
 */
package abs.ga.db;

import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.WebUserDepartment;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class WebUserDepartmentDBManager extends GaBaseDaoImpl<WebUserDepartment, Long> {

	public WebUserDepartmentDBManager(ConnectionSource connectionSource, Class<WebUserDepartment> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
