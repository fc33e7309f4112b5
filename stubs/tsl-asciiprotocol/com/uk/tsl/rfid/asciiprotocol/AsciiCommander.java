// Stand-in for the TSL reader SDK's AsciiCommander, written for this project: no device, it connects at once and takes reader lines from receiveLine.
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to a reader. Lines the reader sends go to the added responders.
 */
public class AsciiCommander {

	private static final String TAG = AsciiCommander.class.getName();

	public enum ConnectionState {
		DISCONNECTED, CONNECTING, CONNECTED
	}

	private final List<IAsciiCommandResponder> responders = new CopyOnWriteArrayList<IAsciiCommandResponder>();

	private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

	public AsciiCommander(Context context) {
	}

	/** No device here: the commander is connected at once, also for null. */
	public void connect(BluetoothDevice device) {
		connectionState = ConnectionState.CONNECTED;
	}

	public void disconnect() {
		connectionState = ConnectionState.DISCONNECTED;
	}

	public boolean isConnected() {
		return connectionState == ConnectionState.CONNECTED;
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public void addResponder(IAsciiCommandResponder responder) {
		responders.add(responder);
	}

	public void removeResponder(IAsciiCommandResponder responder) {
		responders.remove(responder);
	}

	/** Nothing to set up without a device. */
	public void addSynchronousResponder() {
	}

	/** Writes the command line to the log instead of sending it. */
	public void executeCommand(AlertCommand command) {
		Log.d(TAG, "executeCommand: " + command.getCommandLine());
	}

	/**
	 * Hands a line to the responders in the order added, as if the reader sent it, until one
	 * of them handles it.
	 */
	public void receiveLine(String line) {
		for (IAsciiCommandResponder responder : responders) {
			if (responder.processReceivedLine(line)) {
				return;
			}
		}
	}
}
