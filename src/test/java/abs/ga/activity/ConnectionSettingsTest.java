/*
 * Drives the Settings connection tab from a device with no stored preferences. The setup deletes
 * the preferences the base class saved and opens Settings from the login menu, and the tests fill
 * the fields through small helpers. save and testConnection return the toast that each menu action
 * shows.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection tab of Settings on a device with nothing stored: Save with its checks, Test
 * connection with its messages, and a login through the saved server.
 */
public class ConnectionSettingsTest extends WebServiceTestBase {

	private SettingsActivity settings;

	/** Opens Settings from the login menu with no settings stored. */
	@Before
	public void openSettingsOfAnEmptyDevice() {
		// The base class stored preferences pointing at the server; removing them from both the
		// database and the app makes the screen start empty.
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().deleteAllRecords();
		GarmentAssistantApp.setDevicePreferences(null);
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.action_settings);
		// The menu click only records the intent, so Settings is built from that intent.
		settings = open(SettingsActivity.class, shadowOf(login).getNextStartedActivity());
	}

	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	private void switchOn(int id, boolean on) {
		((Switch) settings.findViewById(id)).setChecked(on);
	}

	/**
	 * Returns a string resource, used as the expected toast text, and not the text of a field.
	 */
	private String text(int id) {
		return settings.getString(id);
	}

	private String save() {
		shadowOf(settings).clickMenuItem(R.id.action_saveSettings);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps Test connection and waits for its message. */
	private String testConnection() {
		// Counting the toasts first lets the wait notice a new toast even when its text matches
		// the previous one.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(settings).clickMenuItem(R.id.action_testConnection);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static DevicePreferences stored() {
		return DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
	}

	@Test
	public void savedConnectionIsTheServerOfTheLogin() {
		EditText host = settings.findViewById(R.id.editHostIP);
		assertEquals("", host.getText().toString());
		assertTrue(host.isEnabled());
		type(R.id.editHostIP, "127.0.0.1");
		type(R.id.editPort, String.valueOf(server.getPort()));
		switchOn(R.id.switchCustomWebPath, true);
		type(R.id.editCustomPath, "absws4mobileapps");

		assertEquals(text(R.string.msgAllConfigSaved), save());
		// After a successful save, Settings starts the login screen and finishes.
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		DevicePreferences saved = stored();
		assertEquals("127.0.0.1", saved.getHostIP());
		assertEquals(server.getPort(), saved.getPortNumber());
		assertTrue(saved.isCustomWebPath());
		assertEquals("absws4mobileapps", saved.getCustomPath());
		assertFalse(saved.isSecureConnection());

		// A login through the screen that Save started reaches the customers list, so the login
		// uses the saved host, port and path.
		LogInActivity login = open(LogInActivity.class, back);
		((EditText) login.findViewById(R.id.editUserName)).setText("BERT");
		((EditText) login.findViewById(R.id.editPassword)).setText("bert456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(CustomersActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void saveNeedsHostPortAndTheCustomPathWhenSwitchedOn() {
		// The checks run host, then port, then the custom path when its switch is on, and each
		// refused save stops at the first missing value; a host of one space counts as empty.
		assertEquals(text(R.string.msgEmptyHostIP), save());
		type(R.id.editHostIP, " ");
		assertEquals(text(R.string.msgEmptyHostIP), save());
		type(R.id.editHostIP, "127.0.0.1");
		assertEquals(text(R.string.msgEmptyPort), save());
		type(R.id.editPort, "8080");
		switchOn(R.id.switchCustomWebPath, true);
		assertEquals(text(R.string.msgEmptyCustomPath), save());
		// None of the refused saves stored anything or left Settings.
		assertNull(stored());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// with the switch off the path is not needed, and the typed one is dropped (default path)
		type(R.id.editCustomPath, "mypath");
		// With the switch off the save succeeds while the path field is still filled, and the
		// typed path is not kept.
		switchOn(R.id.switchCustomWebPath, false);
		switchOn(R.id.switchSecureConnection, true);
		assertEquals(text(R.string.msgAllConfigSaved), save());
		assertFalse(stored().isCustomWebPath());
		assertEquals("", stored().getCustomPath());
		assertTrue(stored().isSecureConnection());
	}

	@Test
	public void testConnectionTellsOkNotOkAndNoConnection() {
		type(R.id.editHostIP, "127.0.0.1");
		type(R.id.editPort, String.valueOf(server.getPort()));
		// Test connection uses the fields as typed, and it stores nothing, as the last assertion
		// checks.
		assertEquals(text(R.string.CODE_TEST_CONNECTION_OK), testConnection());

		server.setErrorCode("testConnection", "NOK");
		assertEquals(text(R.string.CODE_TEST_CONNECTION_NOT_OK), testConnection());

		switchOn(R.id.switchCustomWebPath, true);
		type(R.id.editCustomPath, "otherpath");
		// With a path the server does not serve, the message starts with the service-unavailable
		// text and the HTTP error label.
		assertTrue(testConnection().startsWith(text(R.string.CODE_SERVICE_UNAVAILABLE) + " " + text(R.string.httpError)));

		server.stop();
		// With the server stopped there is no connection at all, which gives the connectivity
		// message.
		assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), testConnection());
		assertNull(stored());
	}
}
