/*
 * Lists the products scanned for the last selected customer, loaded from the scan transactions
 * when the activity is created. Tapping a product with a positive ID opens ScannedSizesActivity
 * with that product as a serializable extra and finishes this screen. Because of that, the sizes
 * screen's back action starts a fresh instance, which reloads the list.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.ProductsAdapter;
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
 * Purpose :  Support displaying list of the scanned items.
 */

public class ScannedProductsActivity extends Activity {

	private static final String TAG = ScannedProductsActivity.class.getName();
	
	private TextView tvCustomerName;

	private ProductsAdapter productsAdapter;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanned_products);

		this.initializeComponents();
		this.setListenersOnComponents();
		this.initializeComponentsValues();

		this.refreshData();
	}

	private void initializeComponents() {
		listView = findViewById(R.id.listProducts);
		tvCustomerName = findViewById(R.id.customerName);
	}
	
	private void initializeComponentsValues() {
		tvCustomerName.setText(GarmentAssistantApp.getLastCustomer().getCustomerName());
	}

	private void setListenersOnComponents() {
		listView.setOnItemClickListener((parent, view, position, id) -> ScannedProductsActivity.this.listViewOnItemClickListener(position));
	}

	private void listViewOnItemClickListener(int position) {

		CustomerProduct customerProduct = this.productsAdapter.getItem(position);

		// Rows whose product ID is zero or negative do not respond to a tap.
		if (customerProduct.getCustomerProductId() > 0) {
			
			Intent i = new Intent(this, ScannedSizesActivity.class);
			// The key "product" must match the one ScannedSizesActivity reads with
			// getSerializableExtra.
			i.putExtra("product", customerProduct);
			startActivity(i);
			this.finish();
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	private void refreshData() {
		
		List<CustomerProduct> products = new ArrayList<CustomerProduct>();

		// If the query fails, the error is logged and the empty list created above is shown
		// instead.
		try {

			products = DatabaseHelper.getInstance().getScanTransactionDbManager().getScannedProductsForCustomer(GarmentAssistantApp.getLastCustomer());
		}
		catch (Exception e) {

			GaLog.e(TAG, e.getMessage());
		}

		this.productsAdapter = new ProductsAdapter(this, products);
		this.listView.setAdapter(productsAdapter);
		// refreshData runs on the UI thread from onCreate, so this notify runs at once, right
		// after the adapter is set.
		ScannedProductsActivity.this.runOnUiThread(() -> ScannedProductsActivity.this.productsAdapter.notifyDataSetChanged());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
