/*
 * Robolectric tests of opening SettingsActivity from the login screen's menu. tapSettings taps the
 * menu item and waits for either outcome: the password dialog fragment shown, or the login
 * finishing at once. answerPasswordDialog picks edit or view mode, types an optional password and
 * taps OK. Edit mode needs the settings password of the last logged-in web user, except on a
 * device with no preferences, where settings open in edit mode at once. View mode needs no
 * password and leaves the login open.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.WebUser;
import abs.ga.db.DatabaseHelper;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening Settings from the login menu: edit mode at once on a fresh device, otherwise through
 * the settings password dialog; what view mode allows.
 */
public class SettingsAccessTest extends WebServiceTestBase {

	/** Opens a login screen and taps its Settings menu item. */
	private static LogInActivity tapSettings() {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.action_settings);
		// Both outcomes end the wait, because a fresh device finishes the login without showing
		// any dialog.
		waitFor(() -> login.getFragmentManager().findFragmentByTag("") != null || login.isFinishing());
		return login;
	}

	/** Chooses a mode in the shown password dialog, types the password and taps OK. */
	private static void answerPasswordDialog(LogInActivity login, boolean editMode, String password) {
		DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("");
		dialog.getDialog().findViewById(editMode ? R.id.radioEditMode : R.id.radioViewMode).performClick();
		// A null password leaves the field as it is, as view mode needs no input.
		if (password != null) {
			((EditText) dialog.getDialog().findViewById(R.id.passwordSettings)).setText(password);
		}
		dialog.getDialog().findViewById(R.id.btnQYes).performClick();
	}

	private static void assertFieldsEnabled(SettingsActivity settings, boolean enabled) {
		for (int id : new int[] { R.id.editHostIP, R.id.editPort, R.id.switchSecureConnection, R.id.spinnerReaderType,
				R.id.spinnerBlueToothDevice, R.id.editAntennaPower, R.id.switchSoundNotification, R.id.switchMultiReadMode,
				R.id.switchDebugMode, R.id.btnEmptyDB, R.id.btnExportDB }) {
			// The resource name is the failure message, so a failing check names the control.
			assertEquals(settings.getResources().getResourceEntryName(id), enabled, settings.findViewById(id).isEnabled());
		}
	}

	@Test
	public void freshDeviceOpensSettingsInEditMode() {
		// Both the stored preferences and the cached copy in GarmentAssistantApp are cleared, so
		// the app sees a fresh device.
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().deleteAllRecords();
		GarmentAssistantApp.setDevicePreferences(null);

		LogInActivity login = tapSettings();

		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(SettingsActivity.ACCESS_MODE_EDIT, started.getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void editModeNeedsTheSettingsPasswordOfTheLogin() {
		waitForStarted(tapLogin("ANNA", "anna123"));
		LogInActivity login = tapSettings();

		answerPasswordDialog(login, true, "999");
		// A wrong password shows a toast and leaves the login screen open, so the dialog can be
		// answered again.
		assertEquals(login.getString(R.string.msgInvalidPassword), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// 1234 is the settings password the login stored for ANNA.
		answerPasswordDialog(login, true, "1234");
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.ACCESS_MODE_EDIT, started.getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0));
		assertTrue(login.isFinishing());

		SettingsActivity settings = open(SettingsActivity.class, started);
		Menu menu = shadowOf(settings).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_saveSettings).isVisible());
		// Edit mode shows Save and enables every control checked.
		assertFieldsEnabled(settings, true);
	}

	@Test
	public void viewModeNeedsNoPasswordAndShowsTheSettingsReadOnly() {
		waitForStarted(tapLogin("ANNA", "anna123"));
		LogInActivity login = tapSettings();

		answerPasswordDialog(login, false, null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.ACCESS_MODE_VIEW, started.getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0));
		// Unlike edit mode, view mode keeps the login screen running.
		assertFalse(login.isFinishing());

		SettingsActivity settings = open(SettingsActivity.class, started);
		Menu menu = shadowOf(settings).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_saveSettings).isVisible());
		assertFalse(menu.findItem(R.id.action_cancelSettings).isVisible());
		assertTrue(menu.findItem(R.id.action_testConnection).isVisible());
		// The host comes from the device preferences, the address the server runs on.
		assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.editHostIP)).getText().toString());
		assertFieldsEnabled(settings, false);
	}

	/** The stored password is compared with the trimmed input; no user means "123"; an empty one never opens. */
	@Test
	public void settingsPasswordRule() throws Exception {
		// With no user logged in yet, 123 opens edit mode.
		LogInActivity login = tapSettings();
		answerPasswordDialog(login, true, "123");
		assertEquals(SettingsActivity.ACCESS_MODE_EDIT,
				shadowOf(login).getNextStartedActivity().getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0));

		waitForStarted(tapLogin("ANNA", "anna123"));
		login = tapSettings();
		// Once ANNA has logged in, 123 is refused; " 1234 " is accepted after trimming.
		answerPasswordDialog(login, true, "123");
		assertNull(shadowOf(login).getNextStartedActivity());
		answerPasswordDialog(login, true, " 1234 ");
		assertEquals(SettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		WebUser user = DatabaseHelper.getInstance().getWebUserDbManager().getWebUserByUsername("ANNA");
		// An empty stored password with an empty input still opens nothing.
		user.setPdaSettingsPassword("");
		DatabaseHelper.getInstance().getWebUserDbManager().update(user);
		login = tapSettings();
		answerPasswordDialog(login, true, "");
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
