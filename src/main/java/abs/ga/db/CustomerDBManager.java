/*
 * ORMLite data access object for Customer rows keyed by a Long id; all its behaviour is inherited
 * from GaBaseDaoImpl.
 */
package abs.ga.db;

import abs.ga.dao.Customer;
import abs.ga.dao.GaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomerDBManager extends GaBaseDaoImpl<Customer, Long> {

	public CustomerDBManager(ConnectionSource connectionSource, Class<Customer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
