/*
 * Lets the user scan either a locker tracking id or, when temp pool assignment is on, a garment id
 * code. A locker found for the last customer and active is stored as the current locker and opens
 * GarmentScanActivity. A garment id code that is not yet scanned and belongs to a unique item with
 * an active locker switches the screen into waiting for that locker, and a matching locker scan
 * writes a locker feed scan transaction. Every outcome goes through changeStatus, which colors the
 * status box and schedules its hiding through a Handler. The fields uniqueItemScanned,
 * currentIDCode, thisDelivery and waitForLocker carry state from the garment scan to the locker
 * scan.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.Locker;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UniqueItem;
import abs.ga.dao.WebUser;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/**
 * Scanning screen for locker feeding: a scanned locker opens the garment scan,
 * a scanned garment id code asks for its locker
 */
public class LockerFeedingActivity extends Activity {

	/**
	 * Milliseconds the status message stays visible before changeStatus's delayed runnable hides
	 * it.
	 */
	private static final int DELAY = 3000;
	/**
	 * Message codes serve only as switch keys in showScanMessage, so they only need to be
	 * distinct.
	 */
	private static final int MESSAGE_NO_LOCKER_FOR_GARMENT = 5;
	private static final int MESSAGE_LOCKER_INACTIVE = 1;
	private static final int MESSAGE_LOCKER_NOT_FOUND = 2;
	private static final int MESSAGE_ALREADY_SCANNED = 4;
	private static final int MESSAGE_ID_CODE_NOT_FOUND = 3;
	private static final int MESSAGE_WRONG_LOCKER = 7;
	private static final int MESSAGE_SCAN_OK = 8;
	private static final int MESSAGE_SCAN_LOCKER = 6;

	/**
	 * Type codes pick the background drawable in showScanMessage.
	 */
	private static final int TYPE_ERROR = 3;
	private static final int TYPE_WARNING = 2;

	private static final int TYPE_OK = 1;

	private TextView customerName;
	private EditText scanLockerID;
	private TextView customerNumber;
	private TextView scanMessage;

	private Customer customer;

	/**
	 * Loaded once per activity creation and searched linearly by getUniqueItemForId; onResume does
	 * not reload it.
	 */
	private List<UniqueItem> uniqueItemList;

	private boolean keyboardDisplayed;

	private ImageView keyboardImage;

	/**
	 * Set by getUniqueItemForId; while waitForLocker is true its locker is the one the next scan
	 * must match.
	 */
	private UniqueItem uniqueItemScanned;

	/**
	 * When true, scanAction compares the next input with the awaited locker instead of looking it
	 * up.
	 */
	private boolean waitForLocker;

	private WebUser currentWebUser;

	/**
	 * Delivery character cut from the matched id code entry; it is stored on the scan transaction.
	 */
	private String thisDelivery;

	private String currentIDCode;

