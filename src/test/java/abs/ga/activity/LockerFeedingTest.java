/*
 * Robolectric tests of the locker feeding screen of customer 11. openLockerFeeding repeats the
 * user's path of login, customer, download and button tap. scan types a code, sends Done and reads
 * back the status line, so most checks compare that status with a formatted string resource. The
 * tests cover the button refusing without today's download, a scanned locker opening the garment
 * scan, and a garment followed by its locker storing one locker-feed scan. They also cover the
 * messages for inactive, unknown and wrong lockers and for garments with no locker.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockerFeedingTest extends WebServiceTestBase {

	/** Opens the locker feeding screen of customer 11 after a download, as the user does. */
	static LockerFeedingActivity openLockerFeeding(String user, String password) {
		ChooseSyncActionActivity customerScreen = openCustomer(user, password, 11);
		downloadBaseData(customerScreen);
		customerScreen.findViewById(R.id.btn_locker_feeding).performClick();
		return open(LockerFeedingActivity.class, waitForStarted(customerScreen));
	}

	/** Types the code into the screen's scan field and presses Done; returns the status text. */
	static String scan(LockerFeedingActivity screen, String code) {
		// The status is read right after onEditorAction, so callers rely on the screen handling
		// Done before that call returns.
		EditText field = screen.findViewById(R.id.txtLockerIDCode);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return ((TextView) screen.findViewById(R.id.msgScanningStatus)).getText().toString();
	}

	@Test
	public void lockerFeedingNeedsTodaysDownloadAndAScannedLockerOpensItsGarmentScan() {
		ChooseSyncActionActivity customerScreen = openCustomer("ANNA", "anna123", 11);
		customerScreen.findViewById(R.id.btn_locker_feeding).performClick();
		// Without a download the button only shows the fresh-data toast and starts nothing.
		assertEquals(customerScreen.getString(R.string.msgPleaseDonwloadFreshBaseData), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(customerScreen).getNextStartedActivity());

		downloadBaseData(customerScreen);
		customerScreen.findViewById(R.id.btn_locker_feeding).performClick();
		LockerFeedingActivity screen = open(LockerFeedingActivity.class, waitForStarted(customerScreen));
		assertEquals("St. Mary Hospital", ((TextView) screen.findViewById(R.id.customerName)).getText().toString());

		scan(screen, "l0002"); // the field upper-cases what is typed
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(GarmentScanActivity.class.getName(), started.getComponent().getClassName());
		// Scanning locker first opens GarmentScanActivity and keeps the locker in
		// GarmentAssistantApp as the current one: bank locker B1-02 for code L0002.
		assertEquals("B1-02", GarmentAssistantApp.getCurrentLocker().getBankLocker());
	}

	@Test
	public void garmentFirstThenItsLockerStoresTheScan() {
		LockerFeedingActivity screen = openLockerFeeding("BERT", "bert456");

		// Garment first: the status names the garment's own locker, B1-01, and scanning that
		// locker then stores the scan.
		assertEquals(screen.getString(R.string.msgScanLocker, "B1-01"), scan(screen, "10000004"));
		assertEquals(screen.getString(R.string.msgScanOk), scan(screen, "L0001"));

		List<ScanTransaction> scans = DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll();
		// Exactly one row, so the garment scan alone stored nothing and the locker scan stored it
		// once.
		assertEquals(1, scans.size());
		ScanTransaction stored = scans.get(0);
		assertEquals("10000004", stored.getIdCode());
		assertEquals("Y", stored.getDelivery());
		// The row links customer product 1103 with locker 501 and is marked as a locker feed, not
		// an inventory scan.
		assertEquals(1103, stored.getCustomerProductId());
		assertEquals(501, stored.getLockerID());
		assertEquals(ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED, stored.getTransactionType());
		assertEquals(11, stored.getCustomer().getCustomerId());
		// Unlike scanning a locker first, this order opens no garment scan screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void refusedLockerAndGarmentScans() {
		LockerFeedingActivity screen = openLockerFeeding("ANNA", "anna123");

		// L0003 exists but is inactive and L9999 is unknown. The three garment codes, one of them
		// unknown to the customer, have no locker to feed.
		assertEquals(screen.getString(R.string.msgLockerInactive, "B1-03"), scan(screen, "L0003"));
		assertEquals(screen.getString(R.string.msgIDCodeNotFound), scan(screen, "L9999"));
		assertEquals(screen.getString(R.string.msgNoLockerForGarment), scan(screen, "10000031"));
		assertEquals(screen.getString(R.string.msgNoLockerForGarment), scan(screen, "10000021"));
		assertEquals(screen.getString(R.string.msgNoLockerForGarment), scan(screen, "99999999"));

		// a garment waits for its own locker; another locker ends the wait without a scan
		assertEquals(screen.getString(R.string.msgScanLocker, "B1-02"), scan(screen, "10000011"));
		assertEquals(screen.getString(R.string.msgWrongLocker2), scan(screen, "L0001"));
		// Ending the wait on a wrong locker stored no scan transaction.
		assertTrue(DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll().isEmpty());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// a garment fed before shows the time of its scan
		assertEquals(screen.getString(R.string.msgScanLocker, "B1-02"), scan(screen, "10000011"));
		scan(screen, "L0002");
		// The stored timestamp is formatted with the same hours-and-minutes helper, so the
		// expected text matches without fixing the clock.
		long at = DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll().get(0).getScanTimestamp();
		assertEquals(screen.getString(R.string.msgAlreadyScannedAt, Utils.formatTimeHoursMinutes(new Date(at))), scan(screen, "10000011"));
	}
}
