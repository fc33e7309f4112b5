// Stand-in for the TSL reader SDK, written for this project.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum TriState {
	YES, NO
}
