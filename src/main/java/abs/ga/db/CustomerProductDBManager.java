/*
 * Reads CustomerProduct rows for a customer, or for one of the customer's lockers by joining
 * through UniqueItem, and deletes a customer's products. The two list queries log errors and
 * return a list instead of throwing, while the delete passes SQLException up to its caller.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.GaBaseDaoImpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerProductDBManager extends GaBaseDaoImpl<CustomerProduct, Long> {

	private static final String TAG = CustomerProductDBManager.class.getName();

	public CustomerProductDBManager(Class<CustomerProduct> dataClass) throws SQLException {
		super(dataClass);
	}

	public CustomerProductDBManager(ConnectionSource connectionSource, Class<CustomerProduct> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<CustomerProduct> getProductsForCustomer(Customer customer) {
		try {
			return queryBuilder().where().eq(CustomerProduct.COLUMN_NAME_CUSTOMER, customer).query();
		} catch (Exception e) {
			GaLog.e(TAG, e.getMessage(), e);
		}
		// Reached only after an exception, so a caller cannot tell a failed query from a customer
		// with no products.
		return new ArrayList<CustomerProduct>();
	}

	public List<CustomerProduct> getProductsForCustomerAndLocker(long customerId, long lockerId) {
		List<CustomerProduct> products = new ArrayList<CustomerProduct>();

		// Yields one row per matching unique item, so a product held by two items in the same
		// locker appears twice in the result. The ids are bound as string parameters.
		String query = "select CP.*\n" + "  from CUSTOMERPRODUCT CP, UNIQUEITEM UI\n"
						+ " where UI.CUSTOMERPRODUCTID = CP.CUSTOMERPRODUCTID\n" + "   and UI.CUSTOMER_ID = ?\n" + "   and UI.LOCKER_ID = ?";
		try {
			products = queryRaw(query, getRawRowMapper(), String.valueOf(customerId), String.valueOf(lockerId)).getResults();
		} catch (Exception e) {
			GaLog.e(TAG, "", e);
		}
		return products;

	}
	
    public void deleteCustomerProductsForCustomer(long customerId) throws SQLException{
        DeleteBuilder<CustomerProduct, Long> builder =  deleteBuilder();
        builder.where().eq(CustomerProduct.COLUMN_NAME_CUSTOMER, customerId);
        builder.delete();
    }
}
