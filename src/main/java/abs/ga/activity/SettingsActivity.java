/*
 * Hosts a three-tab settings screen and calls each tab fragment's setValuesForActivity before
 * reading the host, port, path and other fields held on this activity. Saving maps those fields
 * onto one DevicePreferences object, empties the stored preferences table and writes that single
 * record. The object is published to the application only when exactly one row changed. A
 * test-connection action sends the host, port, path and secure flag to a SOAP web service through
 * the task manager created in onResume. Back, cancel and a successful save all restart the login
 * screen as a new task and finish this one.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.ActivityScreenAdminTasksFragment;
import abs.ga.activity.adapters.ActivityScreenConnectionFragment;
import abs.ga.activity.adapters.ActivityScreenDeviceFragment;
import abs.ga.activity.adapters.SettingsActivityTabsAdapter;
import abs.ga.dao.BlueToothDevice;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;
import abs.ga.dialogs.QuestionYesNoDialog;
import abs.ga.util.CustomToast;
import abs.ga.util.DeviceUuidFactory;
import abs.ga.util.UHFTagReaderType;
import abs.ga.util.Utils;
import abs.ga.webservice.AsyncTaskManager;
import abs.ga.webservice.OnAsyncTaskCompleteListener;
import abs.ga.webservices.TestConnectionWebService;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;

/**
 * Acts as the yes/no dialog listener, so a confirmed question runs actionYes, which wipes the
 * database and the cached session state.
 */
