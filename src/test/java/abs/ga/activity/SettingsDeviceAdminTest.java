/*
 * Drives the Settings screen in edit mode through Robolectric against the test web service: each
 * test opens the activity, changes widgets, taps Save or a button, then checks the stored
 * DevicePreferences, the database tables, dialogs and toasts. The helpers chain together:
 * openSettingsForEdit starts the activity, save confirms the toast and the follow-up LogInActivity
 * intent, and shownDialog and dialogText wait for the current dialog fragment before reading it.
 * The tests share the single DatabaseHelper instance, so rows written by one step are seen by the
 * next.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.WebUserDepartment;
import abs.ga.db.DatabaseHelper;

import android.Manifest;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and admin tabs of Settings: saving the reader settings and debug mode, erasing and
 * exporting the database, and the storage permission the export asks for.
 */
public class SettingsDeviceAdminTest extends WebServiceTestBase {

	/**
	 * The edit access mode extra is what makes the fields editable; without it the screen would be
	 * opened in another mode.
	 */
	private static SettingsActivity openSettingsForEdit() {
		return open(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT));
	}

	/** Taps Save and returns the screen it goes back to. */
	private static Intent save(SettingsActivity settings) {
		// Saving passes only if the all-saved toast appears and the next started activity is
		// LogInActivity; that intent is returned so a test can open the login screen itself.
		shadowOf(settings).clickMenuItem(R.id.action_saveSettings);
		assertEquals(settings.getString(R.string.msgAllConfigSaved), ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	/** The dialog fragment the settings screen shows now. */
	private static DialogFragment shownDialog(SettingsActivity settings) {
		// The dialog is added asynchronously, so the lookup waits until the fragment exists rather
		// than reading null.
		waitFor(() -> settings.getFragmentManager().findFragmentByTag("") != null);
		return (DialogFragment) settings.getFragmentManager().findFragmentByTag("");
	}

	private static String dialogText(SettingsActivity settings, int textId) {
		return ((TextView) shownDialog(settings).getDialog().findViewById(textId)).getText().toString();
	}

	private static DevicePreferences storedPreferences() {
		return DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
	}

	/**
	 * Robolectric builds a device for the address, and its shadow gives it the display name that
	 * the device spinner shows.
	 */
	private static BluetoothDevice pairedReader(String name, String address) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void deviceTabIsSavedAndShownAgain() {
		// A LinkedHashSet keeps insertion order, so spinner position 1 is "Reader B" at the
		// address ending 66; the stored address checks this pairing.
		Set<BluetoothDevice> paired = new LinkedHashSet<>(Arrays.asList(pairedReader("Reader A", "00:11:22:33:44:55"),
				pairedReader("Reader B", "00:11:22:33:44:66")));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
		SettingsActivity settings = openSettingsForEdit();

		((Spinner) settings.findViewById(R.id.spinnerReaderType)).setSelection(1);
		((Spinner) settings.findViewById(R.id.spinnerBlueToothDevice)).setSelection(1);
		((EditText) settings.findViewById(R.id.editAntennaPower)).setText("45");
		// Typing 45 is over the limit, so a toast naming the maximum of 30 appears; the value 25
		// typed next is accepted and saved.
		assertEquals(settings.getString(R.string.msgMaxValue) + " 30", ShadowToast.getTextOfLatestToast());
		((EditText) settings.findViewById(R.id.editAntennaPower)).setText("25");
		settings.findViewById(R.id.switchSoundNotification).performClick();
		settings.findViewById(R.id.switchMultiReadMode).performClick();
		save(settings);

		// Reader type index 1 is stored as 1 and shown again as "TSL1128" after reopening.
		DevicePreferences stored = storedPreferences();
		assertEquals(1, stored.getUhfTagReaderType());
		assertEquals("00:11:22:33:44:66", stored.getBlueToothDeviceAddress());
		assertEquals(25, stored.getAntennaPower());
		assertTrue(stored.isSoundNotification() && stored.isMultiReadMode());
		// The host IP is not touched on this screen, so it must survive the save unchanged.
		assertEquals("127.0.0.1", stored.getHostIP());

		// Reopening the screen checks that every saved value is loaded back into its widget.
		settings = openSettingsForEdit();
		assertEquals("TSL1128", ((Spinner) settings.findViewById(R.id.spinnerReaderType)).getSelectedItem().toString());
		assertEquals("Reader B", ((Spinner) settings.findViewById(R.id.spinnerBlueToothDevice)).getSelectedItem().toString());
		assertEquals("25", ((EditText) settings.findViewById(R.id.editAntennaPower)).getText().toString());
		assertTrue(((Switch) settings.findViewById(R.id.switchSoundNotification)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.switchMultiReadMode)).isChecked());
	}

	@Test
	public void debugModeKeepsDebugRowsInTheLog() throws Exception {
		Dao<?, ?> log = DatabaseHelper.getInstance().getLogDbManager();
		SettingsActivity settings = openSettingsForEdit();
		// No debug rows may exist before the switch is on, so the single row counted later can
		// only come from debug mode.
		assertEquals(0, log.queryBuilder().where().eq("details", "LEVEL DEBUG").countOf());

		settings.findViewById(R.id.switchDebugMode).performClick();
		// Opening the LogInActivity that save started is what writes the "Started LogInActivity"
		// debug row.
		open(LogInActivity.class, save(settings));

		assertTrue(storedPreferences().isDebugMode());
		assertEquals(1, log.queryBuilder().where().eq("details", "LEVEL DEBUG").and().eq("message", "Started LogInActivity").countOf());
		assertTrue(((Switch) openSettingsForEdit().findViewById(R.id.switchDebugMode)).isChecked());
	}

	/** Erase asks first, warns while scans are not exported, and keeps only the device preferences. */
	@Test
	public void eraseEmptiesEveryTableButTheDevicePreferences() throws Exception {
		// The customer download fills the customer, user and product tables; the error log and the
		// department below fill the log and department tables.
		downloadBaseData(openCustomer("ANNA", "anna123", 11));
		GaLog.e("test", "an error row");
		DatabaseHelper db = DatabaseHelper.getInstance();
		WebUserDepartment department = new WebUserDepartment();
		department.setWebUser(db.getWebUserDbManager().getWebUserByUsername("ANNA"));
		department.setCustomerId(11);
		db.getWebUserDepartmentDbManager().create(department);
		// Every table that erase must empty; each is first checked to be non-empty so that a count
		// of zero afterwards proves the erase.
		Dao<?, ?>[] erased = { db.getLogDbManager(), db.getCustomerDbManager(), db.getWebUserDbManager(),
				db.getWebUserCustomerDbManager(), db.getWebUserDepartmentDbManager(), db.getUniqueItemDbManager(),
				db.getCustomerProductDbManager(), db.getScanTransactionDbManager(), db.getLastUserPropertiesDbManager(),
				db.getUHFTagFilterDbManager(), db.getLockerDbManager() };
		SettingsActivity settings = openSettingsForEdit();

		settings.findViewById(R.id.btnEmptyDB).performClick();
		assertEquals(settings.getString(R.string.msgEraseDB), dialogText(settings, R.id.txtMessageYesNo));
		// Answering No must close the dialog and leave the data, shown by the one web user still
		// present.
		shownDialog(settings).getDialog().findViewById(R.id.btnN).performClick();
		waitFor(() -> settings.getFragmentManager().findFragmentByTag("") == null);
		assertEquals(1, db.getWebUserDbManager().countOf());

		// An unexported scan makes the confirmation add a second warning paragraph after a blank
		// line.
		ScanTransaction scan = new ScanTransaction();
		scan.setIdCode("10000001");
		scan.setCustomer(db.getCustomerDbManager().queryForId(11L));
		db.getScanTransactionDbManager().create(scan);
		settings.findViewById(R.id.btnEmptyDB).performClick();
		assertEquals(settings.getString(R.string.msgEraseDB) + "\n\n" + settings.getString(R.string.msgEraseDBScansAndCounts),
				dialogText(settings, R.id.txtMessageYesNo));
		for (Dao<?, ?> dao : erased) {
			assertTrue(dao.getDataClass().getSimpleName(), dao.countOf() > 0);
		}
		shownDialog(settings).getDialog().findViewById(R.id.btnY).performClick();

		for (Dao<?, ?> dao : erased) {
			assertEquals(dao.getDataClass().getSimpleName(), 0, dao.countOf());
		}
		// The device preferences are kept, so the port still matches the test server.
		assertEquals(server.getPort(), storedPreferences().getPortNumber());
	}

	@Test
	public void exportCopiesTheDatabaseIntoDownloadAfterThePermission() {
		SettingsActivity settings = openSettingsForEdit();
		settings.findViewById(R.id.btnExportDB).performClick();
		// Export first asks for external storage write permission; nothing is copied until the
		// result arrives.
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// The grant is set on the application and then delivered by calling the result callback
		// with the same request code.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });

		String message = dialogText(settings, R.id.txtMessageYesNo);
		assertTrue(message, message.startsWith(settings.getString(R.string.msgDatabaseSaved)));
		// The message ends with the copy's path on its last line, which is parsed to find the
		// file.
		File copy = new File(message.substring(message.lastIndexOf('\n') + 1));
		assertEquals("Download", copy.getParentFile().getName());
		// An equal byte length with the open database file shows a full copy.
		assertEquals(new File(DatabaseHelper.getInstance().getReadableDatabase().getPath()).length(), copy.length());
	}

	/** A refusal that may be asked again shows nothing; a refusal for good shows the permission dialog, which only OK closes. */
	@Test
	public void storagePermissionRefusedForGoodShowsThePermissionDialog() {
		SettingsActivity settings = openSettingsForEdit();
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		int[] refused = { PackageManager.PERMISSION_DENIED };

		// With the rationale allowed, a refusal may still be asked again, so no dialog is shown.
		shadowOf(settings.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		settings.findViewById(R.id.btnExportDB).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		waitFor(() -> true);
		assertNull(settings.getFragmentManager().findFragmentByTag(""));

		// Without the rationale the refusal is permanent, and the screen shows a dialog naming the
		// storage permission.
		shadowOf(settings.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
		settings.findViewById(R.id.btnExportDB).performClick();
		request = shadowOf(settings).getLastRequestedPermission();
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

		assertEquals(settings.getString(R.string.msgGaPermission, settings.getString(R.string.txtStorage)),
				dialogText(settings, R.id.txtTitle));
		// only OK closes it
		shownDialog(settings).getDialog().onBackPressed();
		// Back must leave the dialog showing.
		assertTrue(shownDialog(settings).getDialog().isShowing());
		shownDialog(settings).getDialog().findViewById(R.id.btnOk).performClick();
		// Only OK removes the fragment.
		waitFor(() -> settings.getFragmentManager().findFragmentByTag("") == null);
	}
}
