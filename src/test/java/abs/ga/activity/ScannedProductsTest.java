/*
 * Robolectric test of the scanned products list and its per-size view. Three codes are scanned on
 * the single-read screen, its menu opens ScannedProductsActivity, and clicking the Tunic row opens
 * ScannedSizesActivity for that product. rows reads each list row by asking the adapter for its
 * view and maps the first text to the second. Rows with the same first text therefore collapse
 * into one map entry.
 */
package abs.ga.activity;

import abs.ga.R;
import abs.ga.WebServiceTestBase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;


import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScannedProductsTest extends WebServiceTestBase {

	/** Rows of the list as shown: first text -> second text. */
	private static Map<String, String> rows(Activity screen, int descriptionId, int quantityId) {
		ListView list = screen.findViewById(R.id.listProducts);
		Map<String, String> rows = new TreeMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			rows.put(((TextView) row.findViewById(descriptionId)).getText().toString(),
					((TextView) row.findViewById(quantityId)).getText().toString());
		}
		return rows;
	}

	@Test
	public void scannedProductsAreListedWithTheirSizes() {
		ScanProductsSRActivity scanScreen = open(ScanProductsSRActivity.class, InventoryTest.startInventory("ANNA", "anna123", 11));
		ScanProductsSRTest.scan(scanScreen, "10000001");
		ScanProductsSRTest.scan(scanScreen, "10000011");
		// 10000001 and 10000011 are tunics of two sizes and 10000004 is trousers, so the list
		// shows Tunic 2 and Trousers 1.
		ScanProductsSRTest.scan(scanScreen, "10000004");

		shadowOf(scanScreen).clickMenuItem(R.id.action_scannedProducts);
		ScannedProductsActivity products = open(ScannedProductsActivity.class, waitForStarted(scanScreen));
		assertEquals("St. Mary Hospital", ((TextView) products.findViewById(R.id.customerName)).getText().toString());
		assertEquals(Map.of("Tunic", "2", "Trousers", "1"), rows(products, R.id.rowProductDescription, R.id.rowProductQuantity));

		ListView list = products.findViewById(R.id.listProducts);
		// The row is found by its text because the map's sorted order says nothing about list
		// positions.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("Tunic".equals(((TextView) row.findViewById(R.id.rowProductDescription)).getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
			}
		}
		Intent started = waitForStarted(products);
		ScannedSizesActivity sizes = open(ScannedSizesActivity.class, started);
		assertEquals("Tunic", ((TextView) sizes.findViewById(R.id.txtProductDescription)).getText().toString());
		assertEquals("2", ((TextView) sizes.findViewById(R.id.txtNoProductsScanned)).getText().toString());
		// The tunic count of 2 splits into one medium and one large.
		assertEquals(Map.of("Medium", "1", "Large", "1"), rows(sizes, R.id.rowProductDescription, R.id.rowProductQuantity));
	}
}
