/*
 * Robolectric tests of the single-read inventory screen of customer 11, opened through
 * InventoryTest.startInventory. scan fills the ID field and sends Done, as a scanner does. The
 * tests then read the status, product, size, last-scanned and counter views and the stored scan
 * transactions. They check one accepted scan in full, then the outcomes of a wrong length, an item
 * not on site, an unknown code and a repeated code.
 */
package abs.ga.activity;

import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.List;


import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScanProductsSRTest extends WebServiceTestBase {

	/** Types the code into the ID field and sends the keyboard's Done, as a scanner does. */
	static void scan(ScanProductsSRActivity screen, String idCode) {
		// InventoryTest and ScannedProductsTest reuse this helper, so it must keep working for any
		// ScanProductsSRActivity.
		EditText field = screen.findViewById(R.id.txtIDCode);
		field.setText(idCode);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static String text(ScanProductsSRActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<ScanTransaction> storedScans() {
		return DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll();
	}

	@Test
	public void typedIdIsCountedShownAndStored() {
		ScanProductsSRActivity screen = open(ScanProductsSRActivity.class, InventoryTest.startInventory("ANNA", "anna123", 11));

		scan(screen, "10000002");

		assertEquals(screen.getString(R.string.msgOkay), text(screen, R.id.msgScanningStatus));
		assertEquals("Tunic", text(screen, R.id.productDescription));
		assertEquals("Medium", text(screen, R.id.sizeDescription));
		assertEquals("10000002", text(screen, R.id.txtLastScannedIDValue));
		assertEquals("1", text(screen, R.id.customerTagsCounter));
		// The ID field is emptied after each scan, ready for the next code.
		assertEquals("", text(screen, R.id.txtIDCode));
		ScanTransaction stored = storedScans().get(0);
		assertEquals("10000002", stored.getIdCode());
		// Code 10000002 belongs to customer product 1101, the medium tunic, and is stored as
		// transaction type 1.
		assertEquals(1101, stored.getCustomerProductId());
		assertEquals(1, stored.getTransactionType());
		assertEquals(0, stored.getExportStatus());
		assertEquals(11, stored.getCustomer().getCustomerId());
	}

	@Test
	public void eachScanOutcome() {
		ScanProductsSRActivity screen = open(ScanProductsSRActivity.class, InventoryTest.startInventory("ANNA", "anna123", 11));
		String notValid = screen.getString(R.string.msgNotValid);

		scan(screen, "1000000");    // a length the user's ID code lengths (8, 12) do not allow
		assertEquals(notValid, text(screen, R.id.msgScanningStatus));
		scan(screen, "10000041");   // lab coat: uniquely coded but not on site
		assertEquals(notValid, text(screen, R.id.msgScanningStatus));
		assertEquals("", text(screen, R.id.productDescription));

		// An unknown code is shown as last scanned but, unlike on the multi-read screen, not
		// stored.
		scan(screen, "19999999");
		assertEquals(screen.getString(R.string.msgNotFound), text(screen, R.id.msgScanningStatus));
		assertEquals("19999999", text(screen, R.id.txtLastScannedIDValue));
		assertTrue(storedScans().isEmpty());

		scan(screen, "10000005");   // delivery flag N: still the item's code
		scan(screen, "10000005");
		// The second scan of the same code stores nothing more. The status shows the time of the
		// first scan, and the counter stays at 1.
		long scannedAt = storedScans().get(0).getScanTimestamp();
		assertEquals(screen.getString(R.string.msgAlreadyScanned, Utils.formatTimeHoursMinutes(new Date(scannedAt))),
				text(screen, R.id.msgScanningStatus));
		assertEquals("Trousers", text(screen, R.id.productDescription));
		assertEquals("1", text(screen, R.id.customerTagsCounter));
		assertEquals(1, storedScans().size());
	}
}