	private final Handler handler = new Handler();
	private Runnable mRunnable;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_feeding);

		initViewAndData();

	}

	private void initViewAndData() {

		customer = GarmentAssistantApp.getLastCustomer();

		currentWebUser = GarmentAssistantApp.getLastLoggedInWebUser();
		// Turns on the garment id code path in scanAction and the hint in refreshData for this
		// user object.
		currentWebUser.setTempAssignPoolGarments(true);

		uniqueItemList = DatabaseHelper.getInstance().getUniqueItemDbManager().getAllUniqueItemsForCurrentCustomer();

		initializeFields();

		initListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning from GarmentScanActivity shows an empty input and a
		// hidden message.
		refreshData();
	}

	private void refreshData() {

		showInitialFields();

		// Uppercases typed input, so the locker and id code lookups receive uppercase text.
		scanLockerID.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		customerName.setText(customer.getCustomerName());
		customerNumber.setText(String.valueOf(customer.getCustomerNumber()));
		scanLockerID.setText(null);
		scanMessage.setText(null);

		if (currentWebUser.isTempAssignPoolGarments()) {
			scanLockerID.setHint(getString(R.string.msgLockerGarmentFed));
		}

	}

	private void initializeFields() {

		customerName = findViewById(R.id.customerName);
		customerNumber = findViewById(R.id.customerNumber);

		scanMessage = findViewById(R.id.msgScanningStatus);
		scanLockerID = findViewById(R.id.txtLockerIDCode);
		keyboardImage = findViewById(R.id.keyboardLockerFeeding);

	}

	private void initListeners() {

		// An editor action, such as a scanner sending enter, runs the scan on the current input.
		scanLockerID.setOnEditorActionListener((v, actionId, event) -> scanLockerOnEditorActionListener());

		keyboardImage.setOnClickListener(
				v -> keyboardDisplayed = Utils.toggleKeyboard(getApplicationContext(), keyboardImage.getWindowToken(), keyboardDisplayed));

	}

	private boolean scanLockerOnEditorActionListener() {

		scanAction(scanLockerID.getText().toString());

		// Returning false leaves the action unconsumed, so default editor handling still runs.
		return false;
	}

	private void scanAction(final String resultIDCode) {

		// Check resultIdCode not null
		if (resultIDCode == null) {
			return;
		}

		// In the case that we are waiting for a certain locker.
		if (waitForLocker) {

			// Spaces are removed only for this comparison; for example, "LK 12" matches tracking
			// id "LK12".
			if (resultIDCode.replaceAll(" ", "").equals(uniqueItemScanned.getLocker().getLockerTrackingId())) {

				// Must run before clearValues, because it reads uniqueItemScanned, currentIDCode
				// and thisDelivery.
				createScanTransaction();

				changeStatus(MESSAGE_SCAN_OK, 0, null);

				clearValues();

			} else {
				changeStatus(MESSAGE_WRONG_LOCKER, 0, null);
			}

			// The wait ends after one attempt, right or wrong, so after a wrong locker the garment
			// must be scanned again.
			waitForLocker = false;
			scanLockerID.setHint(getString(R.string.msgLockerGarmentFed));
			scanLockerID.setText(null);
			return;
		}

		// Looks the raw input up as a locker of the last customer; no space stripping happens
		// here.
		final Locker currentLocker = DatabaseHelper.getInstance().getLockerDbManager().getLocker(resultIDCode,
				GarmentAssistantApp.getLastCustomer().getCustomerId());

		if (currentLocker != null) {
			if (currentLocker.isActive()) {
				goToGarmentScanActivity(currentLocker);
			} else {
				// The warning includes the inactive locker's bank locker number.
				changeStatus(MESSAGE_LOCKER_INACTIVE, 0, currentLocker.getBankLocker());
			}

		} else {

			// If the user is tempAssigning garments and no locker was found -->
			// try the input as a garment id code
			if (currentWebUser.isTempAssignPoolGarments()) {

				// check length
				if (!GarmentAssistantApp.isValidIDCodeLength(resultIDCode.length())) {
					// A code of invalid length is rejected before any database lookup.
					changeStatus(MESSAGE_ID_CODE_NOT_FOUND, 0, null);
				} else {

					// look for id code
					final long timeStamp = DatabaseHelper.getInstance().getUniqueItemDbManager().getScanTransactionTimeStamp(resultIDCode);

					// if 0 not scanned previously
					if (timeStamp > 0) {
						// A positive timestamp means the code already has a scan transaction; it
						// is shown as hours and minutes.
						changeStatus(MESSAGE_ALREADY_SCANNED, timeStamp, null);
					} else {

						// look if id code exists in any combinations of all
						// unique items
						uniqueItemScanned = getUniqueItemForId(resultIDCode);

						// if yes, check if has locker
						if (uniqueItemScanned == null || uniqueItemScanned.getLocker() == null
								|| !uniqueItemScanned.getLocker().isActive()) {
							changeStatus(MESSAGE_NO_LOCKER_FOR_GARMENT, 0, null);

						} else {
							// This message schedules no hide, so the prompt stays until the locker
							// is scanned.
							changeStatus(MESSAGE_SCAN_LOCKER, 0, null);
							scanLockerID.setHint(getString(R.string.txtScanLocker));
							waitForLocker = true;
						}

					}

				}

			}

			// If user is not tempAssign pool garments --> show message locker
			// not found
			else {
				changeStatus(MESSAGE_LOCKER_NOT_FOUND, 0, null);
			}
		}

		// Clears the input after every path except the locker-wait branch, which returns early
		// after clearing it.
		scanLockerID.setText(null);

	}

	private void goToGarmentScanActivity(final Locker currentLocker) {

		// Stores the locker in application state before the next screen starts.
		GarmentAssistantApp.setCurrentLocker(currentLocker);

		startActivity(new Intent(getApplicationContext(), GarmentScanActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	private void clearValues() {

		// Drops the state of the finished garment scan so the next garment starts fresh.
		uniqueItemScanned = null;
		currentIDCode = null;
		thisDelivery = null;

	}

	/**
	 * Shows messages/changes color depending on the messageCode
	 */
	private void changeStatus(final int messageCode, final long timeStamp, final String bankLocker) {

		// Put on UI Thread
		runOnUiThread(() -> showScanMessage(messageCode, timeStamp, bankLocker));

		// drops the hide of an earlier message, so it can't hide this one
		handler.removeCallbacks(mRunnable);

		// recall initialView after few seconds, does not recall while
		// waiting for the locker to be scanned
		if (messageCode != MESSAGE_SCAN_LOCKER) {
			initializeRunnable();
			// Example: a wrong-locker message at 0 s followed by a scan OK at 2 s cancels the
			// first hide, so the OK message stays until 5 s.
			handler.postDelayed(mRunnable, DELAY);
		}
	}

	/**
	 * Shows proper message and colors the scanning status box
	 */
	private void showScanMessage(final int messageCode, final long timeStamp, final String bankLocker) {

		// Dispatch runs synchronously when called from the editor listener on the UI thread.
		switch (messageCode) {

		case MESSAGE_LOCKER_INACTIVE:

			showScanMessage(getString(R.string.msgLockerInactive, bankLocker), TYPE_WARNING);

			break;

		case MESSAGE_LOCKER_NOT_FOUND:

			showScanMessage(getString(R.string.msgLockerNotFound), TYPE_ERROR);

			break;

		case MESSAGE_NO_LOCKER_FOR_GARMENT:

			showScanMessage(getString(R.string.msgNoLockerForGarment), TYPE_ERROR);

			break;

		case MESSAGE_ID_CODE_NOT_FOUND:

			showScanMessage(getString(R.string.msgIDCodeNotFound), TYPE_ERROR);

			break;

		case MESSAGE_SCAN_LOCKER:

			// Reads uniqueItemScanned, which scanAction sets before calling changeStatus with this
			// code.
			showScanMessage(getString(R.string.msgScanLocker, uniqueItemScanned.getLocker().getBankLocker()), TYPE_OK);

			break;

		case MESSAGE_ALREADY_SCANNED:

			// The timestamp is read as milliseconds since the epoch.
			showScanMessage(getString(R.string.msgAlreadyScannedAt, Utils.formatTimeHoursMinutes(new Date(timeStamp))), TYPE_WARNING);

			break;

		case MESSAGE_WRONG_LOCKER:

			showScanMessage(getString(R.string.msgWrongLocker2), TYPE_ERROR);

			break;

		case MESSAGE_SCAN_OK:

			showScanMessage(getString(R.string.msgScanOk), TYPE_OK);

			break;

		// Unknown codes leave the status box unchanged.
		default:

			break;

		}
	}

	/**
	 * Shows the input text and changes the background depending on the type
	 * 
	 * @param message
	 *            text to show
	 * @param type
	 *            determines the color of the textView
	 */
	private void showScanMessage(final String message, final int type) {

		// The message stays visible until showInitialFields hides it.
		scanMessage.setText(message);

		scanMessage.setVisibility(View.VISIBLE);

		switch (type) {

		case TYPE_OK:

			scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_okay));

			break;

		case TYPE_WARNING:

			scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_as));

			break;

		case TYPE_ERROR:

			scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_nf));

			break;

		// An unknown type keeps the previous background.
		default:
			break;

		}

	}

	private void initializeRunnable() {
		mRunnable = () -> showInitialFields();
	}

	/**
	 * Hides the scan message and requests focus for it
	 */
	private void showInitialFields() {

		// INVISIBLE keeps the view's layout space, so the screen does not shift when the message
		// toggles.
		scanMessage.setVisibility(View.INVISIBLE);
		scanMessage.requestFocus();

	}

	@Override
	protected void onPause() {
		// Cancels a pending hide so it cannot run while the screen is paused.
		handler.removeCallbacks(mRunnable);
		super.onPause();

	}

	private void createScanTransaction() {

		final ScanTransaction scan = new ScanTransaction();

		// The id code is stored without its delivery character.
		scan.setIdCode(currentIDCode);

		scan.setCustomer(customer);
		scan.setCustomerProductId(uniqueItemScanned.getCustomerProductId());
		scan.setTransactionType(ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED);
		scan.setLockerID(uniqueItemScanned.getLocker().getLockerId());
		scan.setDelivery(thisDelivery);
		scan.setScanTimestamp(System.currentTimeMillis());
		scan.setExportStatus(ScanTransaction.STATUS_NEW);

		DatabaseHelper.getInstance().getScanTransactionDbManager().create(scan);

	}

	private UniqueItem getUniqueItemForId(final String idCode) {

		// Returns the first unique item whose entry matches; later duplicates are never reached.
		for (final UniqueItem uniqueItem : uniqueItemList) {

			// The id code field holds comma-separated entries, each an id code followed by one
			// delivery character; for example, "AB123N,AB124S" yields AB123 with delivery N and
			// AB124 with delivery S.
			final String[] allIdsWithDelivery = (new String(uniqueItem.getIdCode())).split(",");

			for (final String idCodeWithDelivery : allIdsWithDelivery) {

				// the last character of each entry is the delivery
				final String idCodeRead = idCodeWithDelivery.substring(0, idCodeWithDelivery.length() - 1);
				if (idCodeRead.equals(idCode)) {

					// These assignments are side effects that createScanTransaction relies on
					// later.
					currentIDCode = idCode;
					thisDelivery = idCodeWithDelivery.substring(idCodeWithDelivery.length() - 1);
					if (uniqueItem.getLocker() != null) {
						// Replaces the item's locker with the row loaded by its id, so the active
						// flag and tracking id checked in scanAction come from the locker table.
						uniqueItem.setLocker(DatabaseHelper.getInstance().getLockerDbManager().queryForId(uniqueItem.getLocker().getLockerId()));
					}

					return uniqueItem;

				}

			}
		}
		// Null means no entry of any unique item matched; scanAction then reports no locker for
		// the garment.
		return null;
	}

}
