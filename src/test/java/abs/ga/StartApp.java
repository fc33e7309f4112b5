/*
 * Launches the app the way the device's launcher would and prints the visible screen as text, with
 * no assertions. start resolves the launcher activity from the package manager's launch intent,
 * builds it through create, start and resume, and then print walks the window's view tree down
 * from the decor view.
 */
package abs.ga;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: does the host's part. It launches the manifest's launcher activity with the
 * real GarmentAssistantApp under Robolectric and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the next line then fails with a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + launcher.getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ") shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with every child under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextView subclasses, so they print too, with their hint in
		// brackets when one is set.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + textView.getText()
					+ (textView.getHint() != null ? " [" + textView.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
