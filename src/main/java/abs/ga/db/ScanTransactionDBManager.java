/*
 * Queries and maintains scan transactions, mostly filtered by customer, export status and
 * transaction type. Most methods use the DAO's query, update and delete builders on its own table.
 * The two product summaries run raw SQL joining CUSTOMERPRODUCT with SCANTRANSACTION and return
 * new CustomerProduct objects whose quantity holds a count of inventory scans. Methods that catch
 * SQLException log it and return null, 0 or an empty list; the others pass it on to the caller.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.ScanTransaction;
import abs.ga.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScanTransactionDBManager extends GaBaseDaoImpl<ScanTransaction, Long> {
	private static final String TAG = ScanTransactionDBManager.class.getName();
	
	public ScanTransactionDBManager(Class<ScanTransaction> dataClass) throws SQLException {
		super(dataClass);
	}
	public ScanTransactionDBManager(ConnectionSource connectionSource, Class<ScanTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Returns the first transaction with this id code and type, or null when there is none or the
	 * query fails.
	 */
	public ScanTransaction getScanTransactionByType(String idCode, int transType) {
		ScanTransaction scanTrans = null;
		try {
			scanTrans = queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_IDCODE, idCode).and().eq(ScanTransaction.COLUMN_NAME_TRANSACTION_TYPE, transType).queryForFirst();
		} catch (SQLException e) {
			GaLog.e(TAG, e.getMessage(), e);			
		}
		return scanTrans;
	}

	/**
	 * @param customer
	 * @return list of scan transactions for given customer and export status
	 * @throws SQLException
	 */
	public List<ScanTransaction> getScanTransactionsForCustomer(Customer customer, int exportStatus) throws SQLException {
		// The customer object is passed to eq, so ORMLite compares its id against the customer
		// column; exportStatus is named by its literal column string.
		return queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_CUSTOMER, customer).and().eq("exportStatus", exportStatus).query();
	}

	/**
	 * @param customer
	 * @param exportStatus 
	 * @return number of scan transactions for given customer
	 * @throws SQLException
	 */
	public int getScanTransactionNo(Customer customer, int exportStatus) throws SQLException {
		// Counts by loading every matching row and taking the list size, not by a SQL COUNT.
		return queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_CUSTOMER, customer).and().
				eq("exportStatus", exportStatus).query().size();
	}

	public void updateStatusScanTransactions(Customer customer, int exportStatus) throws SQLException {
		
		// Sets the status on all transactions of the customer, whatever their current status, in
		// one UPDATE.
		UpdateBuilder<ScanTransaction, Long> updateBuilder = this.updateBuilder();
		updateBuilder.updateColumnValue("exportStatus", exportStatus);
		updateBuilder.where().eq(ScanTransaction.COLUMN_NAME_CUSTOMER, customer);
		updateBuilder.update();
	}
	
	public void deleteScanTransactions(Customer customer, int exportStatus) throws SQLException {
		
		// Only this customer's rows with the given status are candidates; each one is then deleted
		// separately.
		List<ScanTransaction> scanTransactions = queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_CUSTOMER, customer).
				and().eq("exportStatus", exportStatus).query();
		
		if(scanTransactions != null) {
			
			for (ScanTransaction scanTransaction : scanTransactions) {
				// Today's scans are kept; only those stamped before today's midnight are deleted.
				// For example, a scan taken late yesterday has a smaller timestamp and is deleted,
				// while one from this morning is kept. Midnight is recomputed for each row.
				if(Utils.getTodayAtMidnightTimestamp() > scanTransaction.getScanTimestamp())
					delete(scanTransaction);
			}
		}
	}
	
	/**
	 * @return number of scan transactions that are not exported, for all customers
	 */
	public int getAllNotExportedTransactionsNo(){
		
		try {
			// Counts only STATUS_NEW rows; on a query error it logs and returns 0, so callers
			// cannot tell an error from an empty result.
			return queryBuilder().where().eq("exportStatus", ScanTransaction.STATUS_NEW).query().size();
		} catch (SQLException e) {
			GaLog.e(TAG, e.getMessage());
		}
		return 0;
	}

	public List<CustomerProduct> getScannedProductsForCustomer(Customer customer) throws SQLException {
		List<CustomerProduct> products = new ArrayList<CustomerProduct>();		
		GenericRawResults<String[]> rawResults;
		
		 // Joins products with this customer's inventory scans and groups by PRODUCTID, so COUNT
		 // is the number of scans per product across all its sizes. For example, two scans of one
		 // size and one scan of another size of the same product give one row with a count of 3.
		 // CUSTOMERPRODUCTID and the description come from one row of the group, as SQLite allows
		 // for bare columns.
		 rawResults =
			queryRaw("SELECT CP.PRODUCTID, CP.CUSTOMERPRODUCTID ,CP.PRODUCTDESCRIPTION"
				+", COUNT(CP.CUSTOMERPRODUCTID)  FROM CUSTOMERPRODUCT CP, SCANTRANSACTION SC "
				+" WHERE CP.CUSTOMERPRODUCTID = SC.CUSTOMERPRODUCTID "
				+" AND CP.CUSTOMER_ID = ? "
				+" AND SC.TRANSACTIONTYPE = ? "
				+" GROUP BY CP.PRODUCTID ",
				String.valueOf(customer.getCustomerId()),
				String.valueOf(ScanTransaction.SCAN_TRANSACTION_INVENTORY));

		// Raw results arrive as strings in SELECT order and are parsed back into numbers.
		for (String[] resultColumns : rawResults.getResults()) {
		
			CustomerProduct scannedProduct  = new CustomerProduct();
			scannedProduct.setProductId(Long.parseLong(resultColumns[0]));
			scannedProduct.setCustomerProductId(Long.parseLong(resultColumns[1]));
			scannedProduct.setProductDescription(resultColumns[2]);
			scannedProduct.setQuantity(Long.parseLong(resultColumns[3]));
			products.add(scannedProduct);
		}

		return products;
	}


	public List<CustomerProduct> getScannedProductsSizesForCustomer(CustomerProduct product, Customer customer)  throws SQLException {
		List<CustomerProduct> products = new ArrayList<CustomerProduct>();		
		GenericRawResults<String[]> rawResults;
		
		 // Same join, limited to one product and grouped by CUSTOMERPRODUCTID, so each size gets
		 // its own count; the example above gives two rows, with counts 2 and 1.
		 rawResults =	queryRaw("SELECT CP.PRODUCTID, CP.CUSTOMERPRODUCTID, CP.SIZEDESCRIPTION"
				+", COUNT(CP.CUSTOMERPRODUCTID)"
				+" FROM CUSTOMERPRODUCT CP, SCANTRANSACTION SC "
				+" WHERE CP.CUSTOMERPRODUCTID = SC.CUSTOMERPRODUCTID "
				+" AND CP.PRODUCTID = ? "
				+" AND CP.CUSTOMER_ID = ? "
				+" AND SC.TRANSACTIONTYPE = ? "
				+" GROUP BY CP.CUSTOMERPRODUCTID",
				String.valueOf(product.getProductId()),
				String.valueOf(customer.getCustomerId()),
				String.valueOf(ScanTransaction.SCAN_TRANSACTION_INVENTORY));


		for (String[] resultColumns : rawResults.getResults()) {
		
			CustomerProduct scannedProduct  = new CustomerProduct();
			scannedProduct.setProductId(Long.parseLong(resultColumns[0]));
			scannedProduct.setCustomerProductId(Long.parseLong(resultColumns[1]));
			scannedProduct.setSizeDescription(resultColumns[2]);
			scannedProduct.setQuantity(Long.parseLong(resultColumns[3]));
			products.add(scannedProduct);
		}

		return products;
	}
	
	
	
	/**
	 * Filters on transaction type SCAN_TRANSACTION_LOCKER_FEED, with no customer filter. On error
	 * it returns an empty list, never null.
	 */
	public List<ScanTransaction> getLockerFeedScanTransactions(long customerProductId, long lockerId) {
		
		// Starts as an empty list, so a failed query still returns a list.
		List<ScanTransaction> scanTransactions = new ArrayList<ScanTransaction>();
		//get scan transaction for locker and customer product
		try {
			scanTransactions = queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_CUSTOMERPRODUCT, customerProductId)
					.and().eq(ScanTransaction.COLUMN_NAME_LOCKERID, lockerId).and().eq(ScanTransaction.COLUMN_NAME_TRANSACTION_TYPE, ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED).query();
		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
		}
		
		return scanTransactions;
	}

	/**
	 * lockerId is matched against the lockerID column. On error it returns an empty list.
	 */
	public List<ScanTransaction> getScanTransactionsCustomerProduct(long lockerId, CustomerProduct customerProduct) {
		List<ScanTransaction> scanTransactions = new ArrayList<ScanTransaction>();
		//get scan transactions where customerId == lastCustomer -> there may be scan transactions with same customerproductId from different customer
		try {
			// The customer filter reads GarmentAssistantApp.getLastCustomer at call time, so the
			// result depends on that app state and not only on the arguments.
			scanTransactions = queryBuilder().where().eq(ScanTransaction.COLUMN_NAME_LOCKERID, lockerId)
					.and().eq(ScanTransaction.COLUMN_NAME_CUSTOMER, GarmentAssistantApp.getLastCustomer())
					.and().eq(ScanTransaction.COLUMN_NAME_CUSTOMERPRODUCT, customerProduct.getCustomerProductId())
					.and().eq(ScanTransaction.COLUMN_NAME_TRANSACTION_TYPE, ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED).query();

		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
		}

		return scanTransactions;
	}


}
