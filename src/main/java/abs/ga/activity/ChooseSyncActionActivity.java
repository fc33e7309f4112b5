/*
 * Shows one customer's sync screen and drives the exchange of that customer's data with the
 * server. A download click runs a chain of asynchronous steps through the shared task manager. The
 * chain is a connection test, then products, then lockers when the customer feeds lockers, then
 * unique items, and last a database update fed by the lists that earlier steps left in the fields.
 * An upload click runs a connection test, sends the scans still marked new, then marks them
 * exported and stamps the upload time. Inventory and locker feeding open their scan screens only
 * when base data was downloaded today, and the error dialog can lead to a phone call to customer
 * service after a permission check.
 */
package abs.ga.activity;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.GAResponse;
import abs.ga.dao.Locker;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UniqueItem;
import abs.ga.db.DatabaseHelper;
import abs.ga.dialogs.ErrorTransactionDialog;
import abs.ga.tasks.DatabaseUpdateAsyncTask;
import abs.ga.tasks.RetrieveInventoryDataAsyncTask;
import abs.ga.tasks.requests.DatabaseUpdateRequest;
import abs.ga.tasks.requests.InventoryDataRequest;
import abs.ga.tasks.results.InventoryDataResult;
import abs.ga.util.CustomToast;
import abs.ga.util.PermissionsUtil;
import abs.ga.util.Utils;
import abs.ga.webservice.AsyncTaskManager;
import abs.ga.webservice.OnAsyncTaskCompleteListener;
import abs.ga.webservices.DownloadCustomerDataWebService;
import abs.ga.webservices.ErrorCodes;
import abs.ga.webservices.TestConnectionWebService;
import abs.ga.webservices.UploadCustomerDataWebService;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;

/**
 * Acts as the error dialog's listener (actionYes) and as the permission listener
 * (onPermissionGranted), so a dialog button press goes through the permission check before any
 * call is placed.
 */
public class ChooseSyncActionActivity extends Activity implements ErrorTransactionDialog.ErrorTransactionDialogListener, PermissionsUtil.PermissionListener {

    private final static String TAG = ChooseSyncActionActivity.class.getName();
    /**
     * Results of the connection tests are logged under the settings screen's class name instead of
     * this class's tag.
     */
    private final static String TAG_SETTINGS_ACTIVITY = SettingsActivity.class.getName();

    /**
     * Created in onResume rather than onCreate, which runs before the user can click anything, so
     * every click handler can use it; all network and database tasks on this screen go through it.
     */
    private AsyncTaskManager taskManager;    // Manages async tasks

    // GUI - Required
    private Button inventoryButton;
    private Button lockerFeedingButton;
    private Button downloadDataBtn;
    private Button uploadDataBtn;
    private TextView customerName;
    private TextView customerAddress;
    private TextView tvDownloadedProducts;
    private TextView tvDownloadedIDCodes;
    private TextView tvLockers;
    private TextView tvPendingScansNo;
    private TextView tvLastUploadedDate;
    private TextView tvLastDownloadDate;
    /**
     * Label for the locker count, shown and hidden together with tvLockers.
     */
    private TextView lblLocker;

    // Core
    private Customer customer;
    /**
     * These three lists are filled one by one by the download callbacks and read together only in
     * updateDatabaseAfterDownload. lockers keeps its previous value, null on a fresh screen, when
     * the customer does not feed lockers, because that step is skipped.
     */
    private List<UniqueItem> uniqueItems = null;
    private List<CustomerProduct> customerProducts = null;
    private List<Locker> lockers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup is logged and swallowed, leaving the screen with whatever was
        // bound before the failure; the finally block logs the start message in both cases.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_choose_sync_action);
            inventoryButton = findViewById(R.id.start_inventory_button);
            lockerFeedingButton = findViewById(R.id.btn_locker_feeding);
            customerName = findViewById(R.id.customerName);
            customerAddress = findViewById(R.id.customerAddress);
            downloadDataBtn = findViewById(R.id.base_data_download_button);
            uploadDataBtn = findViewById(R.id.transactions_upload_button);
            tvDownloadedProducts = findViewById(R.id.tvDownloadedProducts);
            tvDownloadedIDCodes = findViewById(R.id.tvNoDownloadedIDCodes);
            tvLockers = findViewById(R.id.tvLockers);
            tvPendingScansNo = findViewById(R.id.tvNoScans);
            tvLastDownloadDate = findViewById(R.id.lsdDate);
            tvLastUploadedDate = findViewById(R.id.lsuDate);
            lblLocker = findViewById(R.id.txtLockers);
            // Only the customer id of this object is used by the refresh below, which replaces the
            // field with the copy stored in the database.
            customer = GarmentAssistantApp.getLastCustomer();

