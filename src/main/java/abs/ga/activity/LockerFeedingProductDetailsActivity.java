package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.LockerProductDetailsAdapter;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.Locker;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Details screen for a product of the current locker, lists its id codes and
 * scan transactions
 */
public class LockerFeedingProductDetailsActivity extends Activity {

	private TextView wearerName;
	private TextView lockerNumber;
	private TextView productDescription;
	private TextView sizeDescription;

	private RecyclerView recyclerView;

	private CustomerProduct currentCustomerProduct;
	private Locker currentLocker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_product_details);

		// Views have to be bound first, because initializeValues writes into them.
		initViewAndData();

		initializeValues();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is rebuilt on every resume, so scans added while the screen was away are
		// shown. currentLocker and currentCustomerProduct are already set by onCreate.
		populateRecyclerView();

	}

	/**
	 * Grabs views from UI and initializes the recycler
	 */
	private void initViewAndData() {

		wearerName = findViewById(R.id.txtLockerWearerName);
		lockerNumber = findViewById(R.id.txtBankLockerNumber);
		productDescription = findViewById(R.id.txtProductDescription);
		sizeDescription = findViewById(R.id.txtProductSizeDescription);

		recyclerView = findViewById(R.id.rwProductDetails);
		initRecyclerView();

	}

	/**
	 * Initializes recycle view
	 */
	private void initRecyclerView() {

		// The list's own size does not change when its items change.
		recyclerView.setHasFixedSize(true);

		final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(llm);

		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * Loads the scan transactions of the product in the locker and shows them
	 * with the expected id codes
	 */
	private void populateRecyclerView() {

		final List<ScanTransaction> lockerFeedScans = DatabaseHelper.getInstance().getScanTransactionDbManager()
				.getLockerFeedScanTransactions(currentCustomerProduct.getCustomerProductId(), currentLocker.getLockerId());

		// The whole scan list is passed to the adapter, not only the N or S scans merged into
		// idCodes.
		final List<String> idCodes = mergeUniqueCodesExpectedAndUnexpected(lockerFeedScans);

		final LockerProductDetailsAdapter adapter = new LockerProductDetailsAdapter(idCodes, lockerFeedScans, getApplicationContext());
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Initializes class variables/values
	 */
	private void initializeValues() {

		currentLocker = GarmentAssistantApp.getCurrentLocker();
		currentCustomerProduct = GarmentAssistantApp.getCurrentCustomerProduct();

		wearerName.setText(currentLocker.getWearerName());
		lockerNumber.setText(currentLocker.getBankLocker());
		productDescription.setText(currentCustomerProduct.getProductDescription());
		sizeDescription.setText(currentCustomerProduct.getSizeDescription());

	}

	/**
	 * Creates a list of the expected id codes of this delivery plus the id
	 * codes of the scans with delivery N or S
	 */
	private List<String> mergeUniqueCodesExpectedAndUnexpected(final List<ScanTransaction> scans) {

		List<String> result = null;

		if (currentCustomerProduct != null) {
			// Copies the expected codes, so appending scans leaves the product's own list
			// unchanged.
			result = new ArrayList<>(currentCustomerProduct.getIdCodesForThisDelivery());
		} else {
			result = new ArrayList<>(null);
		}

		// Checks if scans not null
		if (scans != null) {

			// Iterate over scans
			for (final ScanTransaction scanTransaction : scans) {

				// delivery = N or S --> add to new list, once per code
				if (("N".equals(scanTransaction.getDelivery()) || "S".equals(scanTransaction.getDelivery()))
						&& !result.contains(scanTransaction.getIdCode())) {

					result.add(scanTransaction.getIdCode());

				}

			}
		}

		return result;
	}

}
