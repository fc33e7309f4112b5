/*
 * Asks a yes/no question, taking title and message from the fragment arguments in onCreateDialog,
 * which Android runs before onCreateView sets the message. Yes calls actionYes on the hosting
 * activity, which must implement the nested listener, and then closes the dialog. No only closes
 * it.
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

public class QuestionYesNoDialog extends DialogFragment {
	public static String PARAM_TITLE = "PARAM_TITLE";
	public static String PARAM_MESSAGE = "PARAM_MESSAGE";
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
			// Kept in a field until onCreateView builds the text view.
			message = args.getString(PARAM_MESSAGE); 
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_question_yes_no, null);
		
		TextView txtMessageYesNo = view.findViewById(R.id.txtMessageYesNo);
		Button btnQYes = view.findViewById(R.id.btnY);
		Button btnQNo = view.findViewById(R.id.btnN);
		
		
		txtMessageYesNo.setText(message);
		btnQYes.setOnClickListener(view1 -> buttonYesPressed());
		btnQNo.setOnClickListener(view1 -> buttonNoPressed());

		return view;
	}

	/**
	 * Callback first, then dismiss, so the host acts before the fragment is torn down.
	 */
	private void buttonYesPressed() {
		((QuestionYesNoDialogListener)activity).actionYes();
		dismiss();
	}

	/**
	 * No callback on no: the host sees no event and only the dialog closes.
	 */
	private void buttonNoPressed() {
		dismiss();
	}

	public interface QuestionYesNoDialogListener{
		void actionYes();
	}
}
