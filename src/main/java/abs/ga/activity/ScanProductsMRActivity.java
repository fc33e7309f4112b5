package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UHFTagFilter;
import abs.ga.db.DatabaseHelper;
import abs.ga.reading.UIContainer;
import abs.ga.reading.rfid.InventoryModel;
import abs.ga.reading.rfid.ReadingHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-read screen. Reader responses arrive on a handler, accepted IDs are queued in scannedUIs,
 * and ScanningThread stores them as scan transactions off the UI thread.
 */
public class ScanProductsMRActivity extends TSLBluetoothDeviceActivity {
	private static final String TAG = ScanProductsMRActivity.class.getName();

	private InventoryModel mModel;

	private TextView customerName;
	private TextView scannedItemsNo;
	private ImageView btConnectionIndicator;

	private Customer customer;
	
	/** Time the last sound was played (in milliseconds). */
	private long lastSoundTime = 0; 

	/**
	 * Starts as the customer's stored transaction count, then grows with each transaction this
	 * screen creates.
	 */
	private int scannedQty = 0;
	/**
	 * Shared between the handler and ScanningThread. Its own monitor guards it and is also used to
	 * wake the waiting thread.
	 */
	private ArrayList<String> scannedUIs = new ArrayList<String>();

	private ScanningThread scanningThread;
	/**
	 * Flipped on every connecting tick, so the indicator blinks.
	 */
	private boolean green = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_products_mr);

		customer = GarmentAssistantApp.getLastCustomer();

		this.initializeComponents();
		this.initializeValues();
	}

    /**
     * Called when the activity starts. Register the model as a receiver
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // Reader setup only runs with a non-blank device address. onStop checks the same condition
        // so teardown matches setup.
        if(GarmentAssistantApp.getDevicePreferences().getBlueToothDeviceAddress() != null &&
				!GarmentAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("")) {

			AsciiCommander commander = getCommander();
			// Add the LoggerResponder - this simply echoes all lines received from the reader to the log
			// this is very useful for seeing what is going on at the application level
			// It can be added to and removed from the AsciiCommander at any time
	        commander.addResponder(new LoggerResponder());

			// Also add a synchronous responder to the commander
	        commander.addSynchronousResponder();
            
            // Create the inventory model
            mModel = new InventoryModel();

            // Set the commander to be used by the model
            mModel.setCommander(getCommander());

            // Set the Handler to receive messages from the Model
            // This is also used as a ResponseHandler to handle responses from any control commands
            mModel.setHandler(getScannerHandler());
            
            // Register the Model as a receiver
            mModel.setEnabled(true);

			// Try to connect to the Bluetooth device.
			if (GarmentAssistantApp.getDevicePreferences().isMultiReadMode() && mBluetoothAdapter.isEnabled()) {
				connectToTSLDevice();

				new TSLAsyncTaskConnecting().execute();
			}

			// Start the thread that stores the scanned IDs
			if (GarmentAssistantApp.getDevicePreferences().isMultiReadMode()) {

				// Only created in multi-read mode. destroyScanningThread tolerates a null thread.
				scanningThread = new ScanningThread();
				scanningThread.setPriority(Thread.MAX_PRIORITY);
				scanningThread.start();
			}
        }
    }

	/**
	 * Called when the activity stops. Unregister the model as a receiver
	 */
	@Override
	public void onStop() {
		super.onStop();

		if(GarmentAssistantApp.getDevicePreferences().getBlueToothDeviceAddress() != null &&
				!GarmentAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("")) {

			// Unregister the Model as a receiver
			if (mModel != null) {
				mModel.setEnabled(false);
			}
			
			this.destroyScanningThread();

			// Disconnect the device
			if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
				this.disconnectDeviceNew();
			}else if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING){
				new DisconnectingThread().start();
			}
		}
	}

	private void destroyScanningThread() {
		
		if (scanningThread != null) {
			
			// The flag must be set before the notify. A thread waiting on an empty queue then
			// wakes and sees it.
			scanningThread.setShouldStop(true);
			
			try {
				
				synchronized (scannedUIs) {
					this.scannedUIs.notifyAll();
				}
				
				// The thread exits only once the queue is empty, so this waits until every queued
				// ID is stored.
				scanningThread.join();
				
			} catch (InterruptedException e) {
				GaLog.d(TAG, e.getMessage(), e);
			}
			// Cleared so a repeated call does nothing.
			scanningThread = null;
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scan_products_mr, menu);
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

	private void initializeComponents() {
		customerName = findViewById(R.id.customerName);
		scannedItemsNo = findViewById(R.id.customerTagsCounter);
		btConnectionIndicator = findViewById(R.id.conectivityIndicator);
	}
	
	private void initializeValues() {
		customerName.setText(customer.getCustomerName());
		
		try {
			List<ScanTransaction> newScans = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionsForCustomer(customer, ScanTransaction.STATUS_NEW);
			List<ScanTransaction> exportedScans = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionsForCustomer(customer, ScanTransaction.STATUS_EXPORTED);
			
			// New and exported scans are counted together. A null list counts as 0, and
			// any failure shows 0.
			scannedQty = (newScans == null ? 0 : newScans.size()) + (exportedScans == null ? 0 : exportedScans.size());
		}
		catch (Exception e) {
			scannedQty = 0;
		}
		
		scannedItemsNo.setText(String.valueOf(scannedQty));
	}
	
	private ReadingHandler getScannerHandler() {
		return new ReadingHandler<ScanProductsMRActivity>(this) {
			@Override
			public void handleMessage(Message msg, ScanProductsMRActivity contextActivity) {

				switch(msg.what) {
				// Only MESSAGE_TAG is handled. obj holds the response line as a String.
				case InventoryModel.MESSAGE_TAG:
					String barCode = (String) msg.obj;
					
					if(barCode == null)
						return;

					// Only EPC responses carry a tag ID
					if (barCode.startsWith("EPC:")) {
						String idCode = getBarCode(barCode);

						if (!isAlreadyScanned(idCode)) {

							// IDs of invalid length are not queued, but they still sound and reach
							// addUniqueItemScanned.
							if (GarmentAssistantApp.isValidIDCodeLength(idCode.length())) {

								String scannedUI = idCode;
								List<UHFTagFilter> filters = GarmentAssistantApp.getLastLoggedInWebUser().getUhfTagFilters();
								// The first filter whose prefix matches wins. replaceFirst treats
								// replacePrefix as a regular expression and can match anywhere,
								// not only at the start. With prefix "AB", replacePrefix "AB" and
								// replaceWith "X", "AB123" becomes "X123".
								if (filters != null && filters.size() > 0) {
									boolean filterMatched = false;
									for (UHFTagFilter filter : filters) {
										if (filterMatched == false) {
											if (scannedUI.startsWith(filter.getScanPrefixFilter())) {
												if (filter.getReplacePrefix() != null && filter.getReplaceWith() != null)
													scannedUI = scannedUI.replaceFirst(filter.getReplacePrefix(), filter.getReplaceWith());
												filterMatched = true;
											}
										}
									}

									// reader filter is not matching, cannot carry on with the saving
									if (filterMatched == false)
										return;
								}

								// Adding and notifying under the lock wakes ScanningThread.
								synchronized (scannedUIs) {
									scannedUIs.add(scannedUI);
									scannedUIs.notifyAll();
								}

							}
                            // At most one sound per 100 ms, however fast tags are read.
                            if (GarmentAssistantApp.getDevicePreferences().isSoundNotification() &&
                                    System.currentTimeMillis() - lastSoundTime > 100) {
                                playSound();

                                lastSoundTime = System.currentTimeMillis();
                            }

							// Receives the unfiltered idCode, not the rewritten scannedUI.
							addUniqueItemScanned(idCode);
						}
					}
					break;
				}
			}
		};
	}

	@Override
	protected void doWhileConnecting() {
		// Both connection callbacks change views, so they are posted to the UI thread.
		ScanProductsMRActivity.this.runOnUiThread(() -> ScanProductsMRActivity.this.displayGraphicsWhileConnecting());
	}

    @Override
    protected void doAfterConnection() {
        ScanProductsMRActivity.this.runOnUiThread(() -> ScanProductsMRActivity.this.displayGraphicAfterConnection());
    }

	/**
	 * Blinks the connection indicator while connecting.
	 */
	private void displayGraphicsWhileConnecting() {
        if (green){
            this.btConnectionIndicator.setVisibility(View.VISIBLE);
            green = false;
        } else {
            this.btConnectionIndicator.setVisibility(View.GONE);
            green = true;
        }
	}

    private void displayGraphicAfterConnection(){
        this.btConnectionIndicator.setVisibility(View.VISIBLE);
        this.alertOnDevice();
        this.stopAlertOnDevice();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, ChooseSyncActionActivity.class));
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);	
	}

	/**
	 * Runs on ScanningThread. An ID that already has a type 1 transaction is skipped.
	 */
	private void findAndRefreshProductCount(Long productID, String idCode) {
		
		if (idCode == null)
			return;

		ScanTransaction scanTransaction = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionByType(idCode, ScanTransaction.SCAN_TRANSACTION_INVENTORY);
		if (scanTransaction != null)
			return;
		
		if (productID == null) {
			
			// Unknown IDs are stored with the negated customer id as product id, e.g. customer 42
			// gives -42.
			this.createScanTransaction(-customer.getCustomerId(), idCode);
		}
		else {
			
			CustomerProduct product = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(productID);

			// Products flagged "N" as uniquely coded or on-site inventory are not stored. A
			// product missing from the database is still stored.
			if (product != null && ("N".equalsIgnoreCase(product.isUniquelyCodedYN()) || "N".equalsIgnoreCase(product.isOnSiteInventory()))) {
				
				return;
			}
			this.createScanTransaction(productID, idCode);
		}
	}
	
	private void createScanTransaction(long customerProductId, String idCode) {

		// Runs off the UI thread, so the counter text is posted to the UI thread.
		scannedQty++;
		ScanProductsMRActivity.this.runOnUiThread(() -> ScanProductsMRActivity.this.scannedItemsNo.setText(String.valueOf(scannedQty)));

		ScanTransaction scanTransaction = new ScanTransaction();
		scanTransaction.setCustomer(GarmentAssistantApp.getLastCustomer());
		scanTransaction.setCustomerProductId(customerProductId);
		scanTransaction.setExportStatus(ScanTransaction.STATUS_NEW);
		scanTransaction.setScanTimestamp(System.currentTimeMillis());
		scanTransaction.setTransactionType(ScanTransaction.SCAN_TRANSACTION_INVENTORY);
		scanTransaction.setIdCode(idCode);

		DatabaseHelper.getInstance().getScanTransactionDbManager().create(scanTransaction);
	}
	
	/**
	 * Stores the queued scanned IDs until stopped and the queue is empty.
	 */
	private class ScanningThread extends Thread {

		private boolean shouldStop;

		/**
		 * Constructor
		 */
		public ScanningThread() {
			
			super("SCANNING THREAD");
		}

		@Override
		public void run() {
				
				// Each queue head is processed while the lock is held, so the handler cannot add
				// IDs until it is written. The head is removed only after processing.
				while (true) {

					synchronized (scannedUIs) {
						
						if (scannedUIs.size() > 0) {
							
							findAndRefreshProductCount(
									UIContainer.getInstance().getCustomerProductId(scannedUIs.get(0)),
									scannedUIs.get(0));
							
							scannedUIs.remove(0);
						}
						// The stop flag is checked under the lock before waiting, so a notify sent
						// while this thread was storing the last ID is not missed.
						else if (!shouldStop) {
							
							try {
								
								// wait releases the lock while idle. An interrupt is only logged
								// and the loop continues.
								scannedUIs.wait();
								
							} catch (InterruptedException e) {
								
								GaLog.e(TAG, e.getMessage());
							}
						}
					}
					
					// Stops only when asked and the queue is empty, so pending IDs are stored
					// first.
					if (shouldStop && scannedUIs.isEmpty()) {
						
						break;
					}
				}
		}
		
		/**
		 * @param shouldStop the shouldStop to set
		 */
		public void setShouldStop(boolean shouldStop) {
			
			this.shouldStop = shouldStop;
		}
	}
}
