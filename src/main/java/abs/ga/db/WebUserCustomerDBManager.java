/*
 * Removes every WebUserCustomer link row that points at a given WebUser, through the ORMLite DAO
 * base class. It is built with or without an explicit connection source, and failures are logged
 * rather than thrown.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.WebUser;
import abs.ga.dao.WebUserCustomer;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class WebUserCustomerDBManager extends GaBaseDaoImpl<WebUserCustomer, Long> {
	private static final String TAG = WebUserCustomerDBManager.class.getName();

	public WebUserCustomerDBManager(Class<WebUserCustomer> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public WebUserCustomerDBManager(ConnectionSource connectionSource, Class<WebUserCustomer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Looks up the rows by the foreign-key column and deletes them in one batch call; a failed
	 * lookup or delete is logged with its message and swallowed, so callers get no signal that
	 * rows remain.
	 */
	public void deleteWebUserCustomers(WebUser webUser){
		try {
			List<WebUserCustomer> webUserCustomers = queryForEq("webuser_id", webUser);
			// Skips the delete call when nothing matched, so an empty or null result does no
			// database work.
			if(webUserCustomers != null && webUserCustomers.size() > 0)
				delete(webUserCustomers);
		} catch (SQLException e) {
			GaLog.e(TAG, e.getMessage(),e);
		}
	}
}
