// Stand-in for the TSL reader SDK, written for this project.
package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Gets the lines the reader sends.
 */
public interface IAsciiCommandResponder {

	/** @return true when the line was handled, so no later responder gets it */
	boolean processReceivedLine(String line);
}
