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
 * Scanned sizes of one product in ScannedSizesActivity: size description and scanned quantity per
 * row.
 */
public class SizesAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CustomerProduct> sizes;

	public SizesAdapter(Context context, List<CustomerProduct> sizes) {
		this.inflater = LayoutInflater.from(context);
		this.sizes = sizes;
	}

	@Override
	public int getCount() {
		return sizes.size();
	}

	@Override
	public CustomerProduct getItem(int position) {
		return sizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return sizes.get(position).getCustomerProductId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_size, parent, false);
		CustomerProduct size = getItem(position);

		((TextView) row.findViewById(R.id.rowSizeDescription)).setText(size.getSizeDescription());
		((TextView) row.findViewById(R.id.rowSizeQuantity)).setText(String.valueOf(size.getQuantity()));

		return row;
	}
}
