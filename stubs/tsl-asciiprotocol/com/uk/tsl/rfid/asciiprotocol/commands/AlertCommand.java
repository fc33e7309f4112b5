// Stand-in for the TSL reader SDK, written for this project.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Makes the reader beep and/or vibrate. Settings left unset are not sent.
 */
public class AlertCommand {

	private AlertDuration duration;
	private TriState enableVibrator;
	private TriState enableBuzzer;
	private BuzzerTone tone;

	public String getCommandName() {
		return ".al";
	}

	/** The command name followed by the settings that were set. */
	public String getCommandLine() {
		StringBuilder line = new StringBuilder(getCommandName());
		if (duration != null) {
			line.append(" duration=").append(duration);
		}
		if (enableVibrator != null) {
			line.append(" vibrator=").append(enableVibrator);
		}
		if (enableBuzzer != null) {
			line.append(" buzzer=").append(enableBuzzer);
		}
		if (tone != null) {
			line.append(" tone=").append(tone);
		}
		return line.toString();
	}

	public void setDuration(AlertDuration duration) {
		this.duration = duration;
	}

	public void setEnableVibrator(TriState enableVibrator) {
		this.enableVibrator = enableVibrator;
	}

	public void setEnableBuzzer(TriState enableBuzzer) {
		this.enableBuzzer = enableBuzzer;
	}

	public void setTone(BuzzerTone tone) {
		this.tone = tone;
	}
}
