/*
 * Binds customer products to the rows of a RecyclerView, one product per row in list order.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the four text views once.
 * onBindViewHolder then fills those views from the product at that position. The constructor's
 * list is read directly, so changes to it appear only after the adapter is notified.
 */
package abs.ga.activity.adapters;

import abs.ga.R;
import abs.ga.dao.CustomerProduct;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Products of the current locker in GarmentScanActivity: product, size, scanned quantity and the
 * number of items still to scan per row.
 */
public class GarmentScanAdapter extends RecyclerView.Adapter<GarmentScanAdapter.ViewHolder> {

	/**
	 * Held as passed in; the row count and row contents always come from this list.
	 */
	private final List<CustomerProduct> customerProducts;

	public GarmentScanAdapter(List<CustomerProduct> customerProducts) {
		this.customerProducts = customerProducts;
	}

	public CustomerProduct getItem(int position) {
		return customerProducts.get(position);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_garment_scan, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		CustomerProduct product = getItem(position);

		holder.productDescription.setText(product.getProductDescription());
		holder.sizeDescription.setText(product.getSizeDescription());
		// The quantity and the to-do count go through format string resources, so the row text is
		// whatever those formats produce from the numbers.
		holder.scanned.setText(holder.itemView.getContext().getString(R.string.rowScannedQty, product.getQuantity()));
		holder.toDo.setText(holder.itemView.getContext().getString(R.string.rowToDo, product.getToDo()));
	}

	@Override
	public int getItemCount() {
		return customerProducts.size();
	}

	/**
	 * Caches a row's text views so that binding does not search the view tree on every bind.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		private final TextView productDescription;
		private final TextView sizeDescription;
		private final TextView scanned;
		private final TextView toDo;

		ViewHolder(View itemView) {
			super(itemView);
			productDescription = itemView.findViewById(R.id.rowGarmentProduct);
			sizeDescription = itemView.findViewById(R.id.rowGarmentSize);
			scanned = itemView.findViewById(R.id.rowGarmentScanned);
			toDo = itemView.findViewById(R.id.rowGarmentToDo);
		}
	}
}
