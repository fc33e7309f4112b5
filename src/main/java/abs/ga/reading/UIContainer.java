package abs.ga.reading;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map of the customer's ID codes to their customer product id. Filled by the data
 * download and inventory tasks, read by the scanning screens (also off the UI thread).
 */
public class UIContainer {

	private static final UIContainer INSTANCE = new UIContainer();

	private final Map<String, Long> uis = new HashMap<String, Long>();

	private UIContainer() {
	}

	public static UIContainer getInstance() {
		return INSTANCE;
	}

	public synchronized void clearContainer() {
		uis.clear();
	}

	/**
	 * An empty code, which the callers' split yields between adjacent separators, is not stored.
	 */
	public synchronized void addUI(String idCode, long customerProductId) {
		if (idCode.isEmpty()) {
			return;
		}
		uis.put(idCode, customerProductId);
	}

	/**
	 * Number of ID codes held.
	 */
	public synchronized int getUINumber() {
		return uis.size();
	}

	/**
	 * Returns the customer product id of the code, or null when the code is unknown.
	 */
	public synchronized Long getCustomerProductId(String idCode) {
		return uis.get(idCode);
	}
}
