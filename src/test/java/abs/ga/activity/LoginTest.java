/*
 * Robolectric tests of LogInActivity against the LaundryWebService server that WebServiceTestBase
 * starts and the device preferences point to. Success checks read back what a login stored: the
 * web user, its customer links, customers, products, tag filters, and the last-user properties
 * rememberme, shouldloginonline and lastusername that decide whether the next login goes online.
 * refusedLogin waits for one more toast than before the tap, because the answer comes
 * asynchronously, then checks that no screen started. restartServerWith rewrites a piece of the
 * server's default data and restarts it on a new port, storing that port so later logins reach it.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.WebUser;
import abs.ga.dao.WebUserCustomer;
import abs.ga.db.DatabaseHelper;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import laundryws.LaundryWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in: online against the stand-in server, offline after "remember me", and the messages
 * of a refused login.
 */
public class LoginTest extends WebServiceTestBase {

	private static DatabaseHelper db() {
		return DatabaseHelper.getInstance();
	}

	private static String lastUser(String property) {
		return db().getLastUserPropertiesDbManager().getPropertyValue(property);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static LogInActivity openLogin() {
		return Robolectric.buildActivity(LogInActivity.class).setup().get();
	}

	/** Taps Login, waits for the toast it answers with and checks that no screen was opened. */
	private static String refusedLogin(String username, String password) {
		// Counting toasts first lets the wait tell the new toast from one left by an earlier step.
		int toasts = ShadowToast.shownToastCount();
		LogInActivity login = tapLogin(username, password);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertNull(shadowOf(login).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void onlineLoginStoresTheUserAndOpensItsCustomers() throws Exception {
		// The name is typed in lower case; the checks below show it is sent and stored as ANNA.
		LogInActivity login = tapLogin("anna", "anna123");
		Intent started = waitForStarted(login);

		assertEquals(CustomersActivity.class.getName(), started.getComponent().getClassName());
		// A successful login finishes the login screen as it opens the customer list.
		assertTrue(login.isFinishing());
		WebUser sent = (WebUser) started.getSerializableExtra("webUser");
		assertEquals("ANNA", sent.getUsername());
		// the departments travel with the user only (the app stores none)
		assertEquals(3, sent.getDepartments().size());
		assertEquals("ANNA", GarmentAssistantApp.getLastLoggedInWebUser().getUsername());

		WebUser stored = db().getWebUserDbManager().getWebUserByUsername("ANNA");
		assertEquals(101, stored.getWebUserId());
		assertEquals("1234", stored.getPdaSettingsPassword());
		// Customer links are looked up by the webuser_id column with the stored user, giving the
		// customer ids 11, 12 and 13.
		Set<Long> customerIds = db().getWebUserCustomerDbManager().queryForEq("webuser_id", stored).stream()
				.map(WebUserCustomer::getCustomerId).collect(Collectors.toSet());
		assertEquals(Set.of(11L, 12L, 13L), customerIds);
		assertEquals("Harbour Hotel", db().getCustomerDbManager().queryForId(12L).getCustomerName());
		// The product for unknown codes of customer 12 has the negative id -12, the same form as
		// -11 for customer 11 in the scan tests.
		assertEquals("???", db().getCustomerProductDbManager().queryForId(-12L).getProductCode());
		assertEquals(2, db().getUHFTagFilterDbManager().countOf());
		// the first login shows no "remember me" (no user allowed it yet): online again next time
		assertEquals("N", lastUser("rememberme"));
		assertEquals("Y", lastUser("shouldloginonline"));
		assertNull(lastUser("lastusername"));

		// valid ID code lengths written with a space after the comma
		restartServerWith("IL=\"8,12\" SP=\"1234\" TP=\"false\"", "IL=\"8, 10\" SP=\"1234\" TP=\"false\"");
		waitForStarted(tapLogin("ANNA", "anna123"));
		assertTrue(GarmentAssistantApp.isValidIDCodeLength(10));
	}

	@Test
	public void offlineLoginAfterRememberMeOnlyForThatUser() {
		// An online login first, so that a stored user exists and the login screen offers
		// "remember me".
		waitForStarted(tapLogin("ANNA", "anna123"));

		// a stored user now allows "remember me": the box shows, unchecked as the last login stored "N"
		LogInActivity login = openLogin();
		CheckBox rememberMe = login.findViewById(R.id.saveLoginCheckBox);
		assertTrue(rememberMe.isShown());
		assertFalse(rememberMe.isChecked());
		rememberMe.setChecked(true);
		((EditText) login.findViewById(R.id.editUserName)).setText("ANNA");
		((EditText) login.findViewById(R.id.editPassword)).setText("anna123");
		login.findViewById(R.id.btnLogin).performClick();
		waitForStarted(login);
		// After a checked login, rememberme Y and shouldloginonline N let the next login go
		// offline.
		assertEquals("Y", lastUser("rememberme"));
		assertEquals("N", lastUser("shouldloginonline"));

		// With the server stopped, the login below can only succeed from stored data.
		server.stop();
		login = openLogin();
		assertEquals("ANNA", ((EditText) login.findViewById(R.id.editUserName)).getText().toString());
		assertEquals("anna123", ((EditText) login.findViewById(R.id.editPassword)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.saveLoginCheckBox)).isChecked());
		login.findViewById(R.id.btnLogin).performClick();
		// Offline login starts the customer list at once, so no waiting is needed. It sends the
		// three stored customers with the user.
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(CustomersActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, ((WebUser) started.getSerializableExtra("webUser")).getCustomers().size());

		// another user, or a wrong password, is not let in offline: it asks the (stopped) server
		assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), refusedLogin("BERT", "bert456"));
		assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), refusedLogin("ANNA", "wrong"));
	}

	@Test
	public void refusedLoginsShowTheirMessageAndStoreNothing() {
		// A wrong password and an unknown user get the same message.
		assertEquals(text(R.string.CODE_LOGIN_INVALID_WEB_USER), refusedLogin("ANNA", "wrong"));
		assertEquals(text(R.string.CODE_LOGIN_INVALID_WEB_USER), refusedLogin("CARL", "carl"));

		// The error code WU004 on the login call becomes the no-customers message, though the name
		// and password are right.
		server.setErrorCode("loginWebUserAndRetrieveDataGA", "WU004");
		assertEquals(text(R.string.CODE_USER_NO_CUSTOMERS), refusedLogin("ANNA", "anna123"));

		server.setErrorCode("testConnection", "NOT OK");
		// A failed connection test yields the connectivity message.
		assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), refusedLogin("ANNA", "anna123"));

		// None of the refusals stored a web user or a rememberme value.
		assertEquals(0, db().getWebUserDbManager().countOf());
		assertNull(lastUser("rememberme"));
	}

	/** Restarts the stand-in server with its data changed from one text to another. */
	private void restartServerWith(String from, String to) throws Exception {
		Path data = Files.createTempFile("laundry", ".xml");
		// Only the first match of from is needed; replace changes every occurrence in the default
		// data.
		Files.writeString(data, Files.readString(LaundryWebService.DEFAULT_DATA).replace(from, to));
		server.stop();
		// Port 0 lets the system choose a free port, which is then stored in the device
		// preferences both in memory and in the database.
		server = LaundryWebService.start("127.0.0.1", 0, data);
		// The file is deleted right after the start, so this relies on the server having read it
		// while starting.
		Files.delete(data);
		DevicePreferences preferences = GarmentAssistantApp.getDevicePreferences();
		preferences.setPortNumber(server.getPort());
		db().getDevicePreferencesDbManager().update(preferences);
	}

	@Test
	public void serverOfAnOldVersionIsRefused() throws Exception {
		// 9.01.05 is older than the app's 9.02.01 and "beta" is not a version number; both are
		// refused and store no user.
		for (String version : new String[] { "9.01.05", "beta" }) {
			restartServerWith("<laundry version=\"9.02.01\">", "<laundry version=\"" + version + "\">");
			assertEquals(text(R.string.CODE_INCORRECT_SERVER_VERSION), refusedLogin("ANNA", "anna123"));
			assertEquals(0, db().getWebUserDbManager().countOf());
		}

		// a newer version with fewer digits is let in
		restartServerWith("<laundry version=\"9.02.01\">", "<laundry version=\"10.1\">");
		// The login succeeding shows 10.1 counts as newer than 9.02.01 although it has fewer
		// parts.
		waitForStarted(tapLogin("ANNA", "anna123"));
	}
}
