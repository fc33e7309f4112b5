/*
 * Drives a customer's sync screen against the local web service: the base data download with its
 * counts and date, the upload of pending scans, the refusal to download while scans wait, and the
 * error dialog shown when one download step fails. Each test logs in online and taps a customer
 * through the base class, then seeds scans or makes the server fail a named operation before
 * tapping a button. Reopening the screen with an empty intent picks up the customer the app
 * remembered at the tap.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.Customer;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import laundryws.LaundryWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseSyncActionTest extends WebServiceTestBase {

	private static String text(ChooseSyncActionActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the device's short date format; the tests compare with startsWith, so the screen may
	 * show more text after the date.
	 */
	private static String today(Context context) {
		return android.text.format.DateFormat.getDateFormat(context).format(new Date());
	}

	/** Stores a pending scan the way the single-read scan screen does. */
	private static void addPendingScan(Customer customer, String idCode) {
		// Export status 0 marks a scan as not yet sent: the upload test still finds the other
		// customer's scan at status 0, and this customer's scans at status 1 afterwards.
		ScanTransaction scan = new ScanTransaction();
		scan.setCustomer(customer);
		scan.setCustomerProductId(1101);
		scan.setExportStatus(0);
		scan.setScanTimestamp(System.currentTimeMillis());
		scan.setTransactionType((short) 1);
		scan.setIdCode(idCode);
		DatabaseHelper.getInstance().getScanTransactionDbManager().create(scan);
	}

	/** Taps Download and waits for the error dialog; returns its view. */
	private static View tapDownloadUntilErrorDialog(ChooseSyncActionActivity screen) {
		shadowOf(Looper.getMainLooper()).idle();    // lets an earlier dialog's dismissal finish
		screen.findViewById(R.id.base_data_download_button).performClick();
		DialogFragment[] dialog = new DialogFragment[1];
		// Both conditions matter, because the fragment is registered before its view is created
		// and the caller reads widgets from that view.
		waitFor(() -> (dialog[0] = (DialogFragment) screen.getFragmentManager().findFragmentByTag("")) != null
				&& dialog[0].getView() != null);
		return dialog[0].getView();
	}

	@Test
	public void downloadShowsCountsAndToday() {
		ChooseSyncActionActivity screen = openCustomer("ANNA", "anna123", 11);
		assertEquals(screen.getString(R.string.nothingUploadedYet), text(screen, R.id.lsdDate));

		downloadBaseData(screen);

		assertEquals("6", text(screen, R.id.tvDownloadedProducts));    // 5 products and the "unknown" one
		assertEquals("11", text(screen, R.id.tvNoDownloadedIDCodes));
		assertEquals("3", text(screen, R.id.tvLockers));
		assertTrue(text(screen, R.id.lsdDate).startsWith(today(screen)));
		// The counts come from the server's data for customer 11, and the six shown products are
		// also stored in the database.
		Customer stored = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(11L);
		assertEquals(6, DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomer(stored).size());
	}

	@Test
	public void uploadSendsTheCustomersPendingScans() throws Exception {
		openCustomer("ANNA", "anna123", 11);
		Customer customer = GarmentAssistantApp.getLastCustomer();
		Customer other = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(12L);
		addPendingScan(customer, "10000001");
		addPendingScan(customer, "10000004");
		addPendingScan(other, "11000001");
		// back from the scan screen: the customer screen opens again
		ChooseSyncActionActivity screen = open(ChooseSyncActionActivity.class, new Intent());
		// Only this customer's two scans are counted, not the third, which belongs to customer 12.
		assertEquals("2", text(screen, R.id.tvNoScans));
		assertTrue(screen.findViewById(R.id.transactions_upload_button).isEnabled());

		screen.findViewById(R.id.transactions_upload_button).performClick();
		// The upload runs in the background, so the test waits for the pending count to reach 0.
		waitFor(() -> "0".equals(text(screen, R.id.tvNoScans)));

		List<LaundryWebService.Scan> received = server.getReceivedScans();
		// The server received exactly this customer's two scans, in the order they were stored,
		// and the upload button is disabled once nothing is pending.
		assertEquals(2, received.size());
		assertEquals("11", received.get(0).customerId());
		assertEquals("10000001", received.get(0).idCodes());
		assertEquals("1", received.get(0).transactionType());
		assertEquals("10000004", received.get(1).idCodes());
		assertEquals(2, DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionNo(customer, 1));
		assertEquals(1, DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionNo(other, 0));
		assertTrue(text(screen, R.id.lsuDate).startsWith(today(screen)));
		assertFalse(screen.findViewById(R.id.transactions_upload_button).isEnabled());
	}

	@Test
	public void downloadIsRefusedWhileScansArePending() {
		openCustomer("ANNA", "anna123", 11);
		addPendingScan(GarmentAssistantApp.getLastCustomer(), "10000001");
		ChooseSyncActionActivity screen = open(ChooseSyncActionActivity.class, new Intent());

		screen.findViewById(R.id.base_data_download_button).performClick();

		// The toast is checked straight after the click, so the refusal happens on the click
		// itself, and the date and product count keep their initial values.
		assertEquals(screen.getString(R.string.msgUploadTransactionsFirst), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.nothingUploadedYet), text(screen, R.id.lsdDate));
		assertEquals("0", text(screen, R.id.tvDownloadedProducts));
	}

	@Test
	public void failedDownloadStepShowsErrorDialogWithoutCallButtonAndStoresNothing() {
		ChooseSyncActionActivity screen = openCustomer("BERT", "bert456", 11);
		// The failure of this one step discards the whole download: the timestamp stays 0, no
		// lockers are stored and the button is enabled again.
		server.setErrorCode("customerRetrieveLockerDataGA", "GENERICERROR");

		View dialog = tapDownloadUntilErrorDialog(screen);

		String message = ((TextView) dialog.findViewById(R.id.txtMessageYesNo)).getText().toString();
		assertTrue(message.startsWith(screen.getString(R.string.msgDownloadLockerFailed)));
		// For this login the message has no phone label and the Call button is gone, while the
		// next test's login gets both.
		assertFalse(message.contains(screen.getString(R.string.lblPhoneNo)));
		assertEquals(View.GONE, dialog.findViewById(R.id.btnY).getVisibility());
		assertEquals(screen.getString(R.string.nothingUploadedYet), text(screen, R.id.lsdDate));
		assertEquals("0", text(screen, R.id.tvDownloadedProducts));
		assertEquals(0, DatabaseHelper.getInstance().getCustomerDbManager().queryForId(11L).getTimestampLastDownload());
		assertTrue(DatabaseHelper.getInstance().getLockerDbManager().queryForAll().isEmpty());
		assertTrue(screen.findViewById(R.id.base_data_download_button).isEnabled());
	}

	@Test
	public void errorDialogCallsCustomerServiceWithPermissionAndReadySim() {
		ChooseSyncActionActivity screen = openCustomer("ANNA", "anna123", 11);
		server.setErrorCode("customerRetrieveUIDataGA", "GENERICERROR");
		TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM, the first tap on Call ends in the missing-SIM toast.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);

		View dialog = tapDownloadUntilErrorDialog(screen);
		String message = ((TextView) dialog.findViewById(R.id.txtMessageYesNo)).getText().toString();
		assertTrue(message.startsWith(screen.getString(R.string.msgDownloadUIFailed)));
		assertTrue(message.contains(screen.getString(R.string.lblPhoneNo) + " +44 20 7946 0000"));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnY).getVisibility());

		// Call: the phone permission is asked for; the user grants it, but there is no SIM
		dialog.findViewById(R.id.btnY).performClick();
		// Call first requests CALL_PHONE; Robolectric also records the start of the system
		// permission screen, which the next line consumes so that the later null check sees only
		// what follows the grant.
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, request.requestedPermissions);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Calling onRequestPermissionsResult by hand gives the user's answer; with the permission
		// granted the screen checks the SIM, finds none, shows a toast and starts no call.
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(screen.getString(R.string.msgMissingSim), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// with a ready SIM the next failure's call button calls at once
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// The permission is already held now, so Call starts ACTION_CALL at once with the
		// message's number as a tel: URI.
		dialog = tapDownloadUntilErrorDialog(screen);
		dialog.findViewById(R.id.btnY).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+44 20 7946 0000", call.getDataString());
	}
}
