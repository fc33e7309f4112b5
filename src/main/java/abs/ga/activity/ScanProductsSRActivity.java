/*
 * Records single-read inventory scans for the last selected customer. An ID arrives through the
 * text field, either typed or entered by a scanner. On any editor action, scanAction checks the
 * code's length, looks for an earlier inventory transaction with that code, and resolves the code
 * to a product through UIContainer. It rejects products flagged as not uniquely coded or not
 * on-site inventory. Otherwise it stores a new ScanTransaction and updates the counter, the status
 * banner, the product details and the last-scanned line.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;
import abs.ga.reading.UIContainer;
import abs.ga.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class ScanProductsSRActivity extends Activity {

	private static final String TAG = ScanProductsSRActivity.class.getName();
	
	/**
	 * The MESSAGE_ codes are passed to changeStatus and picked out in showScanMessage; a code not
	 * listed there leaves the banner unchanged.
	 */
	private static final int MESSAGE_OKAY = 1;
	
	private static final int MESSAGE_NOT_FOUND = 2;
	
	private static final int MESSAGE_ALREADY_SCANNED = 3;
	
	private static final int MESSAGE_NOT_VALID = 4;

	private TextView customerName;
	private TextView productCounter;
	private TextView lastScanned;
	private TextView productDescription;
	private TextView sizeDescription;
	private TextView scanMessage;
	private ImageView keyboardImage;

	private EditText etScannedID;

	private Customer customer;

	private String lastScannedItem;
	
	/**
	 * Counts only the transactions created by this activity instance; it starts at 0 and is not
	 * loaded from the database.
	 */
	private int productCounterValue;
	
	/**
	 * Holds the state that Utils.toggleKeyboard returned last time, and is passed back to it on
	 * the next tap.
	 */
	private boolean keyboardDisplayed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_products_sr);

		customer = GarmentAssistantApp.getLastCustomer();
		lastScannedItem = null;

		this.initializeFields();
		this.initializeValues();
		this.initializeActions();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scan_products_sr, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_scannedProducts) {
			startActivity(new Intent(this, ScannedProductsActivity.class));
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		return true;
	}

	private void initializeFields() {
		customerName = findViewById(R.id.customerName);
		
		productCounter = findViewById(R.id.customerTagsCounter);
		lastScanned = findViewById(R.id.txtLastScannedIDValue);
		productDescription = findViewById(R.id.productDescription);
		sizeDescription = findViewById(R.id.sizeDescription);
		
		scanMessage = findViewById(R.id.msgScanningStatus);
		
		etScannedID = findViewById(R.id.txtIDCode);
		keyboardImage = findViewById(R.id.imageButton1);
	}

	private void initializeValues() {
		customerName.setText(customer.getCustomerName());

		productCounter.setText("0");

		this.lastScanned.setVisibility(View.GONE);
		this.lastScanned.setText(null);
		this.productDescription.setVisibility(View.GONE);
		this.productDescription.setText(null);
		this.sizeDescription.setVisibility(View.GONE);
		this.sizeDescription.setText(null);
		this.etScannedID.setText(null);
		scanMessage.setText(null);
	}
	
	private void initializeActions() {
		
		// The lambda ignores actionId and event, so any editor action, including a hardware Enter
		// key event, runs a scan.
		this.etScannedID.setOnEditorActionListener((v, actionId, event) -> scannedIDOnEditorActionListener());
		keyboardImage.setOnClickListener(v -> keyboardDisplayed = Utils.toggleKeyboard(getApplicationContext(), keyboardImage.getWindowToken(), keyboardDisplayed));
	}

	
	/**
	 * updates UI if on soft-scan action is performed
	 * 
	 * @return false, so the event is not consumed
	 */
	private boolean scannedIDOnEditorActionListener() {
		
		// getText().toString() gives an empty string rather than null for an empty field, so an
		// empty field fails the length check below.
		this.scanAction(this.etScannedID.getText().toString());
		
		return false;
	}
	
	private void scanAction(String idCode) {
		
		if (idCode == null)
			return;


		// A code of the wrong length shows "not valid", hides the product details and clears the
		// field; nothing is stored and the counter is unchanged.
		if (!GarmentAssistantApp.isValidIDCodeLength(idCode.length())) {

			this.changeStatus(MESSAGE_NOT_VALID, 0);
			this.refreshDisplayedProduct(null);
			this.etScannedID.setText(null);

			return;
		}

		// The lookup is by code and transaction type only, so an inventory transaction with this
		// code counts as a duplicate whichever customer it was stored for.
		ScanTransaction scanTransactionAlreadyScanned = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionByType(idCode, ScanTransaction.SCAN_TRANSACTION_INVENTORY);

		if (scanTransactionAlreadyScanned != null) {

			// For a duplicate, the product and the original scan time are shown, but no
			// transaction is written and the counter stays the same.
			this.refreshDisplayedProduct(UIContainer.getInstance().getCustomerProductId(idCode));
			this.setLastItemScanned(idCode);
			this.changeStatus(MESSAGE_ALREADY_SCANNED, scanTransactionAlreadyScanned.getScanTimestamp());
		}
		else {

			Long productId = UIContainer.getInstance().getCustomerProductId(idCode);

			if (productId != null) {
				CustomerProduct product = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(productId);

				// Either flag equal to "N" (any case) rejects the scan. A null flag does not
				// match, and a missing product row does not reject the scan, so both of those are
				// still recorded.
				if (product != null && ("N".equalsIgnoreCase(product.isUniquelyCodedYN()) || "N".equalsIgnoreCase(product.isOnSiteInventory()))) {
					this.changeStatus(MESSAGE_NOT_VALID, 0);
					this.refreshDisplayedProduct(null);
					this.etScannedID.setText(null);

					return;
				}
				
				// The counter is raised before the insert, so if create throws, the count has
				// already gone up.
				this.incrementProductCounter();
				this.createScanTransaction(productId, idCode);
				this.changeStatus(MESSAGE_OKAY, 0);
			}
			else {
				this.changeStatus(MESSAGE_NOT_FOUND, 0);
				this.refreshDisplayedProduct(null);
			}
			
			// For a found code this fills in the description and size; for an unknown code
			// productId is null, so the fields stay hidden.
			this.refreshDisplayedProduct(productId);

			// The last-scanned line shows every code that got this far, including codes with no
			// matching product.
			this.setLastItemScanned(idCode);
		}
		
		// The field is cleared so the next scan starts with an empty input.
		this.etScannedID.setText(null);
	}

	
	/**
	 * Checks status of the scanning action and updates textFields according to settings
	 * 
	 * @param statusCode - the status (found, not-found, already scanned, not valid)
	 * @param timeStamp - the scan time shown for already scanned items
	 */
	private void changeStatus(final int statusCode, final long timeStamp) {
		
		// scanAction runs from the editor listener on the UI thread, where runOnUiThread runs the
		// update at once instead of queuing it.
		ScanProductsSRActivity.this.runOnUiThread(() -> ScanProductsSRActivity.this.showScanMessage(statusCode, timeStamp));
	}

	
	/**
	 * Sets the banner text and rounded background for the status. Not-found and not-valid use the
	 * same background; already-scanned shows the earlier scan time formatted as hours and minutes.
	 */
	private void showScanMessage(int messageCode, long timeStamp) {
		
		switch (messageCode) {
		case MESSAGE_OKAY:

			scanMessage.setText(this.getResources().getString(R.string.msgOkay));
			scanMessage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tv_rounded_corners_okay));
			break;

		case MESSAGE_NOT_FOUND:

			scanMessage.setText(this.getResources().getString(R.string.msgNotFound));
			scanMessage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tv_rounded_corners_nf));
			break;
			
		case MESSAGE_ALREADY_SCANNED:

			scanMessage.setText(this.getResources().getString(R.string.msgAlreadyScanned, Utils.formatTimeHoursMinutes(new Date(timeStamp))));
			scanMessage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tv_rounded_corners_as));
			break;
			
		case MESSAGE_NOT_VALID:

			scanMessage.setText(this.getResources().getString(R.string.msgNotValid));
			scanMessage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tv_rounded_corners_nf));
			break;
		}
	}

	private void incrementProductCounter() {
		productCounterValue++;
		productCounter.setText(String.valueOf(productCounterValue));
	}

	private void setLastItemScanned(String idCode) {
		lastScannedItem = idCode;
		this.lastScanned.setText(this.lastScannedItem);
		this.lastScanned.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null productId hides the fields with INVISIBLE, which keeps their layout space, whereas
	 * initializeValues used GONE. If the product row is missing, only an error is logged and the
	 * previous text stays on screen.
	 */
	private void refreshDisplayedProduct(Long productId) {
		if (productId == null) {
			this.productDescription.setVisibility(View.INVISIBLE);
			this.productDescription.setText(null);
			this.sizeDescription.setVisibility(View.INVISIBLE);
			this.sizeDescription.setText(null);
		}
		else {
			
			CustomerProduct product = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(productId);

			if (product != null) {
				
				this.productDescription.setVisibility(View.VISIBLE);
				this.productDescription.setText(product.getProductDescription());
				this.sizeDescription.setVisibility(View.VISIBLE);
				this.sizeDescription.setText(product.getSizeDescription());
			}
			else {
				GaLog.e(TAG, "Customer product " + productId + " no found in the database!");
			}
		}
	}
	
	/**
	 * The customer comes from GarmentAssistantApp rather than the customer field. The timestamp
	 * set here is the one shown later as the already-scanned time.
	 */
	private void createScanTransaction(long customerProductId, String idCode) {
		ScanTransaction scanTransaction = new ScanTransaction();
		scanTransaction.setCustomer(GarmentAssistantApp.getLastCustomer());
		scanTransaction.setCustomerProductId(customerProductId);
		scanTransaction.setExportStatus(ScanTransaction.STATUS_NEW);
		scanTransaction.setScanTimestamp(System.currentTimeMillis());
		scanTransaction.setTransactionType(ScanTransaction.SCAN_TRANSACTION_INVENTORY);
		scanTransaction.setIdCode(idCode);
		
		DatabaseHelper.getInstance().getScanTransactionDbManager().create(scanTransaction);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, then the sync-action screen is started
		// explicitly.
		super.onBackPressed();
		startActivity(new Intent(this, ChooseSyncActionActivity.class));
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);	
	}
}
