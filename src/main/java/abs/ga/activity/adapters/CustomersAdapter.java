/*
 * Feeds customer rows to a list view and narrows them by name. allCustomers always holds the full
 * list, while shownCustomers is what getCount, getItem, getItemId and getView read. The filter
 * computes its matches from allCustomers, and publishResults swaps shownCustomers and refreshes
 * the view. Until the first filtering, both fields refer to the list given to the constructor.
 */
package abs.ga.activity.adapters;

import abs.ga.R;
import abs.ga.dao.Customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Customers list of CustomersActivity: name and address per row. The filter keeps the customers
 * whose name contains the typed text, ignoring case; an empty or null text shows all.
 */
public class CustomersAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final List<Customer> allCustomers;
	/**
	 * Replaced by each filter result, so filtering never changes allCustomers.
	 */
	private List<Customer> shownCustomers;
	private Filter nameFilter;

	public CustomersAdapter(Context context, List<Customer> customers) {
		this.inflater = LayoutInflater.from(context);
		this.allCustomers = customers;
		this.shownCustomers = customers;
	}

	@Override
	public int getCount() {
		return shownCustomers.size();
	}

	@Override
	public Customer getItem(int position) {
		return shownCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The customer id doubles as the row id.
		return shownCustomers.get(position).getCustomerId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given, so both text views are rewritten on every call.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_customer, parent, false);
		Customer customer = getItem(position);

		((TextView) row.findViewById(R.id.rowCustomerName)).setText(customer.getCustomerName());
		((TextView) row.findViewById(R.id.rowCustomerAddress)).setText(customer.getCustomerAddressString());

		return row;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards, so all filtering goes through one
		// instance.
		if (nameFilter == null) {
			nameFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<Customer> matches = new ArrayList<Customer>();
					// Null becomes the empty string, which every name contains, so every customer
					// matches. Both sides are lowercased, so "Ann" matches "Joanna".
					String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					for (Customer customer : allCustomers) {
						if (customer.getCustomerName().toLowerCase(Locale.getDefault()).contains(text)) {
							matches.add(customer);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The Filter class runs this on the UI thread after performFiltering has
					// finished on a worker thread.
					shownCustomers = (List<Customer>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return nameFilter;
	}
}
