/*
 * Shows the scanned size breakdown of one product for the last selected customer. The product
 * comes from the "product" intent extra set by ScannedProductsActivity. The header shows the
 * customer name and the product's description and quantity, taken from that extra. Back starts the
 * product list again, because the list finished itself when it opened this screen.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.SizesAdapter;
import abs.ga.dao.CustomerProduct;
import abs.ga.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose:  support displaying the scanned sizes of a product.
 */
public class ScannedSizesActivity extends Activity {

	private static final String TAG = ScannedSizesActivity.class.getName();
	
	private ListView listView;
	
	private TextView tvCustomerName;
	private TextView tvProductName;
	private TextView tvNoOfProductsScanned;
	
	private SizesAdapter sizesAdapter;

	private CustomerProduct product;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanned_sizes);

		// The extra is required: initializeComponentsValues and refreshData both use product
		// without a null check.
		this.product = (CustomerProduct) this.getIntent().getSerializableExtra("product");
		
		this.initializeComponents();
		this.initializeComponentsValues();
		
		this.refreshData();
	}
	
	private void initializeComponents() {
		listView = findViewById(R.id.listProducts);
		tvCustomerName = findViewById(R.id.customerName);
		tvProductName = findViewById(R.id.txtProductDescription);
		tvNoOfProductsScanned = findViewById(R.id.txtNoProductsScanned);
	}
	
	private void initializeComponentsValues() {
		tvCustomerName.setText(GarmentAssistantApp.getLastCustomer().getCustomerName());
		tvProductName.setText(this.product.getProductDescription());
		// The total comes from the quantity carried in the extra, not from adding up the size rows
		// loaded below.
		tvNoOfProductsScanned.setText(String.valueOf(this.product.getQuantity()));
	}

	private void refreshData() {
		List<CustomerProduct> products = new ArrayList<CustomerProduct>();
		
		try {
			// If the query fails, the error is logged and an empty size list is shown.
			products = DatabaseHelper.getInstance().getScanTransactionDbManager().getScannedProductsSizesForCustomer(this.product, GarmentAssistantApp.getLastCustomer());
		}
		catch (Exception e) {
			GaLog.e(TAG, e.getMessage());
		}
		
		this.sizesAdapter = new SizesAdapter(this, products);
		this.listView.setAdapter(sizesAdapter);
		this.runOnUiThread(() -> ScannedSizesActivity.this.sizesAdapter.notifyDataSetChanged());
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; the list screen is started, and this one is finished
		// by hand instead.
		startActivity(new Intent(this, ScannedProductsActivity.class));
		this.finish();
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
}
