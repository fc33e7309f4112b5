/*
 * Implements the settings tab for admin tasks: it shows the stored debug-mode flag in a switch,
 * asks for confirmation before emptying the database, and copies the raw database file into the
 * external Download folder. onCreateView finds the views, attaches listeners, loads preferences,
 * then enables or disables every control according to the access mode read from the hosting
 * SettingsActivity, so the host must be a SettingsActivity. Export goes through PermissionsUtil
 * with this fragment as listener: onRequestPermissionsResult hands the result back to it, and
 * onPermissionGranted starts the copy. setValuesForActivity pushes the switch state back to the
 * activity.
 */
package abs.ga.activity.adapters;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.activity.SettingsActivity;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;
import abs.ga.dialogs.QuestionYesNoDialog;
import abs.ga.dialogs.SimpleMessageDialog;
import abs.ga.util.PermissionsUtil;
import abs.ga.util.Utils;
import abs.ga.webservice.AsyncTaskManager;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ActivityScreenAdminTasksFragment extends Fragment implements PermissionsUtil.PermissionListener{
    private View rootView = null;

    // Controls
    private Button btnEmptyDB;
    private Button btnExportDB;
    private Switch switchDebugMode;

    private AsyncTaskManager taskManager;

    //Settings
    private int accessMode = ACCESS_MODE_VIEW;
    /**
     * Access-mode codes compared with the value from SettingsActivity; any other value leaves the
     * controls in their layout state.
     */
    private final static int ACCESS_MODE_VIEW = 1;
    private final static int ACCESS_MODE_EDIT = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_3, container, false);
        // Read before setAccessMode runs below; the views must already be found, and preferences
        // loaded, before access rules are applied.
        accessMode = ((SettingsActivity)getActivity()).getAccessMode();

        initializeAdminTasksTab();
        addListenersOnComponents();
        mapObjectToView();

        setAccessMode();

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Created on the first resume only and kept across later resumes.
        if(taskManager == null) {
            taskManager = new AsyncTaskManager();
        }
    }

    private void setAccessMode()
    {
        if(accessMode ==ACCESS_MODE_VIEW)
        {
            switchDebugMode.setEnabled(false);
            btnEmptyDB.setEnabled(false);
            btnExportDB.setEnabled(false);
        }
        else if(accessMode == ACCESS_MODE_EDIT)
        {
            switchDebugMode.setEnabled(true);
            btnEmptyDB.setEnabled(true);
            btnExportDB.setEnabled(true);
        }
    }

    private void initializeAdminTasksTab(){
        switchDebugMode = rootView.findViewById(R.id.switchDebugMode);
        btnEmptyDB = rootView.findViewById(R.id.btnEmptyDB);
        btnExportDB = rootView.findViewById(R.id.btnExportDB);
    }

    private void addListenersOnComponents(){

        // Emptying is not done here; this only opens the confirmation dialog.
        btnEmptyDB.setOnClickListener(view -> askEraseDataFromDatabase());

        btnExportDB.setOnClickListener(view -> {
            // Export never runs directly from the click; it waits for the storage permission
            // callback.
            PermissionsUtil.checkPermissionAndDoAction(ActivityScreenAdminTasksFragment.this, PermissionsUtil.REQUEST_STORAGE);
        });
    }

    /**
     * Valid only after onCreateView has found switchDebugMode.
     */
    public void setValuesForActivity(){
        ((SettingsActivity)getActivity()).setDebugMode(switchDebugMode.isChecked());
    }

    private void mapObjectToView(){

        DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
        // With no stored preferences the switch keeps its layout default.
        if(devicePreferences != null) {
            switchDebugMode.setChecked(devicePreferences.isDebugMode());
        }
    }

    private void askEraseDataFromDatabase() {

        FragmentManager fm = getActivity().getFragmentManager();
        QuestionYesNoDialog eraseDialog = new QuestionYesNoDialog();

        // Counts scans not yet exported so the warning can mention that they would be lost.
        int noOfNotExportedTransactions = DatabaseHelper.getInstance().getScanTransactionDbManager().getAllNotExportedTransactionsNo();

        String message = getString(R.string.msgEraseDB);

        // For example, with 3 unexported transactions the message becomes the base text, a blank
        // line, and the extra warning.
        if(noOfNotExportedTransactions > 0){
            message = getString(R.string.msgEraseDB) + "\n\n" + getString(R.string.msgEraseDBScansAndCounts);
        }

        Bundle args = new Bundle();
        args.putString(QuestionYesNoDialog.PARAM_TITLE, getString(R.string.titleWarning));
        args.putString(QuestionYesNoDialog.PARAM_MESSAGE, message);
        eraseDialog.setArguments(args);

        // Uses the activity's android.app FragmentManager, not the androidx one.
        eraseDialog.show(fm, "");
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permission) {
        exportDatabaseToFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.actionOnPermissionGranted(
                requestCode,
                grantResults,
                ActivityScreenAdminTasksFragment.this,
                PermissionsUtil.REQUEST_STORAGE);
    }

    private void exportDatabaseToFile(){
        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            // The file behind the open database is copied byte for byte.
            String curDBPath = DatabaseHelper.getInstance().getReadableDatabase().getPath();
            myInput = new FileInputStream(curDBPath);

            StringBuilder targetFileName = new StringBuilder();

            // The name is built as APP_NAME_vMAJOR_MINOR_DATE_TIME with no extension; for version
            // 2.5.1 this adds "v2_5_".
            targetFileName.append(GarmentAssistantApp.APP_NAME + "_");
            // A version string without a dot makes parts[1] throw, which ends in the not-saved
            // dialog.
            String[] parts = GarmentAssistantApp.retrieveApplicationVersion(rootView.getContext()).split("\\.");
            targetFileName.append("v" + parts[0] + "_" + parts[1] + "_");
            targetFileName.append(Utils.fromDateToLong(new Date()) + "_");

            // The time must split into three parts on ':'; a time such as 14:05:09 contributes
            // "140509".
            String[] timeParts = Utils.formatTime(new Date()).split("\\:");

            targetFileName.append(timeParts[0]);
            targetFileName.append(timeParts[1]);
            targetFileName.append(timeParts[2]);

            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Download");

            // mkdir reports failure by returning false, not by throwing; a folder that is still
            // missing makes the FileOutputStream below throw instead.
            if(!dir.exists()){

                try{
                    dir.mkdir();
                }  catch (Exception e){
                    GaLog.d("FO", "File creation failed for " + dir);
                }
            }

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download" + "/" + targetFileName.toString());

            // FileOutputStream creates the file anyway; an existing file with the same name is
            // truncated and overwritten.
            if(!file.exists()){
                try {
                    file.createNewFile();
                }
                catch (IOException ioe){
                    GaLog.d("FO", "File creation failed for " + file);
                }
            }

            // Open the target file as the output stream
            myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+ "/Download" + "/" + targetFileName.toString());

            // transfer bytes from the inputfile to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            // Closed before the message so the dialog is shown only after the file has been fully
            // written.
            myOutput.close();
            myInput.close();

            showMessageDialog(getString(R.string.msgDatabaseSaved) +
                    " \n\n PATH: \n\n" +
                    Environment.getExternalStorageDirectory().getPath() + "/Download" + "/" + targetFileName.toString()
            );
        }
        catch (Exception e) {
            // Any failure in the steps above ends here; a partly written file stays on disk.
            showMessageDialog(getString(R.string.msgDatabaseNotSaved));
        }
        finally {
            // Closes what a failure left open; closing a closed stream does nothing.
            try {
                if (myInput != null) myInput.close();
                if (myOutput != null) myOutput.close();
            } catch (IOException e) {
                GaLog.d("FO", "Closing the files failed", e);
            }
        }
    }

    /**
     * Shows an info-titled dialog through the activity's android.app FragmentManager.
     */
    private void showMessageDialog(String message) {
        FragmentManager fm = getActivity().getFragmentManager();
        SimpleMessageDialog messageDialog = new SimpleMessageDialog();

        Bundle args = new Bundle();
        args.putString(SimpleMessageDialog.PARAM_TITLE, getString(R.string.titleInfo));
        args.putString(SimpleMessageDialog.PARAM_MESSAGE, message);
        messageDialog.setArguments(args);

        messageDialog.show(fm, "");
    }

}