            // Map the customer object to view
            mapObjectsToView();

            // Add Buttons Click Listeners
            addListenersOnComponents();

            // Runs before the dates are set because it reloads the customer from the database, so
            // both dates come from the stored timestamps.
            refreshWithNoOfRowsInDB();

            setTextViewDate(tvLastUploadedDate, getLastUploadedDate());
            setTextViewDate(tvLastDownloadDate, getLastDownloadDate());

            // Keeps the display on while this screen is shown, which covers the long download and
            // upload tasks.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            GaLog.e(TAG, "Failed to start ChooseSyncActionActivity");
        } finally {
            GaLog.d(TAG, "Started ChooseSyncActionActivity");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Stretches the two vertical dividers to the height of their layouts. This waits for
        // window focus because views have been measured by then, while getHeight still returns 0
        // during onCreate.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            RelativeLayout relativeLayout = findViewById(R.id.relativeLayout1);
            View dividerView0 = findViewById(R.id.dividerV);
            RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) dividerView0.getLayoutParams();
            params0.height = relativeLayout.getHeight();
            dividerView0.setLayoutParams(params0);

            View dividerView = findViewById(R.id.dividerV2);
            RelativeLayout relativeLayout2 = findViewById(R.id.relativeLayout2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            params.height = relativeLayout2.getHeight();
            dividerView.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume(){
        // The counts are refreshed on every return to this screen, so scans made in the scanning
        // screens show up as pending uploads.
        super.onResume();
        if(taskManager == null){
            taskManager = new AsyncTaskManager();
        }
        refreshWithNoOfRowsInDB();
    }

    @Override
    public void onBackPressed() {
        // Slides out to the right, the reverse of the slide-left used when moving forward from
        // this screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Map the customer details to the UI
     */
    private void mapObjectsToView() {
        // Each flag controls one group of views: the inventory flag controls the inventory button;
        // the locker flag controls the locker button, the locker count and its label. GONE also
        // frees the space the views would take.
        customerName.setText(customer.getCustomerName());
        customerAddress.setText(customer.getCustomerAddressString());
        inventoryButton.setVisibility(customer.isInventoryYN() ? View.VISIBLE : View.GONE);
        lockerFeedingButton.setVisibility(customer.isLockerFeedScanYN() ? View.VISIBLE : View.GONE);
        tvLockers.setVisibility(customer.isLockerFeedScanYN() ? View.VISIBLE : View.GONE);
        lblLocker.setVisibility(customer.isLockerFeedScanYN() ? View.VISIBLE : View.GONE);
    }

    /**
     * Set actions to components when clicking them
     */
    private void addListenersOnComponents() {

        // Each button forwards to one action method; the upload button is enabled or disabled by
        // refreshWithNoOfRowsInDB.
        inventoryButton.setOnClickListener(v -> actionInventory());

        downloadDataBtn.setOnClickListener(v -> actionDownload());

        uploadDataBtn.setOnClickListener(v -> actionUpload());

        lockerFeedingButton.setOnClickListener(v -> actionLockerFeeding());
    }

    /**
     * Action when clicking Inventory button
     */
    private void actionInventory() {
        // Disabled while the check and any retrieval task run, so a second tap cannot start a
        // second task; every exit path below enables it again.
        inventoryButton.setEnabled(false);
        Customer lastPreparedCustomer = GarmentAssistantApp.getLastPreparedCustomer();
        // A timestamp of 0 means base data was never downloaded; otherwise the download must have
        // happened today, and any earlier day shows the download request message.
        if (customer.getTimestampLastDownload() == 0 || !Utils.isDateToday(customer.getTimestampLastDownload())) {
            CustomToast.showLong(this, getResources().getString(R.string.msgPleaseDonwloadFreshBaseData));
            inventoryButton.setEnabled(true);
        } else {
            // Inventory data is prepared by a task only when no customer was prepared yet or the
            // last prepared one has another id; for the same customer the stored data is reused
            // and the product check runs at once.
            if (lastPreparedCustomer == null || lastPreparedCustomer.getCustomerId() != customer.getCustomerId()) {
                RetrieveInventoryDataAsyncTask task = new RetrieveInventoryDataAsyncTask(this, getResources().
                        getString(R.string.loadingBtnInventory));
                InventoryDataRequest request = new InventoryDataRequest(customer, this);
                taskManager.executeTask(task, request, getResources().getString(R.string.loadingBtnInventory), new OnAsyncTaskCompleteListener<InventoryDataResult>() {
                    @Override
                    public void onTaskCompleteSuccess(InventoryDataResult result) {
                        inventoryButton.setEnabled(true);
                        GaLog.d("INVENTORY - CHOOSE ACTION ACTIVITY", "SUCCESS");
                        // Recording this customer as prepared lets the next inventory click skip
                        // the retrieval task.
                        GarmentAssistantApp.setLastPreparedCustomer(customer);
                        try {
                            // Scans already marked exported are removed for this customer; a
                            // failure is only logged and the flow goes on to the product check.
                            DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(customer, ScanTransaction.STATUS_EXPORTED);
                        } catch (Exception e) {
                            GaLog.e(TAG, "Problem deleting scan transactions " + e.getMessage());
                        }
                        // Counts the products that are both kept for on-site inventory and
                        // uniquely coded, with both flags compared to "Y" ignoring case. For
                        // example, products flagged (Y,Y), (Y,N) and (y,Y) give a count of 2.
                        List<CustomerProduct> customerProducts = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomer(customer);
                        int counter = 0;
                        for (CustomerProduct customerProduct : customerProducts) {
                            if ("Y".equalsIgnoreCase(customerProduct.isOnSiteInventory()) && "Y".equalsIgnoreCase(customerProduct.isUniquelyCodedYN())) {
                                counter++;
                            }
                        }
                        // At least two qualifying products are needed to start scanning; a count
                        // of 0 or 1 shows the message and keeps this screen.
                        if (counter <= 1) {
                            CustomToast.showLong(ChooseSyncActionActivity.this, getResources().getString(R.string.msgProductsAreNotSetForInv));
                            inventoryButton.setEnabled(true);
                            return;
                        }
                        // The device preference picks the multi-read or the single-read scan
                        // screen. finish removes this screen from the back stack, so leaving the
                        // scan screen does not return here.
                        if (GarmentAssistantApp.getDevicePreferences().isMultiReadMode()) {
                            Intent intent = new Intent(ChooseSyncActionActivity.this, ScanProductsMRActivity.class);
                            startActivity(intent);
                            finish();
                            // Called after startActivity and finish so the forward slide-left
                            // animation replaces the default transition.
                            ChooseSyncActionActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            Intent intent = new Intent(ChooseSyncActionActivity.this, ScanProductsSRActivity.class);
                            startActivity(intent);
                            finish();
                            ChooseSyncActionActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        }

                    }

                    @Override
                    public void onTaskFailed(Exception e) {
                        // The failure is only logged and the button enabled again; no message is
                        // shown to the user.
                        inventoryButton.setEnabled(true);
                        GaLog.e("INVENTORY - CHOOSE ACTION ACTIVITY", e.getMessage());
                    }
                });
            } else {
                // Same product count and screen choice as in the success callback above, run
                // directly because this customer's data was already prepared.
                inventoryButton.setEnabled(true);
                List<CustomerProduct> customerProducts = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomer(customer);
                int counter = 0;
                for (CustomerProduct customerProduct : customerProducts) {
                    if ("Y".equalsIgnoreCase(customerProduct.isOnSiteInventory()) && "Y".equalsIgnoreCase(customerProduct.isUniquelyCodedYN())) {
                        counter++;
                    }
                }
                if (counter <= 1) {
                    CustomToast.showLong(ChooseSyncActionActivity.this, getResources().getString(R.string.msgProductsAreNotSetForInv));
                    inventoryButton.setEnabled(true);
                    return;
                }
                if (GarmentAssistantApp.getDevicePreferences().isMultiReadMode()) {
                    Intent intent = new Intent(ChooseSyncActionActivity.this, ScanProductsMRActivity.class);
                    startActivity(intent);
                    finish();
                    ChooseSyncActionActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(ChooseSyncActionActivity.this, ScanProductsSRActivity.class);
                    startActivity(intent);
                    finish();
                    ChooseSyncActionActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * Action when clicking Download button
     */
    private void actionDownload() {

        // Get the number of scan transactions not yet uploaded
        int noSTs;
        try {
            // Counts this customer's scans still at the new status; a database error is treated as
            // zero, which lets the download go ahead.
            noSTs = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionNo(customer, ScanTransaction.STATUS_NEW);
        } catch (SQLException e) {
            noSTs = 0;
            GaLog.e(TAG, "Could not retrieve scan transaction no " + e.getMessage());
        }
        // Any pending new scan blocks the download, for example 3 new scans show the upload
        // reminder and no request is sent.
        if (noSTs > 0) { // Upload reminder
            CustomToast.showLong(this, getResources()
                    .getString(R.string.msgUploadTransactionsFirst));
        } else { // Call Download
            callTestWebServiceBeforeDownload();
        }
    }
    /**
     * Action when clicking Upload button
     */
    private void actionUpload() {
        // Has no pending-scan check of its own; the upload button is only enabled when the refresh
        // found at least one new scan.
        callTestWebServiceBeforeUpload();
    }

    /**
     * Check device connectivity
     */
    private void callTestWebServiceBeforeDownload() {
        // Disabled for the connection test; each callback and the catch block enable it again once
        // the test returns or fails, whatever its answer.
        downloadDataBtn.setEnabled(false);
        final TestConnectionWebService testConnectionWebService = new TestConnectionWebService(this);
        try {
            SoapObject soapObject = testConnectionWebService.createRequest();
            taskManager.executeTask(testConnectionWebService, soapObject, getResources().getString(R.string.msgCheckDataConectivity),
                    new OnAsyncTaskCompleteListener<String>() {
                        @Override
                        public void onTaskCompleteSuccess(String result) {
                            GaLog.d(TAG_SETTINGS_ACTIVITY, result);
                            // Only the exact OK code starts the download chain; any other reply is
                            // shown as a connectivity problem.
                            if (result.equals(ErrorCodes.CODE_OK)) {
                                downloadProductData();
                            } else {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            }
                            downloadDataBtn.setEnabled(true);
                        }
                        @Override
                        public void onTaskFailed(Exception e) {
                            // Maps the failure type to a message: a refused connection gives the
                            // connectivity text, a timeout gives the timeout text, an HTTP error
                            // gives the service text plus the HTTP error and exception message,
                            // and anything else is logged with the general service text. A null
                            // exception shows nothing.
                            if (e instanceof ConnectException) {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            } else if (e instanceof SocketTimeoutException) {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
                            } else if (e instanceof HttpResponseException) {
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE) +
                                        " " + getString(R.string.httpError) + e.getMessage());
                            } else if (e != null) {
                                GaLog.e(TAG_SETTINGS_ACTIVITY, e.getMessage(), e);
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                            }
                            downloadDataBtn.setEnabled(true);
                        }
                    });
        } catch (Exception ex) {
            // A failure while building or starting the test request is only logged, with the
            // button enabled again.
            downloadDataBtn.setEnabled(true);
            GaLog.e(TAG_SETTINGS_ACTIVITY, ex.getMessage(), ex);
        }
    }

    /**
     * Check device connectivity
     */
    private void callTestWebServiceBeforeUpload() {
        // Same test and message mapping as the download version, without disabling any button; on
        // OK it starts uploadScansData.
        final TestConnectionWebService testConnectionWebService = new TestConnectionWebService(this);
        try {
            SoapObject soapObject = testConnectionWebService.createRequest();
            taskManager.executeTask(testConnectionWebService, soapObject, getResources().getString(R.string.msgCheckDataConectivity),
                    new OnAsyncTaskCompleteListener<String>() {
                        @Override
                        public void onTaskCompleteSuccess(String result) {
                            GaLog.d(TAG_SETTINGS_ACTIVITY, result);
                            if (result.equals(ErrorCodes.CODE_OK)) {
                                uploadScansData();
                            } else {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            }
                        }

                        @Override
                        public void onTaskFailed(Exception e) {
                            if (e instanceof ConnectException) {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                            } else if (e instanceof SocketTimeoutException) {
                                CustomToast.showLong(getApplicationContext(), R.string.CODE_TEST_CONN_TIMEOUT);
                            } else if (e instanceof HttpResponseException) {
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE) + " " +
                                        getString(R.string.httpError) + e.getMessage());
                            } else if (e != null) {
                                GaLog.e(TAG_SETTINGS_ACTIVITY, e.getMessage(), e);
                                CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_SERVICE_UNAVAILABLE));
                            }
                        }
                    });
        } catch (Exception ex) {
            GaLog.e(TAG_SETTINGS_ACTIVITY, ex.getMessage(), ex);
        }
    }

    /**
     * Last fetch of the download chain: on OK it stores the unique items and starts the database
     * update, otherwise the error dialog shows the unique item failure message.
     */
    private void downloadUIData() {
        GaLog.d(TAG, "downloadUIData");
        DownloadCustomerDataWebService downloadCustomerDataWebService = new DownloadCustomerDataWebService(this, DownloadCustomerDataWebService.OPERATION_RETRIEVE_UI);

        try {
            // All three download operations send the same three values, application version,
            // logged-in web user id and customer id; only the operation constant given to the
            // service differs.
            SoapObject soapObject = downloadCustomerDataWebService.createRequest(GarmentAssistantApp.retrieveApplicationVersion(ChooseSyncActionActivity.this), GarmentAssistantApp.getLastLoggedInWebUser().getWebUserId(), customer.getCustomerId());
            taskManager.executeTask(downloadCustomerDataWebService, soapObject, getResources().
                            getString(R.string.loadingUI),
                    new OnAsyncTaskCompleteListener<GAResponse>() {
                        @Override
                        public void onTaskCompleteSuccess(GAResponse webResult) {
                            if (webResult.getErrorCode().equals(ErrorCodes.CODE_OK)) {
                                uniqueItems = webResult.getUniqueItems();
                                updateDatabaseAfterDownload();
                            } else {
                                showMessage(new Exception("Error in downloading the unique item data "), R.string.msgDownloadUIFailed);
                            }
                        }
                        @Override
                        public void onTaskFailed(Exception e) {
                            showMessage(e, R.string.msgDownloadUIFailed);
                        }
                    });
        } catch (Exception ex) {
            // Errors raised while building or starting the request are only logged, and the
            // download button is enabled again.
            downloadDataBtn.setEnabled(true);
            GaLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * First fetch of the download chain, started only after a successful connection test.
     */
    private void downloadProductData() {
        GaLog.d(TAG, "downloadProductData");
        DownloadCustomerDataWebService downloadCustomerDataWebService = new DownloadCustomerDataWebService(this, DownloadCustomerDataWebService.OPERATION_RETRIEVE_PRODUCTS);

        try {
            SoapObject soapObject = downloadCustomerDataWebService.createRequest(GarmentAssistantApp.retrieveApplicationVersion(ChooseSyncActionActivity.this), GarmentAssistantApp.getLastLoggedInWebUser().getWebUserId(), customer.getCustomerId());
            taskManager.executeTask(downloadCustomerDataWebService, soapObject,
                    getResources().getString(R.string.loadingPROD),
                    new OnAsyncTaskCompleteListener<GAResponse>() {
                        @Override
                        public void onTaskCompleteSuccess(GAResponse webResult) {
                            if (webResult.getErrorCode().equals(ErrorCodes.CODE_OK)) {
                                customerProducts = webResult.getCustomerProducts();
                                // Chooses the next step. A locker-feeding customer goes products,
                                // lockers, unique items, database update; any other customer goes
                                // products, unique items, database update.
                                if (customer.isLockerFeedScanYN()) {
                                    downloadLockerData();
                                } else {
                                    downloadUIData();
                                }
                            } else {
                                showMessage(new Exception("Error in downloading the products"), R.string.msgDownloadProductsFailed);
                            }
                        }
                        @Override
                        public void onTaskFailed(Exception e) {
                            showMessage(e, R.string.msgDownloadProductsFailed);
                        }
                    });
        } catch (Exception ex) {
            GaLog.e(TAG, ex.getMessage(), ex);
            downloadDataBtn.setEnabled(true);
        }
    }

    private void downloadLockerData() {
        GaLog.d(TAG, "downloadLockerData");
        DownloadCustomerDataWebService downloadCustomerDataWebService = new DownloadCustomerDataWebService(this, DownloadCustomerDataWebService.OPERATION_RETRIEVE_LOCKERS);

        try {
            SoapObject soapObject = downloadCustomerDataWebService.createRequest(GarmentAssistantApp.retrieveApplicationVersion(ChooseSyncActionActivity.this), GarmentAssistantApp.getLastLoggedInWebUser().getWebUserId(), customer.getCustomerId());
            taskManager.executeTask(downloadCustomerDataWebService, soapObject,
                    getResources().getString(R.string.loadingLockers),
                    new OnAsyncTaskCompleteListener<GAResponse>() {
                        @Override
                        public void onTaskCompleteSuccess(GAResponse webResult) {
                            if (webResult.getErrorCode().equals(ErrorCodes.CODE_OK)) {
                                // Kept in the field until the database update reads it.
                                lockers = webResult.getLockersList();
                                downloadUIData();

                            } else {
                                showMessage(new Exception("Error in downloading the locker data"), R.string.msgDownloadLockerFailed);
                            }
                        }
                        @Override
                        public void onTaskFailed(Exception e) {
                            showMessage(e, R.string.msgDownloadLockerFailed);
                        }
                    });
        } catch (Exception ex) {
            downloadDataBtn.setEnabled(true);
            GaLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Shows the error dialog with the given message resource plus the hint text, then logs the
     * exception; callers always pass a non-null exception, since its message is read here.
     */
    private void showMessage(Exception exception, int message) {
        displayErrorMessageForTransaction(getResources().getString(message) + "\n" + getResources().getString(R.string.msgIfTheProblemPersists));
        GaLog.e(TAG, exception.getMessage(), exception);
    }

    private void updateDatabaseAfterDownload() {
        // Bundles the customer and the three lists collected by the download chain into one
        // request for the database task.
        DatabaseUpdateRequest databaseUpdateRequest = new DatabaseUpdateRequest();
        databaseUpdateRequest.setCustomerProducts(customerProducts);
        databaseUpdateRequest.setCustomer(customer);
        databaseUpdateRequest.setLockers(lockers);
        databaseUpdateRequest.setUniqueItems(uniqueItems);
        DatabaseUpdateAsyncTask updateAsyncTask = new DatabaseUpdateAsyncTask(this);
        try {
            taskManager.executeTask(updateAsyncTask, databaseUpdateRequest,
                    getResources().getString(R.string.loadingSDB),
                    new OnAsyncTaskCompleteListener<String>() {
                        @Override
                        public void onTaskCompleteSuccess(String webResult) {
                            // The data just stored counts as prepared, so a later inventory click
                            // for this customer skips the retrieval task.
                            GarmentAssistantApp.setLastPreparedCustomer(customer);
                            try {
                                // Exported scans are cleared the same way as after inventory
                                // preparation; a failure is only logged.
                                DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(customer, ScanTransaction.STATUS_EXPORTED);
                            } catch (Exception e) {
                                GaLog.e(TAG, "Problem deleting scan transactions " + e.getMessage());
                            }
                            // The refresh reloads the customer from the database, so the counts
                            // and dates shown below come from the stored row.
                            refreshWithNoOfRowsInDB();
                            setTextViewDate(tvLastUploadedDate, getLastUploadedDate());
                            setTextViewDate(tvLastDownloadDate, getLastDownloadDate());
                        }
                        @Override
                        public void onTaskFailed(Exception e) {
                            showMessage(e, R.string.msgStoreInDatabaseFailed);
                        }
                    });
        } catch (Exception e) {
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Set the date in the corresponding textview, or a placeholder text when there is no date
     *
     * @param tvDate  the textview
     * @param date    the date object
     */
    private void setTextViewDate(TextView tvDate, Date date) {
        // A null date means the timestamp was 0, which shows the placeholder text instead of a
        // formatted date.
        if (date != null) {
            tvDate.setText(Utils.formatDateUsingDeviceSettings(this, date, true));
        }
        else{
            tvDate.setText(getResources().getString(R.string.nothingUploadedYet));
        }
    }

    /**
     * Load number of scans in data base for this Customer and display it
     */
    private void refreshWithNoOfRowsInDB() {
        // Replaces the field with the stored row for the same id. If no row is found the field
        // becomes null and the views keep their previous text.
        customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(customer.getCustomerId());
        if (customer == null) {
            return;
        }
        int noScans;
        long noProducts, noIDCodes, noLockers;
        // Products, ID codes and lockers come from counters stored on the customer, while pending
        // scans are counted live in the database.
        noIDCodes = customer.getLastRetrievedNoIDCodes();
        noProducts = customer.getLastRetrievedNoOfProducts();
        noLockers =  customer.getLastRetrievedNoOfLockers();
        try {
            // A database error counts as zero pending scans, which also disables the upload button
            // below.
            noScans = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionNo(customer, ScanTransaction.STATUS_NEW);
        } catch (SQLException e) {
            noScans = 0;
            GaLog.e(TAG, "Could not retrieve scan transaction no " + e.getMessage());
        }

        tvDownloadedProducts.setText(String.valueOf(noProducts));
        tvDownloadedIDCodes.setText(String.valueOf(noIDCodes));
        tvLockers.setText(String.valueOf(noLockers));
        tvPendingScansNo.setText(String.valueOf(noScans));
        // Upload is possible only with at least one new scan, for example 0 disables the button
        // and 2 enables it.
        uploadDataBtn.setEnabled(noScans > 0);

    }

    /**
     * Reads this customer's new scans and builds the request from them before checking whether
     * there are any.
     */
    private void uploadScansData() {
        GaLog.d(TAG, "uploadCountsData");
        UploadCustomerDataWebService uploadCustomerDataWebService = new UploadCustomerDataWebService(this, UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS);
        try {
            // Retrieve scans
            List<ScanTransaction> scanTransactionList = DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionsForCustomer(customer, ScanTransaction.STATUS_NEW);
            // Prepare request
            SoapObject soapObject = uploadCustomerDataWebService.createRequest(scanTransactionList);
            // With a null or empty list no request is sent, and the post-upload steps run at once,
            // so the upload time is still stamped.
            if (scanTransactionList != null && scanTransactionList.size() > 0) {
                taskManager.executeTask(uploadCustomerDataWebService, soapObject,
                        getResources().getString(R.string.uploadST),
                        new OnAsyncTaskCompleteListener<GAResponse>() {
                            @Override
                            public void onTaskCompleteSuccess(GAResponse webResult) {
                                // A reply other than "OK" leaves the scans at status 0 and shows
                                // the failure.
                                if (webResult.getErrorCode().equals(ErrorCodes.CODE_OK)) {
                                    actionsAfterUpload();
                                } else {
                                    showMessage(new Exception("Error in uploading the scans"), R.string.msgUploadScansFailed);
                                }
                            }

                            @Override
                            public void onTaskFailed(Exception e) {
                                showMessage(e, R.string.msgUploadScansFailed);
                            }
                        });
            } else {
                actionsAfterUpload();
            }
        } catch (Exception ex) {
            GaLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Marks the customer's scans exported, stamps the upload time on both this customer and the
     * app's last customer, stores the customer, then refreshes the screen.
     */
    private void actionsAfterUpload() {
        try {
            // Update the status of the scans
            DatabaseHelper.getInstance().getScanTransactionDbManager().updateStatusScanTransactions(customer, ScanTransaction.STATUS_EXPORTED);

            //Update last Upload Time to current date
            customer.setTimestampLastUpload(System.currentTimeMillis());

            //Update Last Customer Upload Time to current date
            GarmentAssistantApp.getLastCustomer().setTimestampLastUpload(System.currentTimeMillis());

            //Store in database
            DatabaseHelper.getInstance().getCustomerDbManager().update(customer);

            // Must follow the database update, because the refresh reloads the customer from the
            // database and would otherwise drop the new upload time.
            refreshWithNoOfRowsInDB();

            // Only the upload date changes here; the download date is left as shown.
            setTextViewDate(tvLastUploadedDate, getLastUploadedDate());

        } catch (SQLException ex) {
            GaLog.e(TAG, ex.getMessage());
        }
    }

    private Date getLastDownloadDate() {
        // A stored timestamp of 0 means never downloaded and gives null, which setTextViewDate
        // turns into the placeholder text.
        Date date = null;
        if (customer.getTimestampLastDownload() != 0) {
            date = new Date(customer.getTimestampLastDownload());
        }
        return date;
    }

    private Date getLastUploadedDate() {
        // Same rule as for the download date: 0 gives null, any other value is read as
        // milliseconds since the epoch.
        Date date = null;
        if (customer.getTimestampLastUpload() != 0) {
            date = new Date(customer.getTimestampLastUpload());
        }
        return date;
    }

    /**
     * Show the error dialog, with the customer service phone number when one is set
     *
     * @param message the error message
     */
    private void displayErrorMessageForTransaction(String message) {
        // Builds the dialog arguments from the message and the web user's customer service phone.
        FragmentManager fm = this.getFragmentManager();
        ErrorTransactionDialog errorTransactionDialog = new ErrorTransactionDialog();
        message = message + "\n";
        Bundle args = new Bundle();
        args.putString(ErrorTransactionDialog.PARAM_TITLE, this.getString(R.string.titleError));
        // The call button and the phone line appear only when the phone has more than one
        // character; for example a one-character value hides both.
        if (GarmentAssistantApp.getLastLoggedInWebUser().getCustServicePhone() != null && GarmentAssistantApp.getLastLoggedInWebUser().getCustServicePhone().length() > 1) {
            args.putBoolean(ErrorTransactionDialog.PARAM_CALL_BUTTON_ACTIVE, true);
            message += "\n" + getResources().getString(R.string.lblPhoneNo) + " " + GarmentAssistantApp.getLastLoggedInWebUser().getCustServicePhone() + "\n\n";
        } else {
            args.putBoolean(ErrorTransactionDialog.PARAM_CALL_BUTTON_ACTIVE, false);
        }
        args.putString(ErrorTransactionDialog.PARAM_MESSAGE, message);
        errorTransactionDialog.setArguments(args);
        // The dialog is shown through the fragment manager with an empty tag.
        errorTransactionDialog.show(fm, "");
    }

    @Override
    public void actionYes() {
        // Reached from the dialog's call button; the phone permission result comes back through
        // onPermissionGranted, which places the call.
        PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_PHONE);
    }

    private void callCustomerService() {
        //Get Customer service phone number.
        String customerServicePhoneNo = GarmentAssistantApp.getLastLoggedInWebUser().getCustServicePhone();
        // ACTION_CALL dials at once instead of opening the dialer, which is why the phone
        // permission is checked first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + customerServicePhoneNo));
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Starts as unknown so that a missing telephony service counts as no SIM and shows the
        // toast.
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (telephonyManager != null) {
            simState = telephonyManager.getSimState();
        }
        // Only call when the SIM is ready
        if (simState != TelephonyManager.SIM_STATE_READY) {
            CustomToast.showLong(this, getResources().getString(R.string.msgMissingSim));
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Open the Locker Feeding screen when the base data was downloaded today
     */
    private void actionLockerFeeding() {
        // Needs base data downloaded today, as inventory does, but runs no product check and does
        // not disable the button.
        if (customer.getTimestampLastDownload() == 0 || !Utils.isDateToday(customer.getTimestampLastDownload())) {
            CustomToast.showLong(this, getResources().getString(R.string.msgPleaseDonwloadFreshBaseData));
        } else {
            // This screen is not finished here, so going back from locker feeding returns to it.
            startActivity(new Intent(getApplicationContext(), LockerFeedingActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }


    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        // Places the call once the phone permission is granted.
        callCustomerService();
    }

    /**
     * Callback for when permission requested by this activity has been evaluated
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwards the system's answer with the phone request code, so a grant leads to
        // onPermissionGranted and the call.
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this,PermissionsUtil.REQUEST_PHONE);
    }
}
