/*
 * Checks the garment scan screen opened by scanning a locker, and the product details screen
 * opened from one of its rows. Scans are typed into the garment field and sent with the Done
 * action, and RecyclerView rows are read as their TextView texts joined by bars. Locker L0001
 * expects two tunics and one pair of trousers, so three expected scans complete it.
 */
package abs.ga.activity;

import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h900dp")
public class GarmentScanTest extends WebServiceTestBase {

	/** Downloads customer 11 for ANNA, opens locker feeding and scans the locker. */
	private static GarmentScanActivity openGarmentScan(String lockerTrackingId) {
		LockerFeedingActivity lockerFeeding = LockerFeedingTest.openLockerFeeding("ANNA", "anna123");
		LockerFeedingTest.scan(lockerFeeding, lockerTrackingId);
		// The locker scan starts the garment screen, which is built from the started intent.
		return open(GarmentScanActivity.class, waitForStarted(lockerFeeding));
	}

	/** Types the code into the garment field and presses Done; returns the status text. */
	private static String scan(GarmentScanActivity screen, String code) {
		EditText field = screen.findViewById(R.id.etScanGarment);
		field.setText(code);
		// The status is read right after Done, so the screen handles the scan synchronously.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return text(screen, R.id.msgScanningStatus);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of each shown row of the list, joined by "|". */
	private static List<String> rows(Activity screen, int listId) {
		// Running 50 ms of main-looper time lets pending layout passes place changed rows; only
		// laid-out children are counted, which is why the screen is tall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		RecyclerView list = screen.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each text starts with "|", so the first character is dropped: a row with Tunic and
			// Medium gives "Tunic|Medium".
			rows.add(texts(list.getChildAt(i)).substring(1));
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return "|" + ((TextView) view).getText();
		}
		StringBuilder texts = new StringBuilder();
		// Views that are neither TextView nor ViewGroup add nothing, and children are visited in
		// index order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	@Test
	public void lockerShowsItsProductsAndClosesWhenAllExpectedAreScanned() {
		GarmentScanActivity screen = openGarmentScan("L0001");
		assertEquals("Dr. Alice Smith", text(screen, R.id.txtWearerName));
		assertEquals("B1-01", text(screen, R.id.txtLocker));
		assertEquals("3", text(screen, R.id.txtLeftToBeScanned));
		assertEquals(Arrays.asList("Tunic|Medium|Scanned: 0|To do: 2", "Trousers|Medium|Scanned: 0|To do: 1"), rows(screen, R.id.rwGarment));

		// An expected tunic code leaves the status empty and lowers the count from 3 to 2.
		assertEquals("", scan(screen, "10000001"));
		assertEquals("2", text(screen, R.id.txtLeftToBeScanned));
		assertEquals("Tunic|Medium|Scanned: 1|To do: 1", rows(screen, R.id.rwGarment).get(0));
		scan(screen, "10000004");
		// The third expected code completes the locker: the complete message shows, nothing is
		// left, and three transactions are stored.
		assertEquals(screen.getString(R.string.msgComplete), scan(screen, "10000002"));
		assertEquals("0", text(screen, R.id.txtLeftToBeScanned));
		assertEquals(3, DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll().size());

		assertFalse(screen.isFinishing());
		// The screen closes itself within 1.5 s of main-looper time after the last scan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tappingAProductShowsItsExpectedCodesAndUnexpectedScans() {
		GarmentScanActivity screen = openGarmentScan("L0001");
		scan(screen, "10000001");
		scan(screen, "10000003");

		// a frame lays the changed rows out before the user taps one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		RecyclerView list = screen.findViewById(R.id.rwGarment);
		View tunicRow = list.getChildAt(0);
		float x = tunicRow.getX() + tunicRow.getWidth() / 2f;
		float y = tunicRow.getY() + tunicRow.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The tap is a down and an up at the row's centre, 50 ms apart, dispatched to the list so
		// that its own touch handling sees it.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

		LockerFeedingProductDetailsActivity details = open(LockerFeedingProductDetailsActivity.class, waitForStarted(screen));
		assertEquals("Dr. Alice Smith", text(details, R.id.txtLockerWearerName));
		assertEquals("B1-01", text(details, R.id.txtBankLockerNumber));
		assertEquals("Tunic", text(details, R.id.txtProductDescription));
		assertEquals("Medium", text(details, R.id.txtProductSizeDescription));
		// 10000003 is a tunic code not expected in this locker, so the details list it as scanned
		// beside the two expected codes.
		assertEquals(Arrays.asList("10000001|Scanned", "10000002|Not scanned", "10000003|Scanned"), rows(details, R.id.rwProductDetails));
	}

	@Test
	public void eachRefusedOrUnexpectedScanIsReported() {
		GarmentScanActivity screen = openGarmentScan("L0001");

		// An unexpected code is still stored and counted on its product's row, here the trousers,
		// but the number left stays 3.
		assertEquals(screen.getString(R.string.msgUnexpected, "10000005"), scan(screen, "10000005"));
		assertEquals("Trousers|Medium|Scanned: 1|To do: 1", rows(screen, R.id.rwGarment).get(1));
		assertEquals("3", text(screen, R.id.txtLeftToBeScanned));
		ScanTransaction stored = DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll().get(0);
		assertEquals("N", stored.getDelivery());
		// The stored transaction carries the delivery value "N" and the trousers' product id 1103.
		assertEquals(1103, stored.getCustomerProductId());

		String at = Utils.formatTimeHoursMinutes(new Date(stored.getScanTimestamp()));
		// Scanning the same code again reports the hours and minutes of the first scan.
		assertEquals(screen.getString(R.string.msgAlreadyScanned, at), scan(screen, "10000005"));
		// A code of another locker, a code with no locker and unknown codes each get their own
		// message, and 1234 gets the same not-found message as 99999999.
		assertEquals(screen.getString(R.string.msgWrongLocker, "B1-02"), scan(screen, "10000011"));
		assertEquals(screen.getString(R.string.msgNoLocker, "10000031"), scan(screen, "10000031"));
		assertEquals(screen.getString(R.string.msgIDCodeNotFound), scan(screen, "99999999"));
		assertEquals(screen.getString(R.string.msgIDCodeNotFound), scan(screen, "1234"));
		// Only the first unexpected scan was stored, and none of the refusals added a transaction.
		assertEquals(1, DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll().size());
	}
}
