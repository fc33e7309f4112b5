/*
 * Serves as a base activity for screens that drive a TSL RFID reader over Bluetooth through one
 * AsciiCommander kept on the application object and shared across screens. onCreate creates that
 * commander if it is missing and prepares an alert command, a silencing command and a tone
 * generator. Subclasses connect either by blocking in connectToDevice or by starting
 * connectToTSLDevice and polling with TSLAsyncTaskConnecting, which calls doAfterConnection on
 * success. A set of scanned item strings, emptied in onStart and onStop, lets subclasses detect
 * repeats. doWhileConnecting and doAfterConnection are empty hooks for subclasses.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.reading.exception.DeviceNotConnectedException;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class TSLBluetoothDeviceActivity extends Activity {

	private static final boolean D = false;

	protected BluetoothAdapter mBluetoothAdapter = null;

	private BluetoothDevice mDevice = null;

	protected AsciiCommander getCommander() {
		return ((GarmentAssistantApp) getApplication()).getCommander();
	}

	private AlertCommand alertCommand;
	private AlertCommand stopAlertCommand;

	private ToneGenerator toneGenerator;

	/**
	 * Holds the item strings seen during one visit to the screen.
	 */
	private HashSet<String> uniqueItemsScanned = new HashSet<String>();

	private static final String TAG = TSLBluetoothDeviceActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Without a Bluetooth adapter nothing else is set up, so the commands and tone generator
		// stay null.
		if (mBluetoothAdapter != null) 
		{
			// Created only when the application has none, so later activities reuse the same
			// commander.
			if (getCommander() == null) 
			{
				try 
				{
					((GarmentAssistantApp) getApplication()).setCommander(new AsciiCommander(getApplicationContext()));

				} catch (Exception e) {
					// Shows the message, then finishes the activity after 1.8 s.
					fatalError("Unable to create AsciiCommander!");
				}
			}

			// Command to make the reader beep and vibrate when a tag is found
			alertCommand = new AlertCommand();
			alertCommand.setDuration(AlertDuration.SHORT);
			alertCommand.setEnableVibrator(TriState.YES);
			alertCommand.setEnableBuzzer(TriState.YES);
			alertCommand.setTone(BuzzerTone.MEDIUM);

			// Disable beeper and vibrator
			stopAlertCommand = new AlertCommand();
			stopAlertCommand.setEnableVibrator(TriState.NO);
			stopAlertCommand.setEnableBuzzer(TriState.NO);

			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

		}

	}

	/**
	 * The timer task calls finish from the Timer's background thread after 1800 ms, then cancels
	 * the timer so its thread ends.
	 */
	private void fatalError(String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				finish();
				timer.cancel();
			}

		}, 1800);
	}

	protected void bluetoothNotAvailableError(String errorMessage) {
		fatalError(errorMessage);
	}

	@Override
	public void onStart() {
		super.onStart();
		uniqueItemsScanned.clear();

	}

	@Override
	public void onStop() {
		super.onStop();
		uniqueItemsScanned.clear();
		// Leaving the screen always drops the reader connection, if a reader was ever set up.
		if (getCommander() != null) {
			getCommander().disconnect();
		}
		mDevice = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toneGenerator != null) {
			toneGenerator.release();
		}
	}

	/**
	 * Blocks the calling thread for 700 ms, or 1400 ms when the first check fails. An interrupt
	 * cuts the wait short and stays set on the thread, but the final connection check still runs.
	 */
	protected void connectToDevice(String blueToothDevicAddress, boolean turnOnCommander)
			throws DeviceNotConnectedException {
		// An address string that is not valid makes getRemoteDevice throw IllegalArgumentException
		// rather than return null.
		mDevice = mBluetoothAdapter.getRemoteDevice(blueToothDevicAddress);
		if (mDevice == null) {
			throw new DeviceNotConnectedException();
		}
		getCommander().connect(mDevice);

		// give the commander some time to establish the connection
		try {
			Thread.sleep(700);
			// doWhileConnecting runs before and after the second wait, and only when the first
			// check fails.
			if (!getCommander().isConnected()) {
				doWhileConnecting();
				Thread.sleep(700);
				doWhileConnecting();
			}
		} catch (InterruptedException e) {
			GaLog.d(TAG, e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
		if (!getCommander().isConnected()) {
			throw new DeviceNotConnectedException();
		}

	}

	public void disconnectDevice() {
		mDevice = null;
		getCommander().disconnect();
	}

	protected void doWhileConnecting() {

	}

	public void reconnectDevice() {
		getCommander().connect(null);

	}

	protected Object reconnectThreadMonitor = new Object();

	
	/**
	 * Polls without sleeping until the commander reports CONNECTED, then disconnects once. If
	 * CONNECTED never comes, it disconnects anyway once 200 ms or less remain of its 5.3 s window.
	 * That window is counted from construction, not from start.
	 */
	protected class DisconnectingThread extends Thread
	{

		private volatile boolean mMustStop = false;
		private long endTime = System.currentTimeMillis() + 5300;

		public DisconnectingThread() {
			super("DISCONNECTING THREAD");
		}

		@Override
		public void run() 
		{
			while (System.currentTimeMillis() < endTime && !mMustStop)
			{
				if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
					disconnectDeviceNew();
					mMustStop = true;
				}

				if (!mMustStop && (endTime - System.currentTimeMillis()) <= 200) {
					// time is nearly up, disconnect anyway
					disconnectDeviceNew();
					mMustStop = true;
				}

			}
		}

		/**
		 * Lets another thread end the loop early. The field is volatile, so the running thread
		 * sees the write.
		 */
		public void setMustStop(boolean mustStop) {
			mMustStop = mustStop;
		}
	}

	/**
	 * Returns the second whitespace-separated token. For example, "BC 1234 x" gives "1234", while
	 * a line with a single token returns null.
	 */
	protected String getBarCode(String responseLine) 
	{
		String[] tokens = responseLine.split("\\s+");

		if (tokens.length > 1) 
		{
			return tokens[1];
		}
		
		return null;
	}

	protected void addUniqueItemScanned(String unFilteredItem) 
	{
		uniqueItemsScanned.add(unFilteredItem);
	}

	protected boolean isAlreadyScanned(String unFilteredItem) 
	{

		// A repeat also silences the reader's alert. The set itself is not changed here; callers
		// add new items with addUniqueItemScanned.
		boolean alreadyScanned = uniqueItemsScanned.contains(unFilteredItem);

		if (alreadyScanned) 
		{
			getCommander().executeCommand(stopAlertCommand);
		}
		
		return alreadyScanned;
	}

	protected void playSound() 
	{
		// Plays a 100 ms DTMF tone on the music stream.
		toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
	}

	protected void alertOnDevice() 
	{
		getCommander().executeCommand(alertCommand);
	}

	protected void stopAlertOnDevice() 
	{
		getCommander().executeCommand(stopAlertCommand);
	}

	protected void doAfterConnection() 
	{
	}

	/**
	 * Starts the connection without waiting, using the address from the app-wide preferences.
	 * TSLAsyncTaskConnecting can then poll for the result.
	 */
	protected void connectToTSLDevice() 
	{
		mDevice = mBluetoothAdapter.getRemoteDevice(GarmentAssistantApp.getDevicePreferences().getBlueToothDeviceAddress());
		if (mDevice != null) {
			getCommander().connect(mDevice);
		}
	}

	protected class TSLAsyncTaskConnecting extends AsyncTask<Void, Void, Void> 
	{

		ProgressDialog progressDialog;

		/**
		 * The deadline is fixed when the task object is constructed, five seconds ahead.
		 */
		private long endTime = System.currentTimeMillis() + 5000;

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// Each pass runs the hook, waits 500 ms, then stops on either connection check or
				// on the deadline. A connect that never succeeds therefore takes about 5 to 5.5 s,
				// plus the final 200 ms.
				while (true) 
				{
					doWhileConnecting();
					Thread.sleep(500);
					
					if ( getCommander().isConnected()) 
					{
						break;
					}

					if ( getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) 
					{
						break;
					}

					if (System.currentTimeMillis() >= endTime) 
					{
						break;
					}
				}
				
				Thread.sleep(200);
			} 
			catch (InterruptedException e) 
			{
				GaLog.e(TAG, "", e);
			} 
			catch (Exception e) 
			{
				GaLog.e(TAG, "", e);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			progressDialog.dismiss();
			
			// Both checks must pass before doAfterConnection runs. Otherwise a toast asks the user
			// to check the reader.
			if ( getCommander().isConnected() 
					&& getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) 
			{
				doAfterConnection();
			}
			else 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtCheckStatus),	Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() 
		{
			// The dialog is shown on the UI thread before the background polling begins and is
			// dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(TSLBluetoothDeviceActivity.this, getResources()
					.getString(R.string.txtTSLConnecting), getResources().getString(R.string.lblConnecting));
		}
	}

	/**
	 * Clears the device reference and disconnects the shared commander, the same as
	 * disconnectDevice.
	 */
	public void disconnectDeviceNew() 
	{
		mDevice = null;
		getCommander().disconnect();
	}

}
