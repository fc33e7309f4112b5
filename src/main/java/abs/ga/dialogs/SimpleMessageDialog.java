/*
 * Shows a title and message with one OK button that only closes the dialog. Arguments are read in
 * onCreateDialog, which Android runs before onCreateView sets the text. It needs no listener from
 * the hosting activity.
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

public class SimpleMessageDialog extends DialogFragment {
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
		// Without an arguments bundle the title is unset and the message stays null, so the text
		// view shows nothing.
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			message = args.getString(PARAM_MESSAGE); 
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_message_box, null);
		
		// Reuses the view ids of the yes/no layouts, so dialog_message_box must define
		// txtMessageYesNo and btnY.
		TextView txtMessage = view.findViewById(R.id.txtMessageYesNo);
		Button btnOk = view.findViewById(R.id.btnY);
		
		txtMessage.setText(message);
		btnOk.setOnClickListener(v -> dismiss());

		return view;
	}
}
