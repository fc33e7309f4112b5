package abs.ga.activity.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of the settings tabs: connection, device, admin tasks. getItem returns the
 * fragment the pager shows at that position, so SettingsActivity can read the tabs' values.
 */
public class SettingsActivityTabsAdapter extends FragmentPagerAdapter {

	private final Fragment[] tabs = new Fragment[] {
			new ActivityScreenConnectionFragment(),
			new ActivityScreenDeviceFragment(),
			new ActivityScreenAdminTasksFragment() };

	public SettingsActivityTabsAdapter(FragmentManager fragmentManager) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return tabs[position];
	}

	/**
	 * After the activity is recreated the pager shows the fragments the FragmentManager restored,
	 * not the ones made here, so those replace them.
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		tabs[position] = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
}
