/*
 * Writes each message to Android's logcat and also saves it in the database as a LogDb row through
 * DatabaseHelper's log manager. Each row holds the tag, the message, a details string that starts
 * with the level, and a timestamp from Utils.getTsLong. Debug calls are dropped when no device
 * preferences are stored or debug mode is off. Error calls are recorded every time.
 */
package abs.ga;

import abs.ga.dao.LogDb;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.util.Log;

public class GaLog {

	public static void d(String tag, String message, Throwable throwable) {
		// GarmentAssistantApp.getDevicePreferences reads from the database on each call, so one
		// debug entry makes two preference queries before anything is logged.
		if (GarmentAssistantApp.getDevicePreferences() == null) {
			return;
		}

		boolean isDebug = GarmentAssistantApp.getDevicePreferences().isDebugMode();
		if (!isDebug) {
			return;
		}
		Log.d(tag, message, throwable);
		LogDb log = new LogDb();
		log.setTag(tag);
		log.setMessage(message);
		// throwable must not be null, because its message and cause are both read here. For
		// example, a throwable with message "timeout" and no cause gives "LEVEL DEBUG: timeout ---
		// null".
		log.setDetails("LEVEL DEBUG: " + throwable.getMessage() + " --- " + throwable.getCause());
		log.setTimestamp(Utils.getTsLong());
		DatabaseHelper.getInstance().getLogDbManager().create(log);
	}

	public static void d(String tag, String message) {
		if (GarmentAssistantApp.getDevicePreferences() == null) {
			return;
		}

		boolean isDebug = GarmentAssistantApp.getDevicePreferences().isDebugMode();
		if (!isDebug) {
			return;
		}
		Log.d(tag, message);
		LogDb log = new LogDb();
		log.setTag(tag);
		log.setMessage(message);
		log.setDetails("LEVEL DEBUG");
		log.setTimestamp(Utils.getTsLong());
		DatabaseHelper.getInstance().getLogDbManager().create(log);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);

		LogDb log = new LogDb();
		log.setTag(tag);
		log.setMessage(message);
		// The same details format as the debug variant, with an ERROR prefix; throwable must also
		// be non-null here.
		log.setDetails("LEVEL ERROR: " + throwable.getMessage() + " --- " + throwable.getCause());
		log.setTimestamp(Utils.getTsLong());
		DatabaseHelper.getInstance().getLogDbManager().create(log);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);

		LogDb log = new LogDb();
		log.setTag(tag);
		log.setMessage(message);
		log.setDetails("LEVEL ERROR");
		log.setTimestamp(Utils.getTsLong());
		DatabaseHelper.getInstance().getLogDbManager().create(log);
	}

}
