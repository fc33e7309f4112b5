/*
 * Lists the customers of the web user passed in the launching intent's "webUser" extra, sorted by
 * name, with a collapsible search field that filters the adapter. Tapping a customer records it as
 * the app's last customer, stamps the user's ID on it and opens ChooseSyncActionActivity. The
 * refresh menu item first runs a connection test web service. Only a CODE_OK reply starts a second
 * call, which downloads the user's customers, replaces the user's customer links in the database
 * in one transaction and redraws the list. Back is consumed, so this screen is left through the
 * logout item or by opening a customer.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.CustomersAdapter;
import abs.ga.dao.Customer;
import abs.ga.dao.GAResponse;
import abs.ga.dao.WebUser;
import abs.ga.dao.WebUserCustomer;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.CustomToast;
import abs.ga.webservice.AsyncTaskManager;
import abs.ga.webservice.OnAsyncTaskCompleteListener;
import abs.ga.webservices.DownloadCustomerDataWebService;
import abs.ga.webservices.ErrorCodes;
import abs.ga.webservices.TestConnectionWebService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.j256.ormlite.misc.TransactionManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;

public class CustomersActivity extends Activity {

	private static final String TAG = CustomersActivity.class.getName();
	/**
	 * Passed as the third createRequest argument when customers are retrieved in actionRefresh.
	 */
	private static final long NOT_APPLICABLE = -1;
	private ListView listView;
	private AutoCompleteTextView editSearch;
	/**
	 * Kept so the collapse handler can remove the exact watcher that the expand handler added.
	 */
	private TextWatcher searchWatcher;

	private CustomersAdapter customersAdapter;
	private WebUser webUser;
	private AsyncTaskManager taskManager;

	protected void onCreate(Bundle savedInstanceState) {
		// Any setup failure is only logged, for example a missing webUser extra that makes
		// refreshData throw. The finally block logs "Started" in both cases.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_customers);
			Intent intent = getIntent();
			webUser = (WebUser) intent.getSerializableExtra("webUser");

			listView = findViewById(R.id.listCustomers);
			listView.setOnItemClickListener((parent, view, position, id) -> listCustomersOnItemClickListener(position));

			refreshData();
		} catch (Exception e) {
			GaLog.e(TAG, "Failed to start CustomersActivity");
		} finally {
			GaLog.d(TAG, "Started CustomersActivity");
		}
	}

	private void listCustomersOnItemClickListener(int position) {
		Intent intent = new Intent(this, ChooseSyncActionActivity.class);
		Customer customer = customersAdapter.getItem(position);
		// The app state and this method hold the same Customer object, so the web user ID set next
		// is also seen through getLastCustomer.
		GarmentAssistantApp.setLastCustomer(customer);
		customer.setWebUserID(webUser.getWebUserId());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on the first resume and kept on later resumes; both web service calls run
		// through it.
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refreshData() {

		List<Customer> customers = webUser.getCustomers();
		// Sorts the user's own list in place and is case-sensitive, so "Zeta" comes before
		// "alpha". Every customer name must be non-null, or compareTo throws.
		Collections.sort(customers, (c1, c2) -> c1.getCustomerName().compareTo(c2.getCustomerName()));
		// A new adapter is built on each refresh; the search watcher filters whichever adapter the
		// field holds when a key is typed.
		customersAdapter = new CustomersAdapter(this, customers);

		listView.setAdapter(customersAdapter);

		runOnUiThread(() -> customersAdapter.notifyDataSetChanged());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_customers_menu, menu);

		// expandable search widget code
		menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				editSearch = item.getActionView().findViewById(R.id.actvSearch);
				// The watcher goes first, so the next expansion adds the only one.
				editSearch.removeTextChangedListener(searchWatcher);
				editSearch.setText("");
				// Clears the filter constraint when the search field closes.
				customersAdapter.getFilter().filter(null);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editSearch = item.getActionView().findViewById(R.id.actvSearch);
				// Each expansion adds the watcher that the collapse removes.
				editSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						customersAdapter.getFilter().filter(s);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				editSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Forces the keyboard open so typing can start at once after the field takes
				// focus.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();

		if (itemId == R.id.action_logout) {
			// Also finishes this activity, so logout does not return to this list.
			this.openLoginAsNewTask();
			this.finish();
			return true;
		}

		if (itemId == R.id.action_refresh) {
			callTestWebServiceBeforeRefreshCustomers();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks that the server is reachable first. The test service's string result must equal
	 * ErrorCodes.CODE_OK before actionRefresh runs; any other reply or failure shows a toast and
	 * leaves the list unchanged.
	 */
	private void callTestWebServiceBeforeRefreshCustomers() {
		final TestConnectionWebService webService = new TestConnectionWebService(this);
		try {
			SoapObject request = webService.createRequest();
			taskManager.executeTask(webService, request, getResources().getString(R.string.msgCheckDataConectivity), new OnAsyncTaskCompleteListener<String>() {

				@Override
				public void onTaskCompleteSuccess(String result) {
					// Results and errors in this method are logged under SettingsActivity's tag,
					// not this class's.
					GaLog.d(SettingsActivity.class.getName(), result);
					if (result.equals(ErrorCodes.CODE_OK)) {
						actionRefresh();
					} else {
						CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
					}

				}

				@Override
				public void onTaskFailed(Exception e) {
					if (e instanceof ConnectException) {
						CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
					} else if (e instanceof SocketTimeoutException) {
						// A timeout here uses the test-connection message, while actionRefresh
						// uses CODE_CONN_TIMEOUT.
						CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
					} else if (e instanceof HttpResponseException) {
						CustomToast.showLong(getApplicationContext(),
								getString(R.string.CODE_SERVICE_UNAVAILABLE) + " " + getString(R.string.httpError) + e.getMessage());
					} else if (e != null) {
						GaLog.e(SettingsActivity.class.getName(), e.getMessage(), e);
						CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
					}

				}
			});
		} catch (Exception e) {
			GaLog.e(SettingsActivity.class.getName(), e.getMessage(), e);
		}
	}

	private void actionRefresh() {
		GaLog.d(TAG, "actionRefresh");
		DownloadCustomerDataWebService webService = new DownloadCustomerDataWebService(this, DownloadCustomerDataWebService.OPERATION_RETRIEVE_CUSTOMERS);
		try {
			// get data from web service
			SoapObject request = webService.createRequest(GarmentAssistantApp.retrieveApplicationVersion(this), webUser.getWebUserId(), NOT_APPLICABLE);
			taskManager.executeTask(webService, request, getResources().getString(R.string.loadingCust), new OnAsyncTaskCompleteListener<GAResponse>() {
				@Override
				public void onTaskCompleteSuccess(GAResponse result) {
					// A refused refresh carries no user, so the list stays as it is.
					if (!result.getErrorCode().equals(ErrorCodes.CODE_OK)) {
						CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
						return;
					}
					// Only the refreshed user's customers are used, and the field keeps its
					// identity and ID.
					storeWebUserCustomers(result.getWebUser());
					// Redraws from webUser, whose customer list storeWebUserCustomers has just
					// replaced.
					refreshData();
				}

				@Override
				public void onTaskFailed(Exception e) {
					if (e instanceof ConnectException) {
						CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
					} else if (e instanceof SocketTimeoutException) {
						CustomToast.showLong(getApplicationContext(), R.string.CODE_CONN_TIMEOUT);
					} else if (e instanceof HttpResponseException) {
						CustomToast.showLong(getApplicationContext(),
								getString(R.string.CODE_SERVICE_UNAVAILABLE) + " " + getString(R.string.httpError) + e.getMessage());
					} else if (e != null) {
						GaLog.e(TAG, e.getMessage(), e);
						CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
					}
				}

			});
		} catch (Exception e) {
			GaLog.e(TAG, e.getMessage(), e);
		}
	}

	private void openLoginAsNewTask() {
		Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
		// If the login screen is already in the task, CLEAR_TOP closes the activities above it,
		// this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private void storeWebUserCustomers(WebUser refreshedUser) {
		// The in-memory list is replaced before the transaction, so the screen shows the new
		// customers even when the database write fails and the SQLException is only logged.
		webUser.setCustomers(refreshedUser.getCustomers());
		try {
			// Through ORMLite, an exception inside the lambda rolls back the delete and all
			// inserts together.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
				return actionsOnCallStoreWebUserCustomers(refreshedUser.getCustomers());
			});
		} catch (SQLException e) {
			GaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes every link row for this user, then inserts one link per downloaded customer. A
	 * customer missing from the download loses its link, but its Customer row stays.
	 */
	private Void actionsOnCallStoreWebUserCustomers(List<Customer> customers) {
		DatabaseHelper.getInstance().getWebUserCustomerDbManager().deleteWebUserCustomers(webUser);
		// Clears the link manager's object cache after the delete, so cached copies of the removed
		// rows are not returned later.
		DatabaseHelper.getInstance().getWebUserCustomerDbManager().clearObjectCache();
		for (Customer customer : customers) {
			WebUserCustomer webUserCustomer = new WebUserCustomer();
			webUserCustomer.setWebUser(webUser);
			webUserCustomer.setCustomerId(customer.getCustomerId());
			webUserCustomer.setImportedTimestamp(System.currentTimeMillis());
			DatabaseHelper.getInstance().getWebUserCustomerDbManager().create(webUserCustomer);

			// A customer that is already stored keeps its local counts and its last download and
			// upload times. Those are copied onto the downloaded object before update, and every
			// other field comes from the download.
			Customer storedCust = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(customer.getCustomerId());
			if (storedCust != null) {
				customer.setLastRetrievedNoIDCodes(storedCust.getLastRetrievedNoIDCodes());
				customer.setLastRetrievedNoOfProducts(storedCust.getLastRetrievedNoOfProducts());
				customer.setLastRetrievedNoOfLockers(storedCust.getLastRetrievedNoOfLockers());
				customer.setTimestampLastDownload(storedCust.getTimestampLastDownload());
				customer.setTimestampLastUpload(storedCust.getTimestampLastUpload());
				DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
			} else {
				DatabaseHelper.getInstance().getCustomerDbManager().create(customer);
			}
		}
		// The lambda runs as a Callable<Void>, which needs a return value, so null is returned.
		return null;
	}

}
