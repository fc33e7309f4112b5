/*
 * Runs the garment scanning screen for one customer and one locker. It loads that locker's
 * products along with their ID codes and earlier scan transactions, counts the codes still
 * expected, and shows a list, a progress ring and a remaining count. Each code entered in the text
 * field goes through scanAction, which checks the code's length, earlier scans, this locker's
 * codes and then all of the customer's unique items, then stores a transaction or reports why the
 * code was refused. A status icon and message replace the progress display for 1500 ms, after
 * which a posted runnable restores the fields or, once all are scanned, leaves the screen. The
 * counters totalToBeScanned and scannedItems are shared by the loading, scanning and progress
 * methods.
 */
package abs.ga.activity;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.adapters.GarmentScanAdapter;
import abs.ga.customviews.CircularProgressBar;
import abs.ga.customviews.customViewListeners.RecyclerViewItemClickListener;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.Locker;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UniqueItem;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GarmentScanActivity extends Activity {

    private TextView txtWearerName;
    private TextView txtLocker;
    private TextView txtLeftToBeScanned;
    private CircularProgressBar progressBarTotal;
    /**
     * Number of this locker's ID codes flagged "Y", summed by countScansToDo during refreshData.
     */
    private int totalToBeScanned;
    /**
     * Counts stored transactions flagged "Y" or "S" plus each such scan made here, so it can
     * exceed totalToBeScanned; the remaining count is therefore clamped at zero.
     */
    private int scannedItems;

    private EditText etScanGarment;
    private RecyclerView recyclerView;
    private GarmentScanAdapter garmentScanAdapter;

    private TextView scanMessage;

    /**
     * Status codes passed through showMessageStatus to pick the text, background and icon;
     * MESSAGE_ALL_SCANNED also makes the delayed runnable close the screen.
     */
    private static final int MESSAGE_ID_CODE_NOT_FOUND = 1;
    private static final int MESSAGE_NO_LOCKER = 2;
    private static final int MESSAGE_ALREADY_SCANNED = 3;
    private static final int MESSAGE_WRONG_LOCKER = 4;
    private static final int MESSAGE_UNEXPECTED = 5;
    private static final int MESSAGE_OKAY = 6;
    private static final int MESSAGE_ALL_SCANNED = 7;
    private ImageView ivStatusMessage;

    /**
     * Created with the activity, so its posts run on the UI thread's looper; it carries the
     * delayed focus request and the status reset.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the most recently posted status reset, which is the one onPause removes.
     */
    private Runnable statusRunnable;
    private ImageView keyboardImage;
    private boolean keyboardDisplayed;


    private Customer customer;
    private Locker currentLocker;

    private List<CustomerProduct> customerProductList;
    /**
     * Fallback lookup for codes that do not belong to this locker's products.
     */
    private List<UniqueItem> uniqueItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garment_scan);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views must be found before the listeners are set and before refreshData writes to them.
        initViewAndData();
        initListeners();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example from the details screen, so the status
        // display is hidden and the field is emptied.
        showInitialFields();
    }

    private void initViewAndData(){
        txtWearerName = findViewById(R.id.txtWearerName);
        txtLocker = findViewById(R.id.txtLocker);
        txtLeftToBeScanned = findViewById(R.id.txtLeftToBeScanned);
        etScanGarment = findViewById(R.id.etScanGarment);
        recyclerView = findViewById(R.id.rwGarment);
        scanMessage = findViewById(R.id.msgScanningStatus);
        progressBarTotal = findViewById(R.id.progressBarTotal);
        ivStatusMessage = findViewById(R.id.ivStatusMessage);
        keyboardImage = findViewById(R.id.imageButton1);
        initRecyclerView();
    }

    private void initRecyclerView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void populateRecyclerView(){
        // The adapter wraps customerProductList itself, not a copy made here.
        garmentScanAdapter = new GarmentScanAdapter(customerProductList);
        recyclerView.setAdapter(garmentScanAdapter);
    }

    private void initListeners(){
        etScanGarment.setOnEditorActionListener((v, actionId, event) -> scanGarmentEditorActionListener());
        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(this, (view, position) -> recyclerViewOnItemTouchListener(position)));
        // toggleKeyboard returns the new keyboard state, which is stored so the next tap toggles
        // the other way.
        keyboardImage.setOnClickListener(v -> keyboardDisplayed = Utils.toggleKeyboard(getApplicationContext(),keyboardImage.getWindowToken(),keyboardDisplayed));
    }

    private void recyclerViewOnItemTouchListener(int position){
        // A row opens only when this locker expects codes or this product has been scanned at
        // least once; otherwise the tap is ignored.
        if(totalToBeScanned > 0 || garmentScanAdapter.getItem(position).getQuantity() > 0) {

            // The details screen gets only this product's codes flagged "Y", with the flag
            // removed.
            garmentScanAdapter.getItem(position).setIdCodesForThisDelivery(getIDCodesForCustomerProductForThisDelivery(garmentScanAdapter.getItem(position).getIdCodes()));
            Intent i = new Intent(getApplicationContext(), LockerFeedingProductDetailsActivity.class);

            // Pass the item for the activity through the GarmentAssistantApp
            GarmentAssistantApp.setCurrentCustomerProduct(garmentScanAdapter.getItem(position));
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    private boolean scanGarmentEditorActionListener(){
            // The whole field text is treated as one code; showInitialFields clears the field
            // after the status delay.
            scanAction(etScanGarment.getText().toString());
        // Returning false leaves the editor action unconsumed, so its default handling still runs.
        return false;
    }

    private void refreshData(){
        customer = GarmentAssistantApp.getLastCustomer();
        currentLocker = GarmentAssistantApp.getCurrentLocker();
        // The last customer and current locker are dereferenced here, so both must be set on the
        // application class before this screen opens.
        customerProductList = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomerAndLocker(customer.getCustomerId(), currentLocker.getLockerId());
        uniqueItemList = DatabaseHelper.getInstance().getUniqueItemDbManager().getAllUniqueItemsForCurrentCustomer();
        // Codes are compared with case-sensitive equals, so typed input is forced to upper case.
        etScanGarment.setFilters(new InputFilter[]{ new InputFilter.AllCaps()});

        for(CustomerProduct cp : customerProductList){
            //Begin - get all ID Codes for each customer product
            cp.setIdCodes(DatabaseHelper.getInstance().getUniqueItemDbManager().getIDCodesForCustomerProduct(cp, currentLocker));
            // Must follow setIdCodes because it reads those codes.
            countScansToDo(cp);
            //End
            //Begin - get already scanned items(scan_Transactions) for this customer product
            cp.setScanTransactions(DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionsCustomerProduct(currentLocker.getLockerId(), cp));
            //End
            countScannedItems(cp);
        }
        txtWearerName.setText(currentLocker.getWearerName());
        txtLocker.setText(currentLocker.getBankLocker());
        // Example: total 4 with 5 scanned (an "S" scan counted) shows 0 rather than -1.
        txtLeftToBeScanned.setText(String.valueOf((totalToBeScanned-scannedItems)>=0?(totalToBeScanned-scannedItems):0));

        if(totalToBeScanned>0){
            // For example, 3 of 4 gives 75, and 1 of 150 gives 0.67, which is then shown as 1.
            float progress = (float)(scannedItems*100)/totalToBeScanned;
            //Avoid giving circular view progress with value 0
            progressBarTotal.setProgress((progress>0 && progress<1)?1:(long)progress);
        }

        populateRecyclerView();
        // Focus is requested 150 ms later through the handler rather than at once.
        handler.postDelayed(() -> etScanGarment.requestFocus(),150);
    }

    private void countScannedItems(CustomerProduct cp){
        for(ScanTransaction st : cp.getScanTransactions()){
            if("Y".equals(st.getDelivery()) || "S".equals(st.getDelivery())){
                cp.setToDo(cp.getToDo()-1);
                scannedItems++;
            }
            cp.setQuantity(cp.getQuantity()+1);
        }
    }

    private void countScansToDo(CustomerProduct cp){
        if(cp.getIdCodes()==null) return;
        for(String idCode : cp.getIdCodes()){
            String delivery = idCode.substring(idCode.length() - 1);
            if("Y".equals(delivery)){
                totalToBeScanned++;
                cp.setToDo(cp.getToDo()+1);
            }
        }
    }

    /**
     * The format strings take the scanned code, the earlier scan time as hours and minutes, or the
     * other locker's label; MESSAGE_OKAY leaves the message view as it is.
     */
    private void displayScanMessage(int messageStatus, String idCode, long scanTimestamp, String lockerName)
    {
        switch(messageStatus){
            case MESSAGE_ID_CODE_NOT_FOUND:
                scanMessage.setVisibility(View.VISIBLE);
                scanMessage.setText(getResources().getString(R.string.msgIDCodeNotFound));
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_nf));
                break;
            case MESSAGE_NO_LOCKER:
                scanMessage.setVisibility(View.VISIBLE);
                String noLockerMessage = getResources().getString(R.string.msgNoLocker, idCode);
                scanMessage.setText(noLockerMessage);
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_nf));
                break;
            case MESSAGE_ALREADY_SCANNED:
                scanMessage.setVisibility(View.VISIBLE);
                String alreadyScanned = getResources().getString(R.string.msgAlreadyScanned, Utils.formatTimeHoursMinutes(new Date(scanTimestamp)));
                scanMessage.setText(alreadyScanned);
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_as));
                break;
            case MESSAGE_WRONG_LOCKER:
                scanMessage.setVisibility(View.VISIBLE);
                String wrongLockerMessage = getResources().getString(R.string.msgWrongLocker, lockerName);
                scanMessage.setText(wrongLockerMessage);
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_nf));
                break;
            case MESSAGE_UNEXPECTED:
                scanMessage.setVisibility(View.VISIBLE);
                String unexpected = getResources().getString(R.string.msgUnexpected, idCode);
                scanMessage.setText(unexpected);
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_as));
                break;
            case MESSAGE_OKAY:
                // A successful scan shows no text message
                break;
            case MESSAGE_ALL_SCANNED:
                scanMessage.setVisibility(View.VISIBLE);
                scanMessage.setText(getResources().getString(R.string.msgComplete));
                scanMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_rounded_corners_okay));
        }
    }

    private void scanAction(String idCode){
        // A null code returns with no status message at all.
        if(idCode==null) return;

        int idCodeLength = idCode.length();

        // The length check runs first, so a code of invalid length is reported as not found
        // without searching any list.
        if(!GarmentAssistantApp.isValidIDCodeLength(idCodeLength)){
            showMessageStatus(MESSAGE_ID_CODE_NOT_FOUND, idCode, "", 0);
            return;
        }

        // Search the customer products list already scanned for this locker
        for (CustomerProduct cp : customerProductList){
            // Begin - search in transactional items
            if(cp.getScanTransactions()!=null && cp.getScanTransactions().size()>0){
                // A match with any stored transaction for this product, whatever its flag, stops
                // the scan, so the same code is never stored twice for one product.
                for(ScanTransaction s : cp.getScanTransactions()){
                    if(s.getIdCode().equals(idCode)){
                        showMessageStatus(MESSAGE_ALREADY_SCANNED, idCode, "", s.getScanTimestamp());
                        return;
                    }
                }
            }
            // End - search in transactional data
            for(String idCodeWithDelivery : cp.getIdCodes()){
                // If this item doesn't belong to this customer product go to next item
                if(!(idCodeWithDelivery.substring(0, idCodeWithDelivery.length() - 1)).equals(idCode)){
                    continue;
                } else {
                    if ( ((idCodeWithDelivery.substring(idCodeWithDelivery.length() -1)).equals("Y")) ||
                            ((idCodeWithDelivery.substring(idCodeWithDelivery.length() -1)).equals("S")) ) {
                        cp.setQuantity( (cp.getQuantity()) + 1 );
                        cp.setToDo(cp.getToDo()-1);
                        garmentScanAdapter.notifyDataSetChanged();
                        createScanTransaction(cp, idCode, idCodeWithDelivery.substring(idCodeWithDelivery.length() -1));
                        scannedItems++;
                        // scanAction runs from the editor listener on the UI thread, so
                        // runOnUiThread runs this at once.
                        runOnUiThread(this::updateScanningProgress);

                        // Completion needs the two counters to be equal: with a total of 4, the
                        // scan that brings scannedItems to 4 shows the all-scanned message and
                        // then closes the screen.
                        if(totalToBeScanned != scannedItems){
                            showMessageStatus(MESSAGE_OKAY, idCode, "", 0);
                        } else {
                            showMessageStatus(MESSAGE_ALL_SCANNED, "", "", 0);
                        }

                        return;
                    } else {
                        cp.setQuantity( (cp.getQuantity()) + 1 );
                        garmentScanAdapter.notifyDataSetChanged();
                        showMessageStatus(MESSAGE_UNEXPECTED, idCode, "", 0);
                        createScanTransaction(cp, idCode, idCodeWithDelivery.substring(idCodeWithDelivery.length() -1));
                        return;
                    }
                }
            }
        }

        // The IDCode was not found in this locker
        for(UniqueItem ui : uniqueItemList){
            // A unique item's code field holds several comma-separated codes, each ending with its
            // one-character flag.
            String[] idCodesWithDelivery = new String(ui.getIdCode()).split(",");
            for(String idCodeWithDelivery : idCodesWithDelivery){
                // If this item doesn't belong to this unique item code don't go further
                if(!(idCodeWithDelivery.substring(0, idCodeWithDelivery.length() - 1)).equals(idCode)){
                    continue;
                } else {
                    if(ui.getLocker() != null) {
                        // The item is assigned to another locker, which is looked up so its bank
                        // locker label can be shown.
                        String wrongLockerNo = DatabaseHelper.getInstance().getLockerDbManager().queryForId(ui.getLocker().getLockerId()).getBankLocker();

                        // Display that the item belongs to a different locker
                        showMessageStatus(MESSAGE_WRONG_LOCKER,"",wrongLockerNo, 0);
                        return;
                    } else {
                        // The idcode couldn't be attributed to any locker
                        showMessageStatus(MESSAGE_NO_LOCKER, idCode, "", 0);
                        return;
                    }
                }
            }
        }

        // Display that the item was not found
        showMessageStatus(MESSAGE_ID_CODE_NOT_FOUND, idCode, "", 0);
    }

    private void updateScanningProgress(){
        if(totalToBeScanned>0){
            // Same percentage and rounding as in refreshData, with the remaining count clamped at
            // zero.
            float progress = (float)(scannedItems*100)/totalToBeScanned;
            progressBarTotal.setProgress((progress>0 && progress<1)?1:(long)progress);
            txtLeftToBeScanned.setText(String.valueOf((totalToBeScanned-scannedItems)>=0?(totalToBeScanned-scannedItems):0));
        }
    }

    private void showMessageStatus(int messageType, String idCode, String lockerName, long time){
        runOnUiThread(() -> displayScanMessage(messageType, idCode, time, lockerName));
        runOnUiThread(() -> displayGraphicComponentsBasedForStatus(messageType));

        // Update UI after the delay
        initializeRunnable(messageType);
        // How long the status icon and message stay before statusRunnable resets them or closes
        // the screen.
        int UI_DELAY_MS = 1500;
        handler.postDelayed(statusRunnable, UI_DELAY_MS);
    }

    private void displayGraphicComponentsBasedForStatus(int messageType){
        // The ring and remaining count are hidden while the icon shows; showInitialFields makes
        // them visible again.
        progressBarTotal.setVisibility(View.INVISIBLE);
        txtLeftToBeScanned.setVisibility(View.INVISIBLE);

        if(messageType == MESSAGE_OKAY){
            ivStatusMessage.setImageResource(R.drawable.ic_checkedblue);
        } else if(messageType == MESSAGE_ID_CODE_NOT_FOUND || messageType == MESSAGE_NO_LOCKER || messageType == MESSAGE_WRONG_LOCKER){
            ivStatusMessage.setImageResource(R.drawable.ic_cancel);
        } else if(messageType == MESSAGE_ALREADY_SCANNED){
            ivStatusMessage.setImageResource(R.drawable.ic_hourglass);
        } else if(messageType == MESSAGE_UNEXPECTED){
            ivStatusMessage.setImageResource(R.drawable.ic_warning);
        } else if(messageType == MESSAGE_ALL_SCANNED){
            ivStatusMessage.setImageResource(R.drawable.ic_checked);
        }

        ivStatusMessage.setVisibility(View.VISIBLE);
    }

    private void initializeRunnable(int messageType) {
        // Captures messageType so the delayed reset knows whether to close the screen or restore
        // the fields.
        statusRunnable = () -> statusDisplayFields(messageType);
    }

    private void statusDisplayFields(int messageType){
        if(messageType == MESSAGE_ALL_SCANNED){
            // finish activity and go to the previous one
            super.onBackPressed();
        }else{
            showInitialFields();
        }
    }

    private void showInitialFields(){
        ivStatusMessage.setVisibility(View.INVISIBLE);
        progressBarTotal.setVisibility(View.VISIBLE);
        txtLeftToBeScanned.setVisibility(View.VISIBLE);

        scanMessage.setVisibility(View.INVISIBLE);

        // Empties the field so the next scan starts from blank text.
        etScanGarment.setText("");

        etScanGarment.requestFocus();
    }

    /**
     * Stores a locker-feed transaction for the code with the current time and new export status,
     * then appends it to the product's in-memory list. That makes a second scan of the same code
     * hit the already-scanned check.
     */
    private void createScanTransaction(CustomerProduct cp, String idCode, String delivery) {
        ScanTransaction scanTransaction = new ScanTransaction();
        scanTransaction.setIdCode(idCode);
        scanTransaction.setCustomer(customer);
        scanTransaction.setCustomerProductId(cp.getCustomerProductId());
        scanTransaction.setTransactionType(ScanTransaction.SCAN_TRANSACTION_LOCKER_FEED);
        scanTransaction.setLockerID(currentLocker.getLockerId());
        scanTransaction.setDelivery(delivery);
        scanTransaction.setScanTimestamp(System.currentTimeMillis());
        scanTransaction.setExportStatus(ScanTransaction.STATUS_NEW);

        DatabaseHelper.getInstance().getScanTransactionDbManager().create(scanTransaction);

        cp.getScanTransactions().add(scanTransaction);
    }

    /**
     * Keeps only codes ending in "Y" and strips that flag: ["AB12Y", "CD34S"] gives ["AB12"], and
     * an empty input gives an empty list.
     */
    public List<String> getIDCodesForCustomerProductForThisDelivery(List<String> idCodes){
        List<String> idCodesForThisDelivery = new ArrayList<String>();

        for(String idCodeWithDelivery : idCodes){
            if(idCodeWithDelivery.endsWith("Y")){
                idCodesForThisDelivery.add(idCodeWithDelivery.substring(0, idCodeWithDelivery.length() - 1));
            }
        }
        return idCodesForThisDelivery;
    }

    @Override
    protected void onPause() {
        // Removes the pending status reset, so nothing runs after leaving the screen. If the
        // all-scanned delay is interrupted, the screen stays open and onResume restores the
        // fields.
        handler.removeCallbacks(statusRunnable);
        super.onPause();
    }
}
