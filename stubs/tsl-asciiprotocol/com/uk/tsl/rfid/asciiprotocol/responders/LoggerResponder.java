// Stand-in for the TSL reader SDK, written for this project.
package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

/**
 * Writes every line from the reader to the log and leaves it to the other responders.
 */
public class LoggerResponder implements IAsciiCommandResponder {

	private static final String TAG = LoggerResponder.class.getName();

	@Override
	public boolean processReceivedLine(String line) {
		Log.d(TAG, line);
		return false;
	}
}
