/*
 * Lets the user open the settings screen in view mode, or in edit mode after a password check.
 * Radio buttons switch the password field on and off; OK branches on the selected mode. View mode
 * simply starts SettingsActivity; edit mode compares the typed text with the stored settings
 * password read through DatabaseHelper. Only on a match does it start SettingsActivity for editing
 * and finish the current activity. Enter in the password field triggers OK.
 */
package abs.ga.dialogs;

import abs.ga.GaLog;
import abs.ga.R;
import abs.ga.activity.SettingsActivity;
import abs.ga.db.DatabaseHelper;
import abs.ga.util.CustomToast;
import abs.ga.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.sql.SQLException;

public class SettingsPasswordDialog extends DialogFragment {
	public static String PARAM_TITLE = "PARAM_TITLE";

	private Activity activity;
	private Button btnOk;
	private Button btnCancel;
	private EditText editPassword;
	/**
	 * A stored reference to this fragment, used by the lambdas for getDialog and dismiss.
	 */
	private DialogFragment thisFragment;
	private RadioButton radioViewMode;
	private RadioButton radioEditMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisFragment = this;
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			dialog.setTitle(args.getString(PARAM_TITLE));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_settings_password, null);

		radioViewMode = view.findViewById(R.id.radioViewMode);
		radioEditMode = view.findViewById(R.id.radioEditMode);
		editPassword = view.findViewById(R.id.passwordSettings);
		btnOk = view.findViewById(R.id.btnQYes);
		btnCancel = view.findViewById(R.id.btnQNo);

		// Sets the field's initial state from the radio defaults in the layout, so the password
		// can be typed only when edit mode starts checked.
		editPassword.setEnabled(radioEditMode.isChecked());
		addListenersToViews();

		return view;
	}

	private void addListenersToViews() {
		radioViewMode.setOnClickListener(v -> radioViewModeOnClickListener());
		radioEditMode.setOnClickListener(v -> radioEditModeOnClickListener());
		btnOk.setOnClickListener(v -> btnOkOnClickListener());
		btnCancel.setOnClickListener(v -> btnCancelOnClickListener());
		editPassword.setOnKeyListener((v, keyCode, event) -> editPasswordOnKeyListener(keyCode, event));
	}

	private boolean editPasswordOnKeyListener(int keyCode, KeyEvent event) {
		// Handles only the key-down event, so one Enter press runs OK once instead of twice (down
		// and up).
		if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;

		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			btnOk.performClick();
        }

        // Always returns false so the key still gets default handling after OK runs.
        return false;
	}

	private void btnCancelOnClickListener() {
		editPassword.setEnabled(false);
		// Hides the soft keyboard before dismissing, so it does not stay on screen over the
		// activity.
		thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		thisFragment.dismiss();
	}

	private void btnOkOnClickListener() {
		// View mode needs no password: the dialog closes and settings open read-only, while the
		// current activity stays open.
		if (radioViewMode.isChecked()) {
			dismiss();
			Intent intent = new Intent(activity, SettingsActivity.class);
			// 1 = view access mode
			intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_VIEW);
			startActivity(intent);
		} else {
			try {
				String pdaSettingsPassword = DatabaseHelper.getInstance().getWebUserDbManager().getPDASettingsPassword();
				// No stored password, for example with no WebUser row, falls back to a fixed
				// default instead of refusing access.
				if (pdaSettingsPassword == null)
					pdaSettingsPassword = "123";
				// Typed text is trimmed before comparing, and an empty stored password rejects
				// every entry, so edit mode then cannot be opened.
				if (!pdaSettingsPassword.equals("") && editPassword.getText().toString().trim().equals(pdaSettingsPassword)) {
					thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					dismiss();
					Intent intent = new Intent(activity, SettingsActivity.class);
					// 2 = edit access mode
					intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
					startActivity(intent);
					// Finishes the calling activity only in edit mode, so returning from settings
					// does not land on it.
					getActivity().finish();
				} else {
					// On a mismatch the dialog stays open so the user can retry.
					CustomToast.showLong(activity, R.string.msgInvalidPassword);
				}
			} catch (SQLException e) {
				// A database error is only logged: neither screen opens and the dialog stays shown
				// with no message to the user.
				GaLog.e("SettingsPasswordDialog", e.getMessage());
			}
		}
	}

	private void radioEditModeOnClickListener() {
		editPassword.setEnabled(true);
		editPassword.requestFocus();
		// Forces the keyboard up, since enabling and focusing the field alone may not show it.
		Utils.showKeyboardForced(thisFragment.getActivity());
	}

	private void radioViewModeOnClickListener() {
		editPassword.setEnabled(false);
		// Clears typed text when switching back, so a partly typed password is not kept for a
		// later edit attempt.
		editPassword.setText(null);
		thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