public class SettingsActivity extends FragmentActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

	/**
	 * Access modes arrive through the PARAM_ACCESS_MODE intent extra. Only ACCESS_MODE_VIEW hides
	 * the save and cancel menu items.
	 */
	public static final int ACCESS_MODE_VIEW = 1;
	public static final int ACCESS_MODE_EDIT = 2;
	public static final String PARAM_ACCESS_MODE = "PARAM_ACCESS_MODE";

	private SettingsActivityTabsAdapter tabsAdapter;
	private ViewPager mViewPager;

	private AsyncTaskManager taskManager;

	private boolean isSecure;

	/**
	 * Starts in view mode, so an intent with no extras at all shows only the non-hidden menu
	 * items.
	 */
	private int accessMode = ACCESS_MODE_VIEW;

	/**
	 * Raw text from the connection tab. The port stays a String until it is parsed in
	 * callTestWebService or mapViewToObject.
	 */
	private String txtHost;
	private String txtPort;
	private boolean customPath;
	private String txtCustomPath;
	private UHFTagReaderType uhfTagReaderType = UHFTagReaderType.NONE;
	private BlueToothDevice blueToothDevice;
	/**
	 * Used when no tab sets a power; it is copied unchanged into the saved preferences.
	 */
	private int antennaPower = 30;
	private boolean debugMode;

	private boolean multiReadMode;

	private boolean soundNotification;

	private DevicePreferences devicePreferences;

	private static final String TAG = SettingsActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any failure during setup is logged and swallowed, and the finally block still logs the
		// start message afterwards.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings_tabs_main);

			tabsAdapter = new SettingsActivityTabsAdapter(getSupportFragmentManager());
			mViewPager = findViewById(R.id.pager);
			mViewPager.setAdapter(tabsAdapter);

			// specify the page off screen limit
			mViewPager.setOffscreenPageLimit(3);
			// Set up the action bar.
			final ActionBar actionBar = getActionBar();
			// In tab mode, selecting a tab moves the pager through the listener below, and a swipe
			// selects the matching tab, which keeps the two in step.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			ActionBar.TabListener tabListener =  
					new ActionBar.TabListener() 
					{

						@Override
						public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
						{
							// Tab position is used directly as the pager page index.
							mViewPager.setCurrentItem(tab.getPosition());							
						}

						@Override
						public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
						{

						}

						@Override
						public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
						{

						}
			};
			// For each of the sections in the app, add a tab to the action bar.
			actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.tabConnection))
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.tabDevice))
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.tabAdminTasks))
					.setTabListener(tabListener));

			// When swiping between different sections, select the corresponding tab
			mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (position > 3) {
						position = 1;
					}
					getActionBar().setSelectedNavigationItem(position);
				}
			});

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// If extras exist but lack this key, Bundle.getInt returns 0, which is not
				// ACCESS_MODE_VIEW, so save and cancel stay visible.
				accessMode = extras.getInt(PARAM_ACCESS_MODE);
			}
		} catch (Exception e) {
			GaLog.e(TAG, "Failed to start SettingsActivity");
		} finally {
			GaLog.d(TAG, "Started SettingsActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Created once and reused across resumes. callTestWebService needs it to exist before a
		// test can be queued.
		if (this.taskManager == null) {
			this.taskManager = new AsyncTaskManager();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to a previous screen; it restarts login as a fresh task.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			openLoginAsNewTask();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.findItem(R.id.action_saveSettings);
		MenuItem cancelItem = menu.findItem(R.id.action_cancelSettings);

		// Only view mode changes visibility here. In other modes the items keep whatever
		// visibility the menu resource gives them.
		if (accessMode == ACCESS_MODE_VIEW) {
			saveItem.setVisible(false);
			cancelItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) 
		{
		case R.id.action_testConnection:
			callTestWebService();
			return true;
		case R.id.action_saveSettings:
			// Only a valid form is saved. On failure, validateDevicePreferences has already shown
			// a toast, and the screen stays open.
			if (validateDevicePreferences()) 
			{
				saveDevicePreferences();
				openLoginAsNewTask();
				CustomToast.showShort(getApplicationContext(), R.string.msgAllConfigSaved);
			}

			return true;

		case R.id.action_cancelSettings:
			openLoginAsNewTask();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void openLoginAsNewTask() {
		// The application context plus NEW_TASK lets the launch work without an activity context.
		// CLEAR_TOP removes anything above an existing login instance, and finish then closes this
		// screen.
		Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/*
	 * Business Logic
	 */
	private boolean validateDevicePreferences() {
		// Fragments are fetched by the fixed indexes 0, 1 and 2 and cast, so the adapter's page
		// order must match these types. Their setValuesForActivity calls must run before the
		// fields below are read.
		ActivityScreenConnectionFragment connectivityFragment = (ActivityScreenConnectionFragment) tabsAdapter.getItem(0);
		ActivityScreenDeviceFragment deviceFragment = (ActivityScreenDeviceFragment) tabsAdapter.getItem(1);
		ActivityScreenAdminTasksFragment adminFragment = (ActivityScreenAdminTasksFragment) tabsAdapter
				.getItem(2);

		// fill device preferences data
		connectivityFragment.setValuesForActivity();
		deviceFragment.setValuesForActivity();
		adminFragment.setValuesForActivity();

		// A host of only spaces, for example "  ", trims to empty and is rejected just like null.
		if (this.getTxtHost() == null || this.getTxtHost().trim().equals("")) {
			CustomToast.showLong(getApplicationContext(), R.string.msgEmptyHostIP);
			return false;
		}
		if (this.getTxtPort() == null || this.getTxtPort().trim().equals("")) {
			CustomToast.showLong(getApplicationContext(), R.string.msgEmptyPort);
			return false;
		}
		// The custom path is required only while the custom-path flag is on.
		if (this.isCustomPath() && (this.getTxtCustomPath() == null || this.getTxtCustomPath().trim().equals(""))) {
			CustomToast.showLong(getApplicationContext(), R.string.msgEmptyCustomPath);
			return false;
		}
		return true;
	}

	/**
	 * Refreshes the fields from the tabs the same way validation does and repeats its host and
	 * port checks. It skips the custom-path check and passes the path as it is, possibly null.
	 */
	private void callTestWebService() 
	{	
		GaLog.d(TAG, "callTestWebService");
		ActivityScreenConnectionFragment connectivityFragment = (ActivityScreenConnectionFragment) tabsAdapter.getItem(0);
		ActivityScreenDeviceFragment deviceFragment = (ActivityScreenDeviceFragment) tabsAdapter.getItem(1);
		ActivityScreenAdminTasksFragment adminFragment = (ActivityScreenAdminTasksFragment) tabsAdapter
				.getItem(2);

		// fill device preferences data
		connectivityFragment.setValuesForActivity();
		deviceFragment.setValuesForActivity();
		adminFragment.setValuesForActivity();

		// validate and populate web service if settings are valid
		if (this.getTxtHost() == null || this.getTxtHost().trim().equals("")) {
			CustomToast.showLong(getApplicationContext(), R.string.msgEmptyHostIP);
			return;
		}
		if (this.getTxtPort() == null || this.getTxtPort().trim().equals("")) 
		{
			CustomToast.showLong(getApplicationContext(), R.string.msgEmptyPort);
			return;
		}
		
		Utils.closeKeyboard(this);

		TestConnectionWebService webService = new TestConnectionWebService(this);
		webService.setIpAddress(this.getTxtHost());
		webService.setPortNo(Integer.parseInt(this.getTxtPort()));
		webService.setCustomPath(this.getTxtCustomPath());
		webService.setSecure(this.isSecure);

		try {

			// Building and queuing the request run inside this try, and a failure here is only
			// logged. Network failures arrive later through onTaskFailed.
			SoapObject request = webService.createRequest();
			taskManager.executeTask(webService, request, getResources().getString(R.string.loading),
					new OnAsyncTaskCompleteListener<String>() {

						// on web service complete, alert user
						@Override
						public void onTaskCompleteSuccess(String data) 
						{
							GaLog.d(TAG, data);
							// Only the exact reply OK counts as success. Any other text, for
							// example "ok", shows the not-OK message.
							if (data.equals("OK")) {
								CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_OK));
							} else {
								CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
							}
						}

						// on web service failure, alert user
						@Override
						public void onTaskFailed(Exception exception) {
							// exceptions when testing connectivity
							// 1. ConnectException
							// 2. SocketTimeoutException
							// 3. HttpResponseException
							if (exception instanceof ConnectException) {
								// Checked from the most specific case down: refused connection,
								// then timeout, then an HTTP error with its message appended, then
								// any other non-null exception, which is also logged. A null
								// exception shows nothing.
								CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
							} else if (exception instanceof SocketTimeoutException) {
								CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
							} else if (exception instanceof HttpResponseException) {
								CustomToast.showLong(
										getApplicationContext(),
										getString(R.string.CODE_SERVICE_UNAVAILABLE) + " "
												+ getString(R.string.httpError) + exception.getMessage());
							} else if (exception != null) {
								GaLog.e(TAG, exception.getMessage(), exception);
								CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
							}
						}
					});

		} catch (Exception exception) {
			GaLog.e(TAG, exception.getMessage(), exception);
		}
	}

	/**
	 * Fills the cached DevicePreferences, creating it on first use, from the activity fields. It
	 * adds the app version, database version and device UUID taken from outside the form.
	 */
	public DevicePreferences mapViewToObject() {
		if (devicePreferences == null) {
			devicePreferences = new DevicePreferences();
		}

		String hostIP = this.getTxtHost();
		// A null or non-numeric port makes parseInt throw, and the port then stays
		// Utils.NUMBER_NULL. For example, "80a" is saved as NUMBER_NULL.
		int port = Utils.NUMBER_NULL;

		try {
			port = Integer.parseInt(this.getTxtPort());
		} catch (NumberFormatException nfe) {
			GaLog.d(TAG, nfe.getMessage(), nfe);

		} catch (Exception exception) {
			GaLog.d(TAG, exception.getMessage(), exception);

			// catch any unhandled errors
		}

		devicePreferences.setHostIP(hostIP);
		devicePreferences.setPortNumber(port);

		devicePreferences.setCustomWebPath(this.isCustomPath());
		devicePreferences.setCustomPath(this.getTxtCustomPath());

		devicePreferences.setDebugMode(this.isDebugMode());

		devicePreferences.setAppVersion(GarmentAssistantApp.retrieveApplicationVersion(this));

		devicePreferences.setDbVersion(String.valueOf(DatabaseHelper.DATABASE_VERSION));
		devicePreferences.setSecureConnection(this.isSecure());

		devicePreferences.setUuid(new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
		devicePreferences.setUhfTagReaderType(UHFTagReaderType.objectToCode(this.getUhfTagReaderType()));
		// Only the device address is stored, or null when no Bluetooth device was picked.
		devicePreferences.setBlueToothDeviceAddress(this.getBlueToothDevice() != null ? this.getBlueToothDevice()
				.getAddress() : null);
		devicePreferences.setAntennaPower(this.getAntennaPower());

		devicePreferences.setSoundNotification(this.isSoundNotification());
		devicePreferences.setMultiReadMode(this.isMultiReadMode());

		return devicePreferences;
	}

	public void saveDevicePreferences() {
		devicePreferences = mapViewToObject();

		// The table is emptied first, so after the write only this one preferences record exists.
		DatabaseHelper.getInstance().getDevicePreferencesDbManager().deleteAllRecords();
		Dao.CreateOrUpdateStatus status = DatabaseHelper.getInstance().getDevicePreferencesDbManager()
				.createOrUpdate(devicePreferences);

		// The app-wide copy is replaced only when the write reports exactly one changed row.
		// Otherwise nothing further happens and no message is shown.
		if (status != null && status.getNumLinesChanged() == 1) {
			// device preferences is saved successfully, also set device
			// preferences in application context.
			GarmentAssistantApp.setDevicePreferences(devicePreferences);

		}
	}

	/*
	 * Getters and Setters
	 */
	public boolean isSecure() {
		return isSecure;
	}

	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}

	public String getTxtHost() {
		return txtHost;
	}

	public void setTxtHost(String txtHost) {
		this.txtHost = txtHost;
	}

	public String getTxtPort() {
		return txtPort;
	}

	public void setTxtPort(String txtPort) {
		this.txtPort = txtPort;
	}

	public boolean isCustomPath() {
		return customPath;
	}

	public void setCustomPath(boolean customPath) {
		this.customPath = customPath;
	}

	public String getTxtCustomPath() {
		return txtCustomPath;
	}

	public void setTxtCustomPath(String txtCustomPath) {
		this.txtCustomPath = txtCustomPath;
	}

	public UHFTagReaderType getUhfTagReaderType() {
		return uhfTagReaderType;
	}

	public void setUhfTagReaderType(UHFTagReaderType uhfTagReaderType) {
		this.uhfTagReaderType = uhfTagReaderType;
	}

	public BlueToothDevice getBlueToothDevice() {
		return blueToothDevice;
	}

	public void setBlueToothDevice(BlueToothDevice blueToothDevice) {
		this.blueToothDevice = blueToothDevice;
	}

	public int getAntennaPower() {
		return antennaPower;
	}

	public void setAntennaPower(int antennaPower) {
		this.antennaPower = antennaPower;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isMultiReadMode() {
		return multiReadMode;
	}

	public void setMultiReadMode(boolean multiReadMode) {
		this.multiReadMode = multiReadMode;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	public boolean isSoundNotification() {
		return soundNotification;
	}

	public void setSoundNotification(boolean soundNotification) {
		this.soundNotification = soundNotification;
	}

	/**
	 * Deletes all tables first, then clears the cached customer, inventory result, web user and
	 * prepared customer. An exception part way through leaves the later steps undone and is only
	 * logged.
	 */
	@Override
	public void actionYes() {
		try {
			// yes to erasing customer data

			// delete all customer data
			DatabaseHelper.getInstance().clearAllTables();

			// clear all data in application context
			GarmentAssistantApp.setLastCustomer(null);
			GarmentAssistantApp.setLastInventoryDataResult(null);
			GarmentAssistantApp.setLastLoggedInWebUser(null);
			GarmentAssistantApp.setLastPreparedCustomer(null);
			
		} catch (Exception exception) {
			GaLog.e(TAG, exception.getMessage(), exception);
		}
	}

}
