package abs.ga.tasks.requests;

import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.Locker;
import abs.ga.dao.UniqueItem;

import java.util.List;

/**
 * The downloaded base data of one customer, stored by DatabaseUpdateAsyncTask. Lockers may be
 * null (locker feeding off); the other lists must be set.
 */
public class DatabaseUpdateRequest {

	private Customer customer;
	private List<CustomerProduct> customerProducts;
	private List<UniqueItem> uniqueItems;
	private List<Locker> lockers;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<CustomerProduct> getCustomerProducts() {
		return customerProducts;
	}

	public void setCustomerProducts(List<CustomerProduct> customerProducts) {
		this.customerProducts = customerProducts;
	}

	public List<UniqueItem> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(List<UniqueItem> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public List<Locker> getLockers() {
		return lockers;
	}

	public void setLockers(List<Locker> lockers) {
		this.lockers = lockers;
	}
}
