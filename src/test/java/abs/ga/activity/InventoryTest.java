/*
 * Robolectric tests of starting an inventory from a customer's screen, against the
 * LaundryWebService server that WebServiceTestBase runs. startInventory does the user's steps in
 * order (login, customer, base data download, Inventory tap) and returns the intent the tap
 * started; the other scan test classes reuse it. One test shows that a later download of another
 * customer still lets the hotel's codes be scanned in single read. The other shows the button
 * refusing with a toast and starting nothing, first for a download not made today, then for too
 * few products on site.
 */
package abs.ga.activity;

import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.db.CustomerProductDBManager;
import abs.ga.db.DatabaseHelper;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InventoryTest extends WebServiceTestBase {

	/** Logs in, opens the customer, downloads its base data, taps Inventory; returns the started scan screen intent. */
	static Intent startInventory(String username, String password, long customerId) {
		ChooseSyncActionActivity customerScreen = openCustomer(username, password, customerId);
		// The download must come before the tap: without today's download the button only shows a
		// toast and starts no screen.
		downloadBaseData(customerScreen);
		customerScreen.findViewById(R.id.start_inventory_button).performClick();
		return waitForStarted(customerScreen);
	}

	@Test
	public void inventoryPreparesTheCodesOfAnEarlierDownloadAndOpensSingleRead() {
		CustomersActivity customers = open(CustomersActivity.class, waitForStarted(tapLogin("ANNA", "anna123")));
		// Customer 12 is downloaded first and 11 after it, so the inventory of 12 runs on a
		// download that is no longer the latest one made.
		downloadBaseData(tapCustomer(customers, 12));
		downloadBaseData(tapCustomer(customers, 11));
		ChooseSyncActionActivity hotel = tapCustomer(customers, 12);

		hotel.findViewById(R.id.start_inventory_button).performClick();
		Intent started = waitForStarted(hotel);

		assertEquals(ScanProductsSRActivity.class.getName(), started.getComponent().getClassName());
		ScanProductsSRActivity scanScreen = open(ScanProductsSRActivity.class, started);
		// A code of customer 12 is found and counted, which shows its products are still in place
		// after customer 11's download.
		ScanProductsSRTest.scan(scanScreen, "11000001");
		assertEquals("Chef jacket", ((TextView) scanScreen.findViewById(R.id.productDescription)).getText().toString());
		assertEquals("1", ((TextView) scanScreen.findViewById(R.id.customerTagsCounter)).getText().toString());
	}

	@Test
	public void inventoryIsRefusedWithoutTodaysDownloadOrTwoInventoryProducts() throws Exception {
		CustomersActivity customers = open(CustomersActivity.class, waitForStarted(tapLogin("ANNA", "anna123")));
		// downloaded on today's day of the month, in another month of this year
		Customer stored = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(12L);
		Calendar download = Calendar.getInstance();
		// Any month but the current one works: July is used unless it is July now, in which case
		// August. The day stays the same, so only the month makes the download not today's.
		download.set(Calendar.MONTH, download.get(Calendar.MONTH) == Calendar.JULY ? Calendar.AUGUST : Calendar.JULY);
		stored.setTimestampLastDownload(download.getTimeInMillis());
		DatabaseHelper.getInstance().getCustomerDbManager().update(stored);
		ChooseSyncActionActivity hotel = tapCustomer(customers, 12);

		hotel.findViewById(R.id.start_inventory_button).performClick();
		assertEquals(hotel.getString(R.string.msgPleaseDonwloadFreshBaseData), ShadowToast.getTextOfLatestToast());
		// No next started activity proves the refusal opened no scan screen.
		assertNull(shadowOf(hotel).getNextStartedActivity());

		// Only the download's own product for unknown codes stays on site: one product.
		downloadBaseData(hotel);
		CustomerProductDBManager products = DatabaseHelper.getInstance().getCustomerProductDbManager();
		// Marking 1201 and 1202 off site leaves only the one product the comment above names. The
		// download is now today's, so the refusal below comes from the product count.
		for (long id : new long[] {1201L, 1202L}) {
			CustomerProduct product = products.queryForId(id);
			product.setOnSiteInventory("N");
			products.update(product);
		}

		hotel.findViewById(R.id.start_inventory_button).performClick();
		assertEquals(hotel.getString(R.string.msgProductsAreNotSetForInv), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hotel).getNextStartedActivity());
	}
}
