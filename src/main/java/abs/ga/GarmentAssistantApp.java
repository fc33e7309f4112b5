/*
 * Application subclass that keeps process-wide state in static fields. That state is the
 * application context, the device preferences, the customer, locker, product and inventory result
 * last used by the screens, the logged-in web user with the ID code lengths taken from it, and an
 * RFID AsciiCommander. onCreate stores the context and initialises DatabaseHelper, which
 * getDevicePreferences, getWSDL_URL and GaLog depend on. The class also builds the web service
 * WSDL address from the stored preferences and checks a server version string against a packed
 * minimum.
 */
package abs.ga;

import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.Locker;
import abs.ga.dao.WebUser;
import abs.ga.db.DatabaseHelper;
import abs.ga.tasks.results.InventoryDataResult;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.util.HashSet;

public class GarmentAssistantApp extends Application {

	public static final String APP_NAME = "GarmentAssistantAndroid";

	private static Context mContext;
	private static final String TAG = GarmentAssistantApp.class.getName();

	/**
	 * Packed as major*10000 + minor*100 + patch, the same form that isABSSoluteVersionCompatible
	 * builds.
	 */
	private static final int MIN_ABSSOLUTE_VERSION = 90201;

	/**
	 * getDevicePreferences overwrites this cache on every call, so a value set through
	 * setDevicePreferences lasts only until the next read.
	 */
	private static DevicePreferences devicePreferences;
	private static Customer lastCustomer = null;
	private static Customer lastPreparedCustomer = null;
	private static InventoryDataResult lastInventoryDataResult = null;
	private static WebUser lastLoggedInWebUser = null;
	private static Locker currentLocker = null;
	private static CustomerProduct currentCustomerProduct = null;
	/**
	 * Filled only by setLastLoggedInWebUser. While it is empty, isValidIDCodeLength returns false
	 * for every length.
	 */
	private static HashSet<Integer> validIdCodesLengths = new HashSet<>();
	/**
	 * Held in a static field, so the instance getter and setter share one commander across the
	 * whole process.
	 */
	private static AsciiCommander commander = null;

	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// This must run before any DatabaseHelper.getInstance call, which GaLog and
		// getDevicePreferences make.
		DatabaseHelper.init(this);
	}

	/**
	 * Returns the package's versionName, or an empty string when the package lookup fails; the
	 * failure is logged through GaLog.
	 */
	public static String retrieveApplicationVersion(Context context) {
		PackageInfo pInfo;
		String currentVersion = "";
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GaLog.e(TAG, "Error getting version", e);
		}
		return currentVersion;
	}

	public static String getWSDL_URL() {
		// The preferences are re-read from the database only when the cache is null; otherwise the
		// cached value is used as it stands.
		if (devicePreferences == null) {
			devicePreferences = getDevicePreferences();
		}

		String url = null;
		if (devicePreferences != null) {
			String protocol = devicePreferences.isSecureConnection() ? "https://" : "http://";
			url = protocol + devicePreferences.getHostIP() + ":" + devicePreferences.getPortNumber() + "/"
					+ (devicePreferences.getCustomPath().equals("") ? "absws4mobileapps" : devicePreferences.getCustomPath()) + "/absws4mobile?wsdl";
		}

		if (url == null) {
			return null;
		}
		// Removes all whitespace, so a host stored as "srv " still builds a usable address.
		return url.replaceAll("\\s+", "");
	}

	public static DevicePreferences getDevicePreferences() {
		// Each call queries the database and replaces the cached field. Callers treat a null
		// result as meaning no preferences are stored.
		devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
		return devicePreferences;
	}

	public static void setDevicePreferences(DevicePreferences devicePreferences) {
		GarmentAssistantApp.devicePreferences = devicePreferences;
	}

	public static Customer getLastCustomer() {
		return lastCustomer;
	}

	public static void setLastCustomer(Customer lastCustomer) {
		GarmentAssistantApp.lastCustomer = lastCustomer;
	}

	public static InventoryDataResult getLastInventoryDataResult() {
		return lastInventoryDataResult;
	}

	public static void setLastInventoryDataResult(InventoryDataResult lastInventoryDataResult) {
		GarmentAssistantApp.lastInventoryDataResult = lastInventoryDataResult;
	}

	public static Customer getLastPreparedCustomer() {
		return lastPreparedCustomer;
	}

	public static void setLastPreparedCustomer(Customer lastPreparedCustomer) {
		GarmentAssistantApp.lastPreparedCustomer = lastPreparedCustomer;
	}

	public static WebUser getLastLoggedInWebUser() {
		return lastLoggedInWebUser;
	}

	public static void setLastLoggedInWebUser(WebUser lastLoggedInWebUser) {
		// A null user is ignored, so the previous user and its valid lengths stay in place.
		if (lastLoggedInWebUser == null) {
			return;
		}
		GarmentAssistantApp.lastLoggedInWebUser = lastLoggedInWebUser;
		// Only this user's lengths are valid, not those of an earlier login.
		validIdCodesLengths.clear();
		// With no length list, the set stays empty after the clear above.
		if (lastLoggedInWebUser.getIdCodeLength() == null) {
			return;
		}
		// Example: "8, 10,12" adds 8, 10 and 12. Spaces around an entry are dropped; an empty
		// entry makes Integer.valueOf throw NumberFormatException.
		String[] split = lastLoggedInWebUser.getIdCodeLength().split(",");
		if (split == null) {
			return;
		}
		for (String number : split) {
			validIdCodesLengths.add(Integer.valueOf(number.trim()));
		}
	}

	public AsciiCommander getCommander() {
		return commander;
	}

	public void setCommander(AsciiCommander commander) {
		GarmentAssistantApp.commander = commander;
	}

	public static boolean isValidIDCodeLength(int length) {
		return validIdCodesLengths.contains(length);
	}

	public static Locker getCurrentLocker() {
		return currentLocker;
	}

	public static void setCurrentLocker(Locker currentLocker) {
		GarmentAssistantApp.currentLocker = currentLocker;
	}

	public static CustomerProduct getCurrentCustomerProduct() {
		return currentCustomerProduct;
	}

	public static void setCurrentCustomerProduct(CustomerProduct currentCustomerProduct) {
		GarmentAssistantApp.currentCustomerProduct = currentCustomerProduct;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Verifies if the version supplied matches the minimum required versions of
	 * ABSSoluteLight
	 * 
	 * @param version
	 * @return true if matches minimum required version or higher
	 */
	public static boolean isABSSoluteVersionCompatible(String version) {
		if (version == null || version.trim().isEmpty()) {
			return false;
		}
		// Reads the first three numbers as major, minor and patch, two digits each for minor and
		// patch: "9.02.01" and "9.2.1" become 90201 and pass, "10.1" becomes 100100 and passes.
		// Missing numbers count as 0, so a string with no digits becomes 0 and fails.
		String[] numbers = version.replaceAll("^[^\\d]+", "").split("[^\\d]+");
		long versionNumber = 0;
		for (int i = 0; i < 3; i++) {
			// A minor or patch number above 99 carries into the next place: "9.1.150" gives
			// (9*100+1)*100+150 = 90250.
			versionNumber = versionNumber * 100 + (i < numbers.length && !numbers[i].isEmpty() ? Long.parseLong(numbers[i]) : 0);
		}
		return versionNumber >= MIN_ABSSOLUTE_VERSION;
	}
}
