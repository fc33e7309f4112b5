/*
 * Each test starts on the customers screen opened after an online login and reads the rows through
 * the list's adapter. Search, refresh and tap finish after the call returns, so the tests poll the
 * shown names, the toast count or the started intent.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.WebServiceTestBase;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import laundryws.LaundryWebService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customers screen after ANNA's online login: the sorted list, the search, Refresh from the
 * server, a tap on a customer and Logout.
 */
public class CustomersTest extends WebServiceTestBase {

	private CustomersActivity customers;
	private ListView list;

	/** Logs ANNA in and opens her customers. */
	@Before
	public void openCustomersOfAnna() {
		customers = open(CustomersActivity.class, waitForStarted(tapLogin("ANNA", "anna123")));
		list = customers.findViewById(R.id.listCustomers);
	}

	/** The names the rows show, top down. */
	private List<String> shownNames() {
		List<String> names = new ArrayList<>();
		// Each row is built from the adapter instead of read from the list's children, so every
		// row counts whether or not it is laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rowCustomerName)).getText().toString());
		}
		return names;
	}

	@Test
	public void customersAreSortedByNameAndSearched() {
		// The three customers appear sorted by name.
		assertEquals(List.of("City Fire Station", "Harbour Hotel", "St. Mary Hospital"), shownNames());

		MenuItem search = shadowOf(customers).getOptionsMenu().findItem(R.id.action_search);
		search.expandActionView();
		EditText field = search.getActionView().findViewById(R.id.actvSearch);
		// the user taps into the field (Robolectric keeps the activity's focus apart)
		field.requestFocus();
		shadowOf(customers).setCurrentFocus(field);
		// "HO" keeps the two names containing "Ho" and drops the third, so the filter ignores
		// case; the list changes later, hence the wait.
		field.setText("HO");
		waitFor(() -> shownNames().equals(List.of("Harbour Hotel", "St. Mary Hospital")));

		search.collapseActionView();
		// Collapsing the search view brings all three customers back.
		waitFor(() -> shownNames().size() == 3);
	}

	@Test
	public void refreshShowsAndStoresTheServersCustomers() throws Exception {
		// the server now calls customer 12 otherwise
		Path data = Files.createTempFile("laundry", ".xml");
		// The server restarts on a copy of its default data with customer 12 renamed, and the new
		// port goes into the app's preferences object and the database.
		Files.writeString(data, Files.readString(LaundryWebService.DEFAULT_DATA).replace("Harbour Hotel", "Amber Hotel"));
		server.stop();
		server = LaundryWebService.start("127.0.0.1", 0, data);
		Files.delete(data);
		DevicePreferences preferences = GarmentAssistantApp.getDevicePreferences();
		preferences.setPortNumber(server.getPort());
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().update(preferences);

		shadowOf(customers).clickMenuItem(R.id.action_refresh);
		// After Refresh the renamed customer is sorted to the top and its new name is stored.
		waitFor(() -> shownNames().equals(List.of("Amber Hotel", "City Fire Station", "St. Mary Hospital")));
		assertEquals("Amber Hotel", DatabaseHelper.getInstance().getCustomerDbManager().queryForId(12L).getCustomerName());

		// the server refuses the refresh: the list stays and the refusal is shown
		server.setErrorCode("refreshCustomersDataGA", "WU002");
		int refusals = ShadowToast.shownToastCount();
		shadowOf(customers).clickMenuItem(R.id.action_refresh);
		waitFor(() -> ShadowToast.shownToastCount() > refusals);
		// The WU002 code reaches the user as the unexpected-error message.
		assertEquals(customers.getString(R.string.CODE_UNEXPECTED), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Amber Hotel", "City Fire Station", "St. Mary Hospital"), shownNames());

		// With the server stopped, Refresh reports a connectivity problem instead.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(customers).clickMenuItem(R.id.action_refresh);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(customers.getString(R.string.CODE_DEVICE_CONNECTIVITY), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensTheCustomersScreen() {
		// Position 1 is the second name in sorted order; the customer screen is then built from
		// the intent the tap started.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		ChooseSyncActionActivity customerScreen = open(ChooseSyncActionActivity.class, waitForStarted(customers));
		assertEquals("Harbour Hotel", ((TextView) customerScreen.findViewById(R.id.customerName)).getText().toString());
		// The app remembers the tapped customer, here the one with web user id 101.
		assertEquals(101, GarmentAssistantApp.getLastCustomer().getWebUserID());
	}

	@Test
	public void logoutGoesBackToLogin() {
		shadowOf(customers).clickMenuItem(R.id.action_logout);

		Intent login = shadowOf(customers).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
		// Logout returns to the login screen with FLAG_ACTIVITY_CLEAR_TOP set and finishes the
		// customers screen.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(customers.isFinishing());
	}
}
