/*
 * Asks a question with yes, no and cancel buttons. Title and message come from the fragment
 * arguments in onCreateDialog, which Android runs before onCreateView sets the message. Each
 * button calls its matching method on the hosting activity, then closes the dialog.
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

public class QuestionYesNoCancelDialog extends DialogFragment {
	public static String PARAM_TITLE = "PARAM_TITLE";
	public static String PARAM_MESSAGE = "PARAM_MESSAGE";

	/**
	 * The hosting activity must implement this, because every button handler casts the activity to
	 * it; the suffixed names let one activity also implement other dialogs' listeners without
	 * clashes.
	 */
	public interface QuestionYesNoCancelDialogListener {
		void actionYesQYNC();
		void actionNoQYNC();
		void actionCancelQYNC();
	}

	private Activity activity;
	private String message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			// Stored in a field because the view holding the message text is created later, in
			// onCreateView.
			message = args.getString(PARAM_MESSAGE); 
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same white theme over the application context as the other dialogs, and the
		// same view ids as the yes/no layout plus a cancel button.
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_question_yes_no_cancel, null);
		
		TextView txtMessageYesNo = view.findViewById(R.id.txtMessageYesNo);
		Button btnQYes = view.findViewById(R.id.btnY);
		Button btnQNo = view.findViewById(R.id.btnN);
		Button btnCancel = view.findViewById(R.id.btnC);
		
		
		txtMessageYesNo.setText(message);
		btnQYes.setOnClickListener(view1 -> btnYesOnClickListener());
		btnQNo.setOnClickListener(view1 -> btnNoOnClickListener());
		btnCancel.setOnClickListener(view1 -> btnCancelOnClickListener());

		return view;
	}

	/**
	 * Unlike the other dialogs in this package, cancel is also reported to the host rather than
	 * simply dismissing, so the host can tell it apart from no.
	 */
	private void btnCancelOnClickListener() {
		((QuestionYesNoCancelDialogListener) activity).actionCancelQYNC();
		dismiss();
	}

	private void btnNoOnClickListener() {
		((QuestionYesNoCancelDialogListener) activity).actionNoQYNC();
		dismiss();
	}

	private void btnYesOnClickListener() {
		((QuestionYesNoCancelDialogListener) activity).actionYesQYNC();
		dismiss();
	}
}
