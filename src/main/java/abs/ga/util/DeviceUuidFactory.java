package abs.ga.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives this device a UUID that stays the same on every call. The first call derives it from
 * ANDROID_ID (a random one when that is missing) and keeps it in SharedPreferences; later calls
 * read it back from there.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_uuid";

	private final Context context;

	public DeviceUuidFactory(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String stored = prefs.getString(PREFS_DEVICE_ID, null);
		if (stored != null) {
			return UUID.fromString(stored);
		}

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uuid = (androidId != null && !androidId.isEmpty())
				? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
				: UUID.randomUUID();
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
		return uuid;
	}
}
