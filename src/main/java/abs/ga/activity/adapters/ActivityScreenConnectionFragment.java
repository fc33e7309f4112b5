/*
 * Implements the connection settings tab: it loads host, port, the custom-path and secure flags,
 * and the custom path from stored device preferences into fields, and setValuesForActivity copies
 * the edited values back to the hosting SettingsActivity. The access mode from that activity
 * decides which fields are editable; the custom-path field is editable only in edit mode with the
 * custom-path switch on. The fragment also listens for a yes/no dialog, and a Yes answer clears
 * all database tables.
 */
package abs.ga.activity.adapters;

import abs.ga.GaLog;
import abs.ga.R;
import abs.ga.activity.SettingsActivity;
import abs.ga.dao.DevicePreferences;
import abs.ga.db.DatabaseHelper;
import abs.ga.dialogs.QuestionYesNoDialog;
import abs.ga.util.InputFilterMinMax;
import abs.ga.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class ActivityScreenConnectionFragment extends Fragment implements QuestionYesNoDialog.QuestionYesNoDialogListener{

    /**
     * Log tag used when clearing tables fails.
     */
    private static final String TAG = "SettingsActivity";

    private View rootView = null;
    // Controls

    private EditText editHostIP;
    private EditText editPort;

    private Switch switchCustomWebPath;
    private Switch switchSecureConnection;

    private EditText editCustomPath;


    private AsyncTaskManager taskManager;

    //Settings
    private int accessMode = ACCESS_MODE_VIEW;
    private final static int ACCESS_MODE_VIEW = 1;
    private final static int ACCESS_MODE_EDIT = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_1, container, false);

        initializeConnectionTab();

        // setAccessMode enables editCustomPath unconditionally in edit mode; mapObjectToView below
        // corrects it from the switch state.
        accessMode = ((SettingsActivity)getActivity()).getAccessMode();
        setAccessMode();

        mapObjectToView();

        // Attached after loading, so setting the switch from preferences does not run the handler.
        addListenersOnComponents();

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(taskManager == null) {
            taskManager = new AsyncTaskManager();
        }
    }

    private void initializeConnectionTab(){
        editHostIP = rootView.findViewById(R.id.editHostIP);
        editPort = rootView.findViewById(R.id.editPort);
        // Port input is bounded by InputFilterMinMax with 0 and 65535 and cut to 5 characters.
        editPort.setFilters(new InputFilter[]{ new InputFilterMinMax(getActivity(), String.valueOf(0), String.valueOf(65535)), new InputFilter.LengthFilter(5)});

        switchCustomWebPath = rootView.findViewById(R.id.switchCustomWebPath);
        switchSecureConnection = rootView.findViewById(R.id.switchSecureConnection);
        editCustomPath = rootView.findViewById(R.id.editCustomPath);
    }

    private void addListenersOnComponents(){
        switchCustomWebPath.setOnCheckedChangeListener((buttonView, isChecked) -> actionSwitchCustomWebPath());
    }

    private void actionSwitchCustomWebPath(){

        // Turning the switch off disables the path field and empties it, so the activity then
        // receives an empty custom path.
        editCustomPath.setEnabled(switchCustomWebPath.isChecked() && accessMode == ACCESS_MODE_EDIT);

        if(!switchCustomWebPath.isChecked()){
            editCustomPath.setText(null);
        }
    }

    private void setAccessMode()
    {
        // Any other mode value leaves the fields in their layout state.
        if(accessMode ==ACCESS_MODE_VIEW)
        {
            editHostIP.setEnabled(false);
            editPort.setEnabled(false);
            switchCustomWebPath.setEnabled(false);
            switchSecureConnection.setEnabled(false);
            editCustomPath.setEnabled(false);
        }
        else if(accessMode == ACCESS_MODE_EDIT)
        {
            editHostIP.setEnabled(true);
            editPort.setEnabled(true);
            switchCustomWebPath.setEnabled(true);
            switchSecureConnection.setEnabled(true);
            editCustomPath.setEnabled(true);
        }
    }

    private void mapObjectToView(){

        DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();

        if(devicePreferences != null){
            editHostIP.setText(devicePreferences.getHostIP());
            // The stored int is shown as text, for example 8080 becomes "8080".
            editPort.setText(Integer.toString(devicePreferences.getPortNumber()));
            switchCustomWebPath.setChecked(devicePreferences.isCustomWebPath());
            switchSecureConnection.setChecked(devicePreferences.isSecureConnection());
            editCustomPath.setText(devicePreferences.getCustomPath());
        }

        // Needed after setAccessMode, which enabled the field even when the switch is off.
        editCustomPath.setEnabled(switchCustomWebPath.isChecked() && accessMode == ACCESS_MODE_EDIT);
    }

    /**
     * Valid only after onCreateView has found the fields; empty text fields are passed on as empty
     * strings.
     */
    public void setValuesForActivity(){
        ((SettingsActivity)getActivity()).setTxtHost(editHostIP.getText() == null ? null : editHostIP.getText().toString());
        ((SettingsActivity)getActivity()).setTxtPort(editPort.getText() == null ? null : editPort.getText().toString());
        ((SettingsActivity)getActivity()).setCustomPath(switchCustomWebPath.isChecked());
        ((SettingsActivity)getActivity()).setSecure(switchSecureConnection.isChecked());
        ((SettingsActivity)getActivity()).setTxtCustomPath(editCustomPath.getText() == null ? null : editCustomPath.getText().toString());
    }

    @Override
    public void actionYes() {
        try{
            // A failure here is logged only; no message is shown to the user.
            DatabaseHelper.getInstance().clearAllTables();
        }
        catch(Exception e){
            GaLog.e(TAG, e.getMessage(), e);
        }
    }

}
