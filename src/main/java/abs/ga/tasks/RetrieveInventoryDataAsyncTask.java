/*
 * Loads a customer's saved products and unique items from the local database on a background
 * thread and caches them in app-wide state, while a progress dialog shows a percentage. The
 * customer and a result holding the products go into GarmentAssistantApp, and the caller gets back
 * a new empty InventoryDataResult. The id codes of every unique item are split and registered in
 * the shared UIContainer singleton, which is cleared first. Progress steps are posted to the UI
 * thread, where percent adds up and the dialog message is updated.
 */
package abs.ga.tasks;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.UniqueItem;
import abs.ga.db.DatabaseHelper;
import abs.ga.reading.UIContainer;
import abs.ga.tasks.requests.InventoryDataRequest;
import abs.ga.tasks.results.InventoryDataResult;
import abs.ga.webservice.AbstractProgressableAsyncTask;

import android.app.Activity;
import android.content.Context;

import java.sql.SQLException;
import java.util.List;

public class RetrieveInventoryDataAsyncTask extends AbstractProgressableAsyncTask<InventoryDataRequest, InventoryDataResult> {
    private static final String TAG = "RetrieveInventoryDataAsyncTask";

    private final String loadingMessage;
    /**
     * Must be an Activity, because progress updates are posted through its runOnUiThread.
     */
    private final Context context;
    /**
     * Running total shown in the message; it is changed only on the UI thread and capped at 100.
     */
    private int percent = 0;

    public RetrieveInventoryDataAsyncTask(Context context, String loadingMessage) {
        super(context);
        this.context = context;
        this.loadingMessage = loadingMessage;
    }

    @Override
    protected InventoryDataResult performTaskInBackground(InventoryDataRequest request) throws Exception {
        // Cache the last customer reading to be used elsewhere
        GarmentAssistantApp.setLastCustomer(request.getCustomer());
        // The loaded data is cached here rather than returned; if a SQLException occurs, the
        // cached result keeps only what was set before it.
        GarmentAssistantApp.setLastInventoryDataResult(retrieveDataFromTheDatabase(request.getCustomer()));


        return new InventoryDataResult();
    }

    @Override
    public void onStartProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                GaLog.e(TAG, "Error on onStartProgress" + e.getMessage() +
                        (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"));
            }
        }
    }
    /*
     * Accesses the local database to retrieve data previously saved from the Webservice
     * */
    private InventoryDataResult retrieveDataFromTheDatabase(Customer customer) {
        InventoryDataResult cachedInventoryDataResult = new InventoryDataResult();        

        try {
            // Fixed steps of 1, 4 and 15 take 20 percent for the queries, which leaves 80 for the
            // unique items.
            incrementPercent(1);
            List<CustomerProduct> customerProducts = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForEq("customer_id", customer);
            cachedInventoryDataResult.setCustomerProducts(customerProducts);

            incrementPercent(4);
            List<UniqueItem> uniqueItems = DatabaseHelper.getInstance().getUniqueItemDbManager().queryForEq("customer_id", customer);

            incrementPercent(15);

            UIContainer.getInstance().clearContainer();

            UIContainer uiContainerInstance = UIContainer.getInstance();
            int uniqueItemCount = uniqueItems.size();

            if(uniqueItemCount > 0) {
                // The integer division happens before rounding, so 3 items give 26 per item (78 in
                // total), and more than 80 items give 0 per item.
                int percentPerIteration = Math.round(80/uniqueItemCount);
                for(UniqueItem ui : uniqueItems){
                    // Each id code string is split on commas and on the letters Y, S and N, and
                    // every piece is registered against the item's customer product.
                    String[] idCodes = new String(ui.getIdCode()).split("[,YSN]");
                    for(String s : idCodes){
                        uiContainerInstance.addUI(s, ui.getCustomerProductId());
                    }

                    incrementPercent(percentPerIteration);

                }
            }

            // Tops up toward 100 from the value of percent read on this thread; the cap in
            // incrementPercentage keeps the total from going past 100.
            incrementPercent(100-percent);
        } catch (SQLException e) {
            GaLog.e(TAG, e.getMessage());
        }

        return cachedInventoryDataResult;
    }

    private void incrementPercent(int p) {
        ((Activity) context).runOnUiThread( () -> {
            incrementPercentage(p);
        });
    }

    private void incrementPercentage(int p) {
        percent += p;
        if (percent > 100)  percent = 100;

        setMessage(percent + "% " + loadingMessage);
        try {
            // This runs on the UI thread, so each step pauses that thread for 10 ms.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            GaLog.d(TAG, e.getMessage());
        }
    }
}
