/*
 * Lists ID codes in a RecyclerView and marks each one as scanned or not. For each bound row,
 * isScanned searches the scan list for a transaction carrying the same code. onBindViewHolder then
 * sets the status text and a green or red colour from that result. The row count comes from the ID
 * codes alone, and the scans only decide the status.
 */
package abs.ga.activity.adapters;

import abs.ga.R;
import abs.ga.dao.ScanTransaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * ID codes of one product in a locker (LockerFeedingProductDetailsActivity): each code and
 * whether one of the given scans carries it.
 */
public class LockerProductDetailsAdapter extends RecyclerView.Adapter<LockerProductDetailsAdapter.ViewHolder> {

	private final List<String> idCodes;
	private final List<ScanTransaction> scans;
	private final Context context;

	public LockerProductDetailsAdapter(List<String> idCodes, List<ScanTransaction> scans, Context context) {
		this.idCodes = idCodes;
		this.scans = scans;
		this.context = context;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates with the stored context rather than the parent's context.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_locker_product_detail, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		String idCode = idCodes.get(position);
		// Every bind searches the whole scan list, so the work per row grows with the number of
		// scans.
		boolean scanned = isScanned(idCode);

		holder.idCode.setText(idCode);
		holder.status.setText(scanned ? R.string.rowScanned : R.string.rowNotScanned);
		holder.status.setTextColor(ContextCompat.getColor(context,
				scanned ? android.R.color.holo_green_dark : android.R.color.holo_red_dark));
	}

	@Override
	public int getItemCount() {
		return idCodes.size();
	}

	/**
	 * Returns true at the first scan whose code equals the given one, and false for an empty list.
	 * The ID code is the receiver of equals, so a scan with a null code simply fails to match.
	 */
	private boolean isScanned(String idCode) {
		for (ScanTransaction scan : scans) {
			if (idCode.equals(scan.getIdCode())) {
				return true;
			}
		}
		return false;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		private final TextView idCode;
		private final TextView status;

		ViewHolder(View itemView) {
			super(itemView);
			idCode = itemView.findViewById(R.id.rowLockerIdCode);
			status = itemView.findViewById(R.id.rowLockerScanStatus);
		}
	}
}
