/*
 * Binds customer products to list rows showing a description and a quantity. getView reuses a
 * recycled row when one is given and fills its two text views. The first column comes from
 * getDescription, which a subclass can override to show another field in the same layout. The
 * customer product ids serve as row ids.
 */
package abs.ga.activity.adapters;

import abs.ga.R;
import abs.ga.dao.CustomerProduct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Scanned products of ScannedProductsActivity: product description and scanned quantity per row.
 * SizesAdapter shows sizes in the same rows.
 */
public class ProductsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CustomerProduct> products;

	public ProductsAdapter(Context context, List<CustomerProduct> products) {
		this.inflater = LayoutInflater.from(context);
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public CustomerProduct getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return products.get(position).getCustomerProductId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_product, parent, false);
		CustomerProduct product = getItem(position);

		((TextView) row.findViewById(R.id.rowProductDescription)).setText(getDescription(product));
		((TextView) row.findViewById(R.id.rowProductQuantity)).setText(String.valueOf(product.getQuantity()));

		return row;
	}

	/**
	 * The text of a row's first column.
	 */
	protected String getDescription(CustomerProduct product) {
		return product.getProductDescription();
	}
}
