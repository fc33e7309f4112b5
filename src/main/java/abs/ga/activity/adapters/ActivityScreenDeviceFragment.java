/*
 * Shows and edits the device settings for the settings screen. onCreateView first binds the
 * controls and gives the reader type and paired device spinners their items. It then enables or
 * disables every control according to the access mode that SettingsActivity reports. Last, it
 * loads the stored DevicePreferences into the controls. The order matters: a spinner must have its
 * adapter before mapObjectToView can select an entry, and setAccessMode needs the bound controls.
 * setValuesForActivity is the way back out: it copies the current control values into the hosting
 * SettingsActivity.
 */
package abs.ga.activity.adapters;

import abs.ga.GaLog;
import abs.ga.R;
import abs.ga.activity.SettingsActivity;
import abs.ga.dao.BlueToothDevice;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.InputFilterMinMax;
import abs.ga.util.UHFTagReaderType;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Device tab of the settings screen: reader type, the paired Bluetooth reader, antenna power,
 * sound notification and multi-read mode.
 */
public class ActivityScreenDeviceFragment extends Fragment {

	/**
	 * Log tag for the debug entry that setValuesForActivity writes when the antenna power is not a
	 * number.
	 */
	private static final String TAG = ActivityScreenDeviceFragment.class.getName();

	private View rootView = null;

	// Controls
	private Spinner spinnerReaderType;
	private Spinner spinnerBlueToothDevice;
	private EditText editAntennaPower;
	private Switch switchSoundNotification;
	private Switch switchMultiReadMode;

	/**
	 * Backing list of the device spinner, so spinner position i is pairedDevices.get(i);
	 * mapObjectToView relies on this when it matches the stored address.
	 */
	private List<BlueToothDevice> pairedDevices = new ArrayList<BlueToothDevice>();

	//Settings
	private int accessMode = ACCESS_MODE_VIEW;
	/**
	 * Only these two values change the controls; setAccessMode leaves the enabled state from the
	 * layout for any other value.
	 */
	private final static int ACCESS_MODE_VIEW = 1;
	private final static int ACCESS_MODE_EDIT = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_2, container, false);

		initializeDeviceTab();

		// This cast requires the host to be SettingsActivity. It runs after initializeDeviceTab
		// because setAccessMode needs the controls to be bound.
		accessMode = ((SettingsActivity) getActivity()).getAccessMode();
		setAccessMode();

		// This runs after the adapters are set, so the stored selections have items to point at.
		mapObjectToView();

		return rootView;
	}

	private void initializeDeviceTab() {
		spinnerReaderType = rootView.findViewById(R.id.spinnerReaderType);
		spinnerBlueToothDevice = rootView.findViewById(R.id.spinnerBlueToothDevice);
		editAntennaPower = rootView.findViewById(R.id.editAntennaPower);
		switchSoundNotification = rootView.findViewById(R.id.switchSoundNotification);
		switchMultiReadMode = rootView.findViewById(R.id.switchMultiReadMode);

		// Limits the antenna power to the 0 to 30 range and to at most 2 characters.
		editAntennaPower.setFilters(new InputFilter[]{ new InputFilterMinMax(getActivity(), String.valueOf(0), String.valueOf(30)), new InputFilter.LengthFilter(2)});

		// Spinner positions match the enum ordinals because values() returns the constants in
		// declaration order; mapObjectToView selects by ordinal() for this reason.
		ArrayAdapter<UHFTagReaderType> readerTypes = new ArrayAdapter<UHFTagReaderType>(getActivity(),
				android.R.layout.simple_spinner_item, UHFTagReaderType.values());
		readerTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerReaderType.setAdapter(readerTypes);

		// The devices paired with this phone. Without Bluetooth, or while it is off, the list
		// stays empty and no device is passed to the activity.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter == null ? null : bluetoothAdapter.getBondedDevices();
		if (bondedDevices != null) {
			for (BluetoothDevice device : bondedDevices) {
				// Only the name and address are kept. The spinner shows the name, and the address
				// is matched against the stored preference.
				pairedDevices.add(new BlueToothDevice(device.getName(), device.getAddress()));
			}
		}
		ArrayAdapter<BlueToothDevice> devices = new ArrayAdapter<BlueToothDevice>(getActivity(),
				android.R.layout.simple_spinner_item, pairedDevices);
		devices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBlueToothDevice.setAdapter(devices);
	}

	/**
	 * View mode disables all five controls and edit mode enables all five.
	 */
	private void setAccessMode()
	{
		if(accessMode == ACCESS_MODE_VIEW)
		{
			spinnerReaderType.setEnabled(false);
			spinnerBlueToothDevice.setEnabled(false);
			editAntennaPower.setEnabled(false);
			switchSoundNotification.setEnabled(false);
			switchMultiReadMode.setEnabled(false);
		}
		else if(accessMode == ACCESS_MODE_EDIT)
		{
			spinnerReaderType.setEnabled(true);
			spinnerBlueToothDevice.setEnabled(true);
			editAntennaPower.setEnabled(true);
			switchSoundNotification.setEnabled(true);
			switchMultiReadMode.setEnabled(true);
		}
	}

	private void mapObjectToView() {

		// Reads the stored preferences record, which is null when none has been saved.
		DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();

		// With no stored preferences the controls keep their layout defaults.
		if (devicePreferences != null) {
			// codeToObject turns the stored code into its enum constant, and that constant's
			// ordinal is its spinner position.
			spinnerReaderType.setSelection(UHFTagReaderType.codeToObject(devicePreferences.getUhfTagReaderType()).ordinal());
			// Linear match on the address. With no match the spinner keeps its first entry.
			// Because the loop never breaks, the last matching entry wins if two devices share an
			// address.
			for (int i = 0; i < pairedDevices.size(); i++) {
				if (pairedDevices.get(i).getAddress().equals(devicePreferences.getBlueToothDeviceAddress())) {
					spinnerBlueToothDevice.setSelection(i);
				}
			}
			editAntennaPower.setText(Integer.toString(devicePreferences.getAntennaPower()));
			switchSoundNotification.setChecked(devicePreferences.isSoundNotification());
			switchMultiReadMode.setChecked(devicePreferences.isMultiReadMode());
		}
	}

	/**
	 * Copies the tab's values to the activity. No saving is done here. A blank antenna power
	 * leaves the activity's value unchanged.
	 */
	public void setValuesForActivity() {
		// The cast throws if the host is not a SettingsActivity.
		SettingsActivity activity = (SettingsActivity) getActivity();

		activity.setUhfTagReaderType((UHFTagReaderType) spinnerReaderType.getSelectedItem());
		// This is null when no device is paired, because the spinner then has nothing selected.
		activity.setBlueToothDevice((BlueToothDevice) spinnerBlueToothDevice.getSelectedItem());
		try {
			// For example, "25" gives 25, while "" or other non-numeric text makes parseInt throw
			// NumberFormatException, which is logged at debug level.
			activity.setAntennaPower(Integer.parseInt(editAntennaPower.getText().toString()));
		} catch (NumberFormatException nfe) {
			GaLog.d(TAG, nfe.getMessage(), nfe);
		}
		activity.setSoundNotification(switchSoundNotification.isChecked());
		activity.setMultiReadMode(switchMultiReadMode.isChecked());
	}
}
