package abs.ga.reading.rfid;

import android.os.Handler;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

/**
 * Listens to the reader through the commander while enabled. Each tag the reader reports (a line
 * "EP: <code>") goes to the handler as a message with what = MESSAGE_TAG and obj = "EPC: <code>".
 */
public class InventoryModel {

	public static final int MESSAGE_TAG = 2;

	private static final String TAG_LINE_PREFIX = "EP: ";

	private AsciiCommander commander;
	private Handler handler;
	private boolean enabled;

	/**
	 * Claims tag lines only; every other line is left to the other responders.
	 */
	private final IAsciiCommandResponder tagResponder = line -> {
		if (line == null || !line.startsWith(TAG_LINE_PREFIX)) {
			return false;
		}
		handler.obtainMessage(MESSAGE_TAG, "EPC: " + line.substring(TAG_LINE_PREFIX.length())).sendToTarget();
		return true;
	};

	public void setCommander(AsciiCommander commander) {
		this.commander = commander;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Adds the tag responder to the commander, or removes it.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;
		if (enabled) {
			commander.addResponder(tagResponder);
		} else {
			commander.removeResponder(tagResponder);
		}
	}
}
