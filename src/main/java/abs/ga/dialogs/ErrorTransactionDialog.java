/*
 * Shows an error message with a call button and a dismiss button. Title, message and whether the
 * call button shows come from the fragment arguments, read in onCreateDialog, which Android runs
 * before onCreateView fills the layout. Pressing call notifies the hosting activity through the
 * listener interface, then closes the dialog.
 */
package abs.ga.dialogs;

import abs.ga.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ErrorTransactionDialog extends DialogFragment {
	public static String PARAM_TITLE = "PARAM_TITLE";
	public static String PARAM_MESSAGE = "PARAM_MESSAGE";
	public static String PARAM_CALL_BUTTON_ACTIVE = "PARAM_CALL_BUTTON_ACTIVE";
	private Activity activity;
	private String message;
	/**
	 * Stays true only when no arguments bundle was set; with a bundle lacking the key, getBoolean
	 * returns false and the button is hidden.
	 */
	private boolean callButtonActive = true;

	public interface ErrorTransactionDialogListener {
		void actionYes();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the button handler can cast the host to the listener; the host activity must
		// implement ErrorTransactionDialogListener or the cast throws.
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			message = args.getString(PARAM_MESSAGE);
			callButtonActive = args.getBoolean(PARAM_CALL_BUTTON_ACTIVE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the white theme over the application context instead of the supplied
		// inflater, so the layout's look does not follow the activity theme.
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_error_transaction, null);

		TextView txtMessageYesNo = view.findViewById(R.id.txtMessageYesNo);
		Button btnY = view.findViewById(R.id.btnY);
		Button btnN = view.findViewById(R.id.btnN);
		
		txtMessageYesNo.setText(message);
		btnY.setOnClickListener(v -> btnCallOnClickListener());
		btnN.setOnClickListener(v -> btnNoOnClickListener());
		
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		if(!callButtonActive)
			btnY.setVisibility(View.GONE);

		return view;
	}

	private void btnNoOnClickListener() {
		dismiss();
	}

	/**
	 * Notifies the host before dismissing, so the host's action runs while the dialog still
	 * exists.
	 */
	private void btnCallOnClickListener() {
		((ErrorTransactionDialogListener) activity).actionYes();
		dismiss();
	}
}
