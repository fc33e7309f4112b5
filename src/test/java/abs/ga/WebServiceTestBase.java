package abs.ga;

import abs.ga.activity.ChooseSyncActionActivity;
import abs.ga.activity.CustomersActivity;
import abs.ga.activity.LogInActivity;
import abs.ga.dao.Customer;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;
import abs.ga.reading.UIContainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.j256.ormlite.dao.BaseDaoImpl;

import laundryws.LaundryWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in laundry web service on a free loopback port, points the app's settings at
 * it, and puts the app's process-wide state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebServiceTestBase {

	protected LaundryWebService server;

	@Before
	public void startServer() throws Exception {
		server = LaundryWebService.start("127.0.0.1", 0, null);
		DevicePreferences preferences = new DevicePreferences();
		preferences.setHostIP("127.0.0.1");
		preferences.setPortNumber(server.getPort());
		preferences.setCustomWebPath(true);
		preferences.setCustomPath("absws4mobileapps");
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().create(preferences);
		GarmentAssistantApp.setDevicePreferences(preferences);
	}

	@After
	public void resetApp() {
		server.stop();
		DatabaseHelper.getInstance().releaseHelper();
		BaseDaoImpl.clearAllInternalObjectCaches();
		GarmentAssistantApp.setDevicePreferences(null);
		UIContainer.getInstance().clearContainer();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in time");
	}

	/** Types the credentials on the login screen and taps Login; returns the login activity. */
	protected static LogInActivity tapLogin(String username, String password) {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editUserName)).setText(username);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(started[0]);
		return started[0];
	}

	/** Creates, starts and resumes the activity of the intent. */
	protected static <A extends Activity> A open(Class<A> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Logs in online, taps the customer with this id in the customers list and opens its screen. */
	protected static ChooseSyncActionActivity openCustomer(String username, String password, long customerId) {
		return tapCustomer(open(CustomersActivity.class, waitForStarted(tapLogin(username, password))), customerId);
	}

	/** Taps the customer with this id in the customers list and opens its screen. */
	protected static ChooseSyncActionActivity tapCustomer(CustomersActivity customers, long customerId) {
		ListView list = customers.findViewById(R.id.listCustomers);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Customer) list.getAdapter().getItem(i)).getCustomerId() == customerId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return open(ChooseSyncActionActivity.class, waitForStarted(customers));
			}
		}
		throw new AssertionError("customer " + customerId + " not listed");
	}

	/** Taps Download on the customer screen and waits until the download date is shown. */
	protected static void downloadBaseData(ChooseSyncActionActivity customerScreen) {
		TextView downloadDate = customerScreen.findViewById(R.id.lsdDate);
		String before = downloadDate.getText().toString();
		customerScreen.findViewById(R.id.base_data_download_button).performClick();
		waitFor(() -> !downloadDate.getText().toString().equals(before));
	}
}
