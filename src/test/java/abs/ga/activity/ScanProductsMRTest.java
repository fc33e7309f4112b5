package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.ScanTransaction;
import abs.ga.db.DatabaseHelper;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanProductsMRTest extends WebServiceTestBase {

	private ActivityController<ScanProductsMRActivity> controller;

	/**
	 * Bluetooth on, and a reader's address and multi-read mode in the device preferences.
	 */
	@Before
	public void useTheReader() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		DevicePreferences preferences = GarmentAssistantApp.getDevicePreferences();
		preferences.setBlueToothDeviceAddress("00:11:22:33:44:55");
		preferences.setMultiReadMode(true);
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().update(preferences);
	}

	/** Leaving the screen stops the scanning thread once it has stored what it holds. */
	@After
	public void leaveScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Starts inventory for customer 11, opens the multi-read screen it starts, waits until its
	 * connecting dialog closes and returns the reader.
	 */
	private AsciiCommander openMultiRead() {
		Intent started = InventoryTest.startInventory("ANNA", "anna123", 11);
		assertEquals(ScanProductsMRActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(ScanProductsMRActivity.class, started).setup();
		Dialog connecting = ShadowDialog.getLatestDialog();
		waitFor(() -> !connecting.isShowing());
		return ((GarmentAssistantApp) controller.get().getApplication()).getCommander();
	}

	private void waitForCounter(String count) {
		TextView counter = controller.get().findViewById(R.id.customerTagsCounter);
		waitFor(() -> count.equals(counter.getText().toString()));
	}

	/** Stored scans: ID code -> customer product id. */
	private static Map<String, Long> storedScans() {
		Map<String, Long> scans = new TreeMap<String, Long>();
		for (ScanTransaction scan : DatabaseHelper.getInstance().getScanTransactionDbManager().queryForAll()) {
			assertEquals(1, scan.getTransactionType());
			assertNull("stored twice", scans.put(scan.getIdCode(), scan.getCustomerProductId()));
		}
		return scans;
	}

	@Test
	public void tagsTheReaderReportsAreCountedAndStored() {
		AsciiCommander reader = openMultiRead();
		assertTrue(reader.isConnected());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.conectivityIndicator).getVisibility());

		reader.receiveLine("EP: 10000001");
		reader.receiveLine("EP: 10000011");
		waitForCounter("2");

		assertEquals(Map.of("10000001", 1101L, "10000011", 1102L), storedScans());
	}

	@Test
	public void repeatsAreIgnoredAndTagFiltersRewriteOrDrop() {
		AsciiCommander reader = openMultiRead();

		reader.receiveLine("EP: 20000001");       // matches no filter: dropped
		reader.receiveLine("EP: 300010000002");   // filter 1: the EPC becomes 10000002
		reader.receiveLine("EP: 300010000002");   // read again
		reader.receiveLine("EP: 10000002");       // the code already stored
		reader.receiveLine("EP: 10000004");       // filter 2 keeps it as it is
		waitForCounter("2");
		reader.receiveLine("EP: 19999999");       // not an item of the customer: stored as unknown
		waitForCounter("3");

		assertEquals(Map.of("10000002", 1101L, "10000004", 1103L, "19999999", -11L), storedScans());
	}

	/** On a device without Bluetooth no reader is ever made, and the screen still opens and closes. */
	@Test
	public void screenWithoutBluetoothHasNoReaderToDisconnect() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		((GarmentAssistantApp) RuntimeEnvironment.getApplication()).setCommander(null);
		DevicePreferences preferences = GarmentAssistantApp.getDevicePreferences();
		preferences.setBlueToothDeviceAddress(null);
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().update(preferences);

		controller = Robolectric.buildActivity(ScanProductsMRActivity.class, InventoryTest.startInventory("ANNA", "anna123", 11)).setup();
		controller.pause().stop().destroy();
		controller = null;
	}
}
