package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.Locker;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UniqueItem;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data access for UniqueItem rows. Lookups filter on the customer_id, customerProductId and
 * locker_id columns.
 */
public class UniqueItemDBManager extends GaBaseDaoImpl<UniqueItem, Long> {
	private static final String TAG = UniqueItemDBManager.class.getName();

	public UniqueItemDBManager(ConnectionSource connectionSource, Class<UniqueItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public UniqueItemDBManager(Class<UniqueItem> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Returns the ID codes stored comma-separated on the first matching item. Returns an empty
	 * list when nothing matches or the query fails. The list from Arrays.asList is fixed-size.
	 */
	public List<String> getIDCodesForCustomerProduct(CustomerProduct product, Locker locker) {
		// Starts empty, so a product without codes here, or a failed query, yields no codes.
		List<String> idCodes = new ArrayList<>();
		try {
			UniqueItem uniqueItem = queryBuilder().where().eq(UniqueItem.COLUMN_NAME_CUSTOMER, product.getCustomer()).and().eq(UniqueItem.COLUMN_NAME_CUSTOMER_PRODUCT_ID, product.getCustomerProductId()).and().eq(UniqueItem.COLUMN_NAME_LOCKER, locker).queryForFirst();
			if (uniqueItem != null)
				idCodes = Arrays.asList(new String(uniqueItem.getIdCode()).split(","));
		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
		}
		return idCodes;
	}

	// All unique items for the current customer
	public List<UniqueItem> getAllUniqueItemsForCurrentCustomer() {
		// Starts empty, so a failed query yields an empty list rather than null.
		List<UniqueItem> uniqueItems = new ArrayList<>();
		try {
			uniqueItems = queryBuilder().where().eq(UniqueItem.COLUMN_NAME_CUSTOMER, GarmentAssistantApp.getLastCustomer()).query();
		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
		}
		return uniqueItems;
	}

	/**
	 * Returns the timestamp of the first matching scan row. Returns 0 when no row matches or the
	 * query fails.
	 */
	public long getScanTransactionTimeStamp(String idCode) {
		long scanTimeStamp = 0;
		try {
			String query = "select ST.SCANTIMESTAMP\n" +
							"  from SCANTRANSACTION ST, UNIQUEITEM UI\n" +
							" where UI.LOCKER_ID = ST.LOCKERID\n" +
							"   and ST.CUSTOMERPRODUCTID = UI.CUSTOMERPRODUCTID\n" +
							"   and ST.TRANSACTIONTYPE = ?\n" +
							"   and ST.CUSTOMER_ID = ?\n" +
							"\tand ST.IDCODE = ?";
			// Arguments bind in order: transaction type, then the current customer's ID, then the
			// given ID code.
			GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED),  String.valueOf(GarmentAssistantApp.getLastCustomer().getCustomerId()), idCode);
			List<String[]> results = rawResults.getResults();
			if (results.size() > 0)
				scanTimeStamp = Long.parseLong(results.get(0)[0]);
		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
		}
		return scanTimeStamp;
	}
	
	/**
	 * Delete all UniqueItem records for the specified Customer ID.
	 * @param customerId
	 * @throws SQLException
	 */
	public void deleteUniqueItemsForCustomer(long customerId) throws SQLException {
		// Unlike the lookups above, failures here propagate to the caller.
		DeleteBuilder<UniqueItem, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq(UniqueItem.COLUMN_NAME_CUSTOMER, customerId);
		deleteBuilder.delete();
	}
}
