package abs.ga.activity.adapters;

import abs.ga.dao.CustomerProduct;

import android.content.Context;

import java.util.List;

/**
 * Scanned sizes of one product in ScannedSizesActivity: size description and scanned quantity per
 * row.
 */
public class SizesAdapter extends ProductsAdapter {

	public SizesAdapter(Context context, List<CustomerProduct> sizes) {
		super(context, sizes);
	}

	@Override
	protected String getDescription(CustomerProduct size) {
		return size.getSizeDescription();
	}
}
