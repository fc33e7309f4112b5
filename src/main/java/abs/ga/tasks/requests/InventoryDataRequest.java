package abs.ga.tasks.requests;

import abs.ga.dao.Customer;

import android.content.Context;

/**
 * Asks RetrieveInventoryDataAsyncTask to load the stored inventory data of one customer.
 */
public class InventoryDataRequest {

	private final Customer customer;

	/**
	 * The context is not kept: the task has its own.
	 */
	public InventoryDataRequest(Customer customer, Context context) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}
}
