package abs.ga.tasks;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.Locker;
import abs.ga.dao.UniqueItem;
import abs.ga.db.DatabaseHelper;
import abs.ga.reading.UIContainer;
import abs.ga.tasks.requests.DatabaseUpdateRequest;
import abs.ga.tasks.results.InventoryDataResult;
import abs.ga.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;

public class DatabaseUpdateAsyncTask extends AbstractProgressableAsyncTask<DatabaseUpdateRequest, String> {

	private static final String TAG = "DatabaseUpdateAsyncTask";
	private List<UniqueItem> uniqueItems = null;
	private List<CustomerProduct> customerProducts = null;
	private Customer customer = null;
	private List<Locker> lockers = null;

	public DatabaseUpdateAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String performTaskInBackground(final DatabaseUpdateRequest request) throws Exception {

		uniqueItems = request.getUniqueItems();
		customerProducts = request.getCustomerProducts();
		customer = request.getCustomer();
		lockers = request.getLockers();

		try{
			// The deletes and re-inserts run as one transaction, so an exception inside rolls the
			// deletes back too. A SQLException is logged and rethrown, so the task fails.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), 
					() -> {
						doDatabaseOperationsAfterDownload();
						return null;
					});
		} catch (SQLException e) {
			GaLog.e(TAG, e.getMessage(), e);
			throw e;
		}

		return "";
	}

	@Override
	public void onStartProgress() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void onStopProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				GaLog.e(TAG, "Error on onStartProgress" + e.getMessage() + 
						(progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"));
			}
		}
	}

	/*
	 * The operations in this method are all run within a single transaction.
	 */
	private void doDatabaseOperationsAfterDownload() {
		// Order matters. Each object gets its customer before it is inserted, and this customer's
		// old rows are deleted before the new ones are written.
		this.prepareObjectsBeforeStore();
		this.clearRecordsAfterDownloadData();
		this.storeDataAfterDownload();


	}

	private void clearRecordsAfterDownloadData() {
		try{
			DatabaseHelper.getInstance().getLockerDbManager().deleteLockersForCustomer(customer.getCustomerId());
			DatabaseHelper.getInstance().getUniqueItemDbManager().deleteUniqueItemsForCustomer(customer.getCustomerId());
			DatabaseHelper.getInstance().getCustomerProductDbManager().deleteCustomerProductsForCustomer(customer.getCustomerId());
			GaLog.d(TAG, "Tables cleared for writing data");	
		}
		catch(SQLException e){
			GaLog.e(TAG, e.getMessage());			
			// rolls the transaction back, so no new rows are stored beside the old ones
			throw new RuntimeException(e);
		}
	}

	private void storeDataAfterDownload(){
		/*
		 * Description of how data is stored into the DB:
		 * 1. Records will be deleted from the tables,  customer_product, unique_item and locker
		 * 
		 * 2. A new customer product will be created, with a negative Customer Product ID
		 *    matching the negative of the customer ID (the reason being that it should
		 *    not match any existing customer product coming from AMOS wherein the customer product ID
		 *    is always positive
		 * 3. Data will be stored into the tables in batch
		 * 4. Total count of Customer Products, Lockers, and id codes stored will be calculated
		 * 5. Customer's record will be updated with the counters and the last timestamp
		 */
		if(lockers!=null){
			DatabaseHelper.getInstance().getLockerDbManager().createListOfRecordsInBatch(lockers);
		}
		DatabaseHelper.getInstance().getUniqueItemDbManager().createListOfRecordsInBatch(uniqueItems);
		DatabaseHelper.getInstance().getCustomerProductDbManager().createListOfRecordsInBatch(customerProducts);

		/*Creating a special Customer Product to cover any unknown products uniquely coded.
		 * The Customer Product ID should be ALWAYS unique. */
		final long unknownId = -1;
		CustomerProduct customerProductSpecial = new CustomerProduct();
		// The negated customer ID gives each customer its own special product ID. Customer 42 gets
		// -42.
		customerProductSpecial.setCustomerProductId(-customer.getCustomerId());
		customerProductSpecial.setCustomer(customer);
		customerProductSpecial.setProductId(unknownId);
		customerProductSpecial.setSizeId(unknownId);
		customerProductSpecial.setFinishingMethodId(unknownId);
		customerProductSpecial.setProductCode("???");
		customerProductSpecial.setSizeCode("???");
		customerProductSpecial.setFinMethodCode("???");
		customerProductSpecial.setProductDescription(this.requesterContext.getResources().getString(R.string.unknownProduct));
		customerProductSpecial.setFinMethodDescription("-");
		customerProductSpecial.setSizeDescription("-");
		customerProductSpecial.setTypeOfMerchandise(1L);
		customerProductSpecial.setSizeSequenceNr(999999L);
		customerProductSpecial.setUniquelyCodedYN("Y");
		customerProductSpecial.setOnSiteInventory("Y");

		DatabaseHelper.getInstance().getCustomerProductDbManager().create(customerProductSpecial);
		// Re-read from the database so the list includes the special product, which makes the
		// product count below one higher than the downloaded list.
		customerProducts = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomer(customer);

		//count the number of IdCodes
		UIContainer.getInstance().clearContainer();
		for(UniqueItem ui : uniqueItems){
			// Splits on ',', 'Y', 'S' and 'N', and every piece goes to addUI. Empty pieces between
			// adjacent separators are kept; trailing empty pieces are dropped.
			String[] idCodes = new String(ui.getIdCode()).split("[,YSN]");
			for(String s:idCodes){
				UIContainer.getInstance().addUI(s, ui.getCustomerProductId());
			}	        	
		}

		// When no lockers were supplied, the customer keeps its previous locker count.
		if (lockers != null) {
			customer.setLastRetrievedNoOfLockers(lockers.size());
		}
		customer.setLastRetrievedNoIDCodes(UIContainer.getInstance().getUINumber());
		customer.setLastRetrievedNoOfProducts(customerProducts.size());
		customer.setTimestampLastDownload(System.currentTimeMillis());
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
		customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(customer.getCustomerId());
		// Caching the last retrieved customer.
		// Uses the information gathered from the DB
		GarmentAssistantApp.setLastCustomer(customer);

		InventoryDataResult cachedInventoryDataResult = new InventoryDataResult();
		cachedInventoryDataResult.setCustomerProducts(customerProducts);
		GarmentAssistantApp.setLastInventoryDataResult(cachedInventoryDataResult);
	}



	private void prepareObjectsBeforeStore() {

		// Lockers may be null and are skipped. Unique items and customer products are iterated
		// unchecked, so the request must supply both lists.
		if(lockers!=null){
			for(Locker locker:lockers){
				locker.setCustomer(customer);
			}
		}
		for(UniqueItem unique:uniqueItems){
			unique.setCustomer(customer);
		}
		for(CustomerProduct customerProduct:customerProducts){
			customerProduct.setCustomer(customer);
		}
	}

}
