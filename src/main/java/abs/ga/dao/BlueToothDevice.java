package abs.ga.dao;

/**
 * A paired Bluetooth reader as offered on the settings device tab. Its name is what a list or
 * spinner shows; its address is what DevicePreferences stores.
 */
public class BlueToothDevice {

	private final String name;
	private final String address;

	public BlueToothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return name;
	}
}
