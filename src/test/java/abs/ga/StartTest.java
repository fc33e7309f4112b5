/*
 * Opens the login screen with no web service running and checks that it shows the app version and
 * refuses a login with an empty user name without starting another screen.
 */
package abs.ga;

import abs.ga.activity.LogInActivity;
import abs.ga.db.DatabaseHelper;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// Releases the database helper singleton so that the next test does not reuse this test's
		// database state.
		DatabaseHelper.getInstance().releaseHelper();
	}

	@Test
	public void launcherOpensLoginAndRefusesAnEmptyUser() {
		LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

		TextView version = activity.findViewById(R.id.txtAppVersion);
		assertTrue(version.getText().toString().contains("1.0"));

		activity.findViewById(R.id.btnLogin).performClick();

		// The toast is read right after the click, so the empty-user check runs synchronously on
		// the click.
		assertEquals(activity.getString(R.string.CODE_LOGIN_EMPTY_USER), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
