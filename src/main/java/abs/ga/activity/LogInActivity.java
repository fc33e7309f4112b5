/*
 * Handles login for the app's users, either online through two web-service calls or offline
 * against data stored from an earlier login. The flow runs from the button click through field
 * checks, then a stored "shouldloginonline" flag, to either a connection test followed by a login
 * download or a local lookup of the user and their customers. A successful online login writes the
 * user, their customers, UHF tag filters and last-login properties to the local database, each in
 * its own transaction. Both paths then set the app's last logged-in user and open
 * CustomersActivity. The task manager created in onResume must exist before any login call runs.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.GAResponse;
import abs.ga.dao.LastUserProperties;
import abs.ga.dao.UHFTagFilter;
import abs.ga.dao.WebUser;
import abs.ga.dao.WebUserCustomer;
import abs.ga.db.DatabaseHelper;
import abs.ga.dialogs.SettingsPasswordDialog;
import abs.ga.util.CustomToast;
import abs.ga.webservice.AsyncTaskManager;
import abs.ga.webservice.OnAsyncTaskCompleteListener;
import abs.ga.webservices.DownloadLoginDataWebService;
import abs.ga.webservices.ErrorCodes;
import abs.ga.webservices.TestConnectionWebService;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.misc.TransactionManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;

public class LogInActivity extends Activity
{
    /**
     * Login button; other code triggers it too, because pressing Enter in the password field calls
     * performClick on it.
     */
    private Button btnLogin;
    private EditText editLogin;
    private EditText editPass;
    private CheckBox saveLoginCheckBox;

    /**
     * Tag used for every log line written by this activity, except the connection-test callbacks,
     * which log under SettingsActivity's name.
     */
    private static final String TAG = LogInActivity.class.getName();

    /**
     * Runs the web-service calls and shows the progress message passed with each call; it is
     * created lazily in onResume, so the login actions can only be used after the activity has
     * resumed.
     */
    private AsyncTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_log_in);

            btnLogin = findViewById(R.id.btnLogin);
            editLogin = findViewById(R.id.editUserName);
            // Adds the caps-characters flag to plain text, so the keyboard offers capital letters;
            // the typed value is still upper-cased on click, because the flag does not force it.
            editLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editPass = findViewById(R.id.editPassword);
            saveLoginCheckBox = findViewById(R.id.saveLoginCheckBox);

            // display application version on Login Page
            TextView txtAppVersion = findViewById(R.id.txtAppVersion);
            txtAppVersion.setText(getString(R.string.txtAppVersion, GarmentAssistantApp.retrieveApplicationVersion(this)));

            try
            {
                // When the web user settings forbid remembering credentials, the checkbox is
                // hidden; its visibility is later used as the test for whether the stored
                // "rememberme" value applies.
                final boolean allowRememberCredentials = DatabaseHelper.getInstance().getWebUserDbManager().isAllowRememberCredentials();
                if (!allowRememberCredentials)
                {
                    saveLoginCheckBox.setVisibility(View.GONE);
                }
            } catch (SQLException e)
            {
                // hide the checkbox if error
                saveLoginCheckBox.setVisibility(View.GONE);
                // A failed query only hides the checkbox; the screen keeps loading.
                GaLog.e(TAG, e.getMessage());
            }

            // retrieve last user data
            String lastUsername = DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue("lastusername");
            String lastPassword = DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue("lastpassword");

            // Both stored values must be present to prefill the fields; a stored username without
            // a password leaves both fields empty.
            if (lastUsername != null && lastPassword != null)
            {
                editLogin.setText(lastUsername);
                editPass.setText(lastPassword);
            }

            String rememberMeCheckBoxStoredValue = DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue("rememberme");

            // set the checkbox state only if saving credentials is allowed
            if(saveLoginCheckBox.getVisibility() != View.GONE)
            {
                // A missing or empty value, or "Y", checks the box; any other value but "N" leaves
                // the layout's default state.
                if (rememberMeCheckBoxStoredValue == null || rememberMeCheckBoxStoredValue.equals("") || rememberMeCheckBoxStoredValue.equals("Y"))
                {
                    // default is true
                    saveLoginCheckBox.setChecked(true);
                } else if (rememberMeCheckBoxStoredValue.equals("N"))
                {
                    saveLoginCheckBox.setChecked(false);
                }
            }

            // These values are captured when the activity is created, so the offline check
            // compares against the credentials stored at that moment, not against later writes.
            final String finalLastUsername = lastUsername;
            final String finalLastPassword = lastPassword;
            btnLogin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnLoginActionListener(finalLastUsername, finalLastPassword);
                }
            });

            editPass.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // The key event is never consumed, because both branches of the handler return
                    // false.
                    return editPassOnKeyListener(keyCode, event);
                }
            });

        } catch (Exception e)
        {
            // Any failure during setup is logged and the screen still opens; the finally block
            // logs the start message in both cases.
            GaLog.e(TAG, "Failed to start LogInActivity");
        } finally
        {
            GaLog.d(TAG, "Started LogInActivity");
        }

    }


    /** pressing Enter in the password field triggers the Login button */
    private boolean editPassOnKeyListener(int keyCode, KeyEvent event)
    {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            btnLogin.performClick();
            // Returns false even after clicking, so the Enter key event still passes on to the
            // field's default handling.
            return false;
        }
        return false;
    }

    private void btnLoginActionListener(String lastUsername, String lastPassword)
    {
        // The username is trimmed and upper-cased so it matches the upper-cased value saved by
        // storeLastUserData; the password is only trimmed.
        final String username = editLogin.getText().toString().trim().toUpperCase();
        final String password = editPass.getText().toString().trim();

        // validate fields
        if (performValidationClient(username, password))
        {
            // This flag is "N" only after a successful login with the remember checkbox checked,
            // and "Y" after one with it unchecked.
            String shouldLoginOnline = DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue("shouldloginonline");
            // login online when no value is stored or online login is required
            if (shouldLoginOnline == null || "Y".equals(shouldLoginOnline))
            {
                // An absent flag, as on a first run, or "Y" always goes online, whatever was
                // typed.
                loginAction(username, password);
            } else if (username.equals(lastUsername) && password.equals(lastPassword))
            {
                // Offline login needs both typed values to equal the stored ones. Example: after
                // an online login as "abc" with the box checked, "lastusername" is "ABC" and the
                // flag is "N"; typing "abc" and the same password gives "ABC", which matches, so
                // no network call is made.
                offlineLogin(username);
            } else
            {
                // no offline login - last entered user not the same as this login
                loginAction(username, password);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Kept across pauses, so the manager is built only once per activity instance; the login
        // actions call it without a null check.
        if (taskManager == null)
        {
            taskManager = new AsyncTaskManager();
        }
    }

    /**
     * @param username
     * @param password
     * @return true if validation is ok, false otherwise
     */
    private boolean performValidationClient(String username, String password)
    {
        Context context = getApplicationContext();
        // Both values must be non-empty after trimming; a field holding only spaces counts as
        // empty and shows the empty-user message.
        if (!"".equals(username) && !"".equals(password))
        {
            // return no errors
            return true;
        } else
        {
            // show a toast with the error code
            CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_USER);
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only the settings item is handled here; other items go to the superclass.
        if (id == R.id.action_settings)
        {
            String webUserSettingsPassword = null;
            DevicePreferences devicePrefs = null;
            try
            {
                // A failed query is logged and leaves the password null, which counts as "no
                // password" in the check below.
                webUserSettingsPassword = DatabaseHelper.getInstance().getWebUserDbManager().getPDASettingsPassword();
            } catch (SQLException e)
            {
                GaLog.e(TAG, e.getMessage());
            }

            try
            {
                // Any exception while reading device preferences also leaves them null.
                devicePrefs = GarmentAssistantApp.getDevicePreferences();
            } catch (Exception e)
            {
                GaLog.e(TAG, e.getMessage());
            }

            // Settings open directly in edit mode only when there is no settings password and no
            // device preferences; if either exists, the password dialog is shown instead and this
            // activity stays open.
            if (webUserSettingsPassword == null && devicePrefs == null)
            {
                // no settings password and device is not set
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
                startActivity(intent);
                // The login screen is closed when settings open directly.
                finish();
                return true;
            } else
            {
                // ask for the settings password

                FragmentManager fm = getFragmentManager();
                final SettingsPasswordDialog settingsPasswordDialog = new SettingsPasswordDialog();
                Bundle args = new Bundle();
                args.putString(SettingsPasswordDialog.PARAM_TITLE, getString(R.string.txtSettingsMode));
                settingsPasswordDialog.setArguments(args);
                // Shown with an empty fragment tag; this method does not handle what the dialog
                // does after the password is entered.
                settingsPasswordDialog.show(fm, "");

                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param webResp
     * @return true if response was successful, false otherwise and displays the
     *         message related to the error code
     */
    private boolean performLoginValidationResponse(GAResponse webResp)
    {
        if (webResp != null)
        {
            // Any error code other than CODE_OK, including a null code, is a failure; each known
            // code shows its own toast and the method returns false after the checks.
            if (webResp.getErrorCode() == null || !webResp.getErrorCode().equals(ErrorCodes.CODE_OK))
            {
                // This code shows a short toast and then falls through to the remaining checks,
                // still ending in false.
                if (ErrorCodes.CODE_APP_VERSION_TOO_OLD.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_INCORRECT_SERVER_VERSION);
                }
                if (ErrorCodes.CODE_INCORRECT_SERVER_VERSION.equals(webResp.getErrorCode()))
                {
                    CustomToast.showLong(getApplicationContext(), R.string.CODE_INCORRECT_SERVER_VERSION);
                    // The only error code that returns before the other checks.
                    return false;
                }

                if (ErrorCodes.SYSTEM_USER_PASSWORD_NOT_MATCH.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_LOGIN_INVALID_SYS_USER);
                }
                if (ErrorCodes.SYSTEM_USER_INACTIVE.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.SYSTEM_USER_INACTIVE);
                }
                if (ErrorCodes.CODE_WORKSTATION_WRONG.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_WORKSTATION_WRONG);
                }
                // Unknown user, wrong password and failed authentication all share one message.
                if (ErrorCodes.WEB_USER_NOT_FOUND.equals(webResp.getErrorCode()) || ErrorCodes.WEB_USER_PASSWORD_NOT_MATCH.equals(webResp.getErrorCode())
                        || ErrorCodes.CODE_AUTHENTICATION_FAILED.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_LOGIN_INVALID_WEB_USER);
                }
                if (ErrorCodes.WEB_USER_NOT_ACTIVE.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_USER_NOT_ACTIVE);
                }
                if (ErrorCodes.WEB_USER_READONLY.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_USER_READONLY);
                }
                if (ErrorCodes.WEB_USER_NO_CUSTOMERS.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_USER_NO_CUSTOMERS);
                }
                if (ErrorCodes.GENERIC_ERROR.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_UNEXPECTED);
                }
                if (ErrorCodes.CODE_SERVICE_UNAVAILABLE.equals(webResp.getErrorCode()))
                {
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_WRONG_CONFIGURATION);
                }
                // Unknown codes show no toast and still fail the login.
                return false;

            }
        } else
        {
            // A null response counts as an unexpected error.
            CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
            return false;
        }
        return true;
    }

    private void loginAction(final String username, final String password)
    {
        // Every online login starts with the connection test; the login download runs only when
        // that test reports CODE_OK.
        callTestWebServiceBeforeLogin(username, password);
    }

    private void doOnlineLogin(final String username, final String password)
    {
        GaLog.d(TAG, "loginAction");
        DownloadLoginDataWebService webService = new DownloadLoginDataWebService(this);
        try
        {
            // The request carries the app version with the credentials, so the server can answer
            // with a version error code.
            SoapObject request = webService.createRequest(GarmentAssistantApp.retrieveApplicationVersion(this), username, password);

            taskManager.executeTask(webService, request, getResources().getString(R.string.msgLogin), new OnAsyncTaskCompleteListener<GAResponse>()
            {

                @Override
                public void onTaskCompleteSuccess(GAResponse webResp)
                {
                    // A failed check has already shown its message, so the callback just stops and
                    // the user stays on this screen.
                    if (!performLoginValidationResponse(webResp))
                    {
                        return;
                    }

                    final WebUser webUser = webResp.getWebUser();

                    // The steps run in this order: user, customers, tag filters, then login
                    // properties. The first three catch their own SQLExceptions, so this block
                    // only catches failures from storeLastUserData.
                    try
                    {
                        // insert/update the WebUser
                        storeWebUserData(webUser);

                        // insert/update the customers of the web user
                        storeWebUserCustomers(webUser);

                        // insert/update the UHFTagFilters
                        storeUHFTagFilters(webUser);

                        // store the last logged in user properties
                        storeLastUserData();

                    } catch (SQLException e)
                    {
                        GaLog.e(TAG, e.getMessage());
                    }

                    // Navigation goes ahead even if a storage step failed, because every error
                    // above is only logged.
                    GarmentAssistantApp.setLastLoggedInWebUser(webUser);

                    // user is logged in - open the CustomersActivity
                    Intent intent = new Intent(LogInActivity.this, CustomersActivity.class);
                    // The WebUser is passed to the next screen as an extra, so its type must be
                    // one that putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("webUser", webUser);
                    startActivity(intent);
                    finish();
                    // The slide transition is applied after finish, together with the start of the
                    // next activity.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }

                @Override
                public void onTaskFailed(Exception exception)
                {
                    // Each known network failure gets its own message; a null exception shows
                    // nothing here, unlike in the connection test.
                    if (exception instanceof ConnectException)
                    {
                        CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                    } else if (exception instanceof SocketTimeoutException)
                    {
                        CustomToast.showLong(getApplicationContext(), R.string.CODE_CONN_TIMEOUT);
                    } else if (exception instanceof HttpResponseException)
                    {
                        CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE) + " "
                                + getString(R.string.httpError) + exception.getMessage());

                    } else if (exception != null)
                    {
                        GaLog.e(TAG, exception.getMessage(), exception);
                        CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                    }

                }
            });

        } catch (Exception e)
        {
            // Errors while building or starting the request are only logged, and the user sees no
            // message.
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

    private void callTestWebServiceBeforeLogin(final String username, final String password)
    {
        TestConnectionWebService testConnectionWS = new TestConnectionWebService(LogInActivity.this);

        try
        {
            SoapObject request = testConnectionWS.createRequest();

            taskManager.executeTask(testConnectionWS, request, getResources().getString(R.string.msgCheckDataConectivity),
                    new OnAsyncTaskCompleteListener<String>()
                    {

                        @Override
                        public void onTaskCompleteSuccess(String result)
                        {
                            // The test result is logged under SettingsActivity's tag.
                            GaLog.d(SettingsActivity.class.getName(), result);

                            // Calls equals on the result, so the result must not be null; any
                            // value other than CODE_OK is treated as no connectivity.
                            if (result.equals(ErrorCodes.CODE_OK))
                            {
                                doOnlineLogin(username, password);
                            } else
                            {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            }
                        }

                        @Override
                        public void onTaskFailed(Exception exception)
                        {
                            if (exception instanceof ConnectException)
                            {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            } else if (exception instanceof SocketTimeoutException)
                            {
                                // A timeout here uses the test-connection message, which differs
                                // from the login timeout message.
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
                            } else if (exception instanceof HttpResponseException)
                            {
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE) + " "
                                        + getString(R.string.httpError) + exception.getMessage());
                            } else if (exception != null)
                            {
                                GaLog.e(SettingsActivity.class.getName(), exception.getMessage(), exception);
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                            } else
                            {
                                // Unlike the login callback, a null exception still tells the user
                                // the service is unavailable.
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                            }

                        }
                    });

        } catch (Exception e)
        {
            GaLog.e(SettingsActivity.class.getName(), e.getMessage(), e);
        }
    }

    private void offlineLogin(final String username)
    {
        // The user is looked up by the upper-cased username before the try block, so an exception
        // from this lookup is not caught here.
        WebUser webUser = DatabaseHelper.getInstance().getWebUserDbManager().getWebUserByUsername(username);

        try
        {
            if (webUser != null)
            {
                // The timestamp is only set on the in-memory object and is not saved here.
                webUser.setLastLogonTimestamp(System.currentTimeMillis());

                // Rows are matched on the "webuser_id" column by passing the user object. Offline
                // login needs at least one stored customer link; without one the user cannot
                // continue.
                List<WebUserCustomer> wucList = DatabaseHelper.getInstance().getWebUserCustomerDbManager().queryForEq("webuser_id", webUser);
                if (wucList != null && wucList.size() > 0)
                {
                    webUser.setCustomers(new ArrayList<Customer>());
                    for (WebUserCustomer wuc : wucList)
                    {
                        // Each linked customer is loaded by id, so the user's customer list is
                        // rebuilt from local data only; a missing customer row adds whatever
                        // queryForId returns for it.
                        Customer customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(wuc.getCustomerId());
                        webUser.getCustomers().add(customer);
                    }

                    // insert the last user logged in properties
                    try
                    {
                        // The login properties are rewritten from the current checkbox state;
                        // unchecking the box here deletes the stored credentials and forces the
                        // next login online.
                        storeLastUserData();
                    } catch (SQLException e)
                    {
                        GaLog.e(TAG, e.getMessage());
                    }

                    GarmentAssistantApp.setLastLoggedInWebUser(webUser);

                    // user is logged in - open the CustomersActivity
                    Intent intent = new Intent(LogInActivity.this, CustomersActivity.class);
                    intent.putExtra("webUser", webUser);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else
                {
                    // no customers stored locally for this user
                    CustomToast.showShort(getApplicationContext(), R.string.CODE_USER_NO_CUSTOMERS);
                }
            } else
            {
                // No local record for this username shows the invalid-user message.
                CustomToast.showShort(getApplicationContext(), R.string.CODE_LOGIN_INVALID_SYS_USER);

                GaLog.e(TAG, "Web user null in offline login");
            }
        } catch (Exception e)
        {
            GaLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Always returns true, so the options menu is shown every time it is opened.
        return true;
    }

    private void storeWebUserData(final WebUser webUser) {
        // The current app version is set on the user before saving, so the stored record holds the
        // version that last logged in.
        webUser.setLinenAssistantVersion(GarmentAssistantApp.retrieveApplicationVersion(this));

        try
        {
            // The write runs inside one ORMLite transaction through the shared connection source;
            // a SQLException is logged and does not stop the login flow.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> createOrUpdateWebUser(webUser));
        } catch (SQLException e)
        {
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns Void so it can serve as the Callable body that callInTransaction requires.
     */
    private Void createOrUpdateWebUser(WebUser webUser)
    {
        DatabaseHelper.getInstance().getWebUserDbManager().createOrUpdate(webUser);
        return null;
    }


    private void storeWebUserCustomers(final WebUser webUser)
    {
        // The customer list comes from the server response and is read before the transaction
        // starts.
        final List<Customer> customerList = webUser.getCustomers();
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> storeWebUserWebServiceCall(webUser, customerList));
        } catch (SQLException e)
        {
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

    private Void storeWebUserWebServiceCall(final WebUser webUser, final List<Customer> customerList)
    {
        // delete all WebUserCustomers before inserting new ones imported from
        // web service
        DatabaseHelper.getInstance().getWebUserCustomerDbManager().deleteWebUserCustomers(webUser);

        // invalidate the cache to assure that the deleted values are not in the cache anymore
        DatabaseHelper.getInstance().getWebUserCustomerDbManager().clearObjectCache();

        // Loops over the list directly, so the response must include a non-null customer list.
        for (Customer cst : customerList)
        {
            WebUserCustomer wuc = new WebUserCustomer();

            wuc.setWebUser(webUser);
            wuc.setCustomerId(cst.getCustomerId());
            wuc.setImportedTimestamp(System.currentTimeMillis());

            // A new link is created for each customer in the list, with the current time as its
            // import timestamp.
            DatabaseHelper.getInstance().getWebUserCustomerDbManager().create(wuc);

            // if Customer exists already in local db, then keep its
            // last retrieved counters and timestamps
            Customer customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(cst.getCustomerId());
            // For a known customer, the stored counters and timestamps are copied onto the server
            // copy before it is updated, so the update keeps local download and upload history
            // while taking the other fields from the server.
            if (customer != null)
            {
                cst.setLastRetrievedNoIDCodes(customer.getLastRetrievedNoIDCodes());
                cst.setLastRetrievedNoOfProducts(customer.getLastRetrievedNoOfProducts());
                cst.setLastRetrievedNoOfLockers(customer.getLastRetrievedNoOfLockers());
                cst.setTimestampLastDownload(customer.getTimestampLastDownload());
                cst.setTimestampLastUpload(customer.getTimestampLastUpload());

                DatabaseHelper.getInstance().getCustomerDbManager().update(cst);
            } else
            {
                // A new customer is created, and it gets its placeholder product only at this
                // point, so each customer gets one placeholder.
                DatabaseHelper.getInstance().getCustomerDbManager().create(cst);

                // on first insertion of this customer add a placeholder
                // product for unknown items

                CustomerProduct unknownProduct = new CustomerProduct();
                // The placeholder's id is the negative customer id; for example, customer 42 gets
                // product id -42.
                unknownProduct.setCustomerProductId(-cst.getCustomerId());
                unknownProduct.setCustomer(cst);
                unknownProduct.setProductId(-1L);
                unknownProduct.setSizeId(-1L);
                unknownProduct.setFinishingMethodId(-1L);
                unknownProduct.setProductCode("???");
                unknownProduct.setSizeCode("???");
                unknownProduct.setFinMethodCode("???");
                unknownProduct.setProductDescription(getResources().getString(R.string.unknownProduct));
                unknownProduct.setFinMethodDescription("-");
                unknownProduct.setSizeDescription("-");
                unknownProduct.setTypeOfMerchandise(1L);
                // A large sequence number, together with the "???" codes and -1 ids, marks this as
                // the unknown-items product.
                unknownProduct.setSizeSequenceNr(999999L);
                unknownProduct.setUniquelyCodedYN("Y");
                unknownProduct.setOnSiteInventory("Y");
                DatabaseHelper.getInstance().getCustomerProductDbManager().create(unknownProduct);
            }
        }

        return null;
    }

    private void storeUHFTagFilters(WebUser webUser)
    {
        try
        {
            // The filter list is read from the response before the transaction; the loop below
            // needs it to be non-null.
            final List<UHFTagFilter> uhfTagFilters = webUser.getUhfTagFilters();

            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> storeUHFTagFiltersWebServiceCall(uhfTagFilters));
        } catch (SQLException e)
        {
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

    private Void storeUHFTagFiltersWebServiceCall(final List<UHFTagFilter> uhfTagFilters)
    {
        // delete all UHFTagFilters before inserting new ones imported from web service
        DatabaseHelper.getInstance().getUHFTagFilterDbManager().deleteAllRecords();

        // invalidate the cache to assure that the deleted values are not in the cache anymore
        DatabaseHelper.getInstance().getUHFTagFilterDbManager().clearObjectCache();

        // insert the uhfTagFilters
        for (UHFTagFilter uhfTagFilter : uhfTagFilters)
        {
            DatabaseHelper.getInstance().getUHFTagFilterDbManager().create(uhfTagFilter);
        }
        return null;
    }

    private void storeLastUserData() throws SQLException
    {
        // These three objects name the properties; values are set only on the path that needs
        // them.
        final LastUserProperties lastLoggedUserName = new LastUserProperties();
        lastLoggedUserName.setPropertyName("lastusername");

        final LastUserProperties lastLoggedPassword = new LastUserProperties();
        lastLoggedPassword.setPropertyName("lastpassword");

        final LastUserProperties rememberMe = new LastUserProperties();
        rememberMe.setPropertyName("rememberme");

        // if saveLoginCheckBox is checked, then the credentials are stored
        // otherwise the credentials will be deleted from db
        if (saveLoginCheckBox.isChecked())
        {
            // save the username for the last entered user
            lastLoggedUserName.setPropertyValue(editLogin.getText().toString().toUpperCase());
            // Saved as typed; the offline check later compares it with the trimmed password the
            // user types.
            lastLoggedPassword.setPropertyValue(editPass.getText().toString());
            rememberMe.setPropertyValue("Y");

            // Saving the credentials, the offline flag and the checkbox state in one transaction
            // keeps the properties that decide offline login consistent.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    () -> storeLastUserDataWhenSaveIsChecked(lastLoggedUserName, lastLoggedPassword, rememberMe));
        } else
        {
            // The unchecked path deletes the credentials and sets the online flag in one
            // transaction, so the next login cannot go offline.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    () -> storeLastUserDataWhenSaveIsNotChecked(lastLoggedUserName, lastLoggedPassword, rememberMe));
        }
    }

    private Void storeLastUserDataWhenSaveIsNotChecked(LastUserProperties lastLoggedUserName, LastUserProperties lastLoggedPassword, LastUserProperties rememberMe) {
        // The credential rows are deleted by their property objects, so neither the username nor
        // the password stays stored.
        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().delete(lastLoggedUserName);
        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().delete(lastLoggedPassword);

        final LastUserProperties shouldLoginOnline = new LastUserProperties();
        shouldLoginOnline.setPropertyName("shouldloginonline");
        // "Y" forces the next login to go online even if a username and password somehow remain
        // stored.
        shouldLoginOnline.setPropertyValue("Y");

        // remember me setting
        rememberMe.setPropertyValue("N");

        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(shouldLoginOnline);
        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(rememberMe);
        return null;
    }

    private Void storeLastUserDataWhenSaveIsChecked(LastUserProperties lastLoggedUserName, LastUserProperties lastLoggedPassword, LastUserProperties rememberMe) {
        // createOrUpdate replaces the earlier values, so only the latest user's credentials are
        // kept.
        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(lastLoggedUserName);
        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(lastLoggedPassword);

        final LastUserProperties shouldLoginOnline = new LastUserProperties();
        shouldLoginOnline.setPropertyName("shouldloginonline");
        // "N" allows the next login to go offline, but only when the typed credentials match the
        // saved ones.
        shouldLoginOnline.setPropertyValue("N");

        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(shouldLoginOnline);

        DatabaseHelper.getInstance().getLastUserPropertiesDbManager().createOrUpdate(rememberMe);
        return null;
    }
}
