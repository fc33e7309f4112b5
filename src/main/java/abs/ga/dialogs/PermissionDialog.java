/*
 * Warns that a named permission is needed and shows steps to grant it. The name comes from the
 * fragment arguments in onCreateDialog, which Android runs before onCreateView inserts it into the
 * title and step text. The dialog cannot be cancelled, so the OK button is the only way to close
 * it.
 */
package abs.ga.dialogs;

import abs.ga.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PermissionDialog extends DialogFragment {
	public static final String PARAM_PERMISSION_NAME = "PARAM_PERMISSION_NAME";
	private Activity activity;
	private String permissionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getResources().getString(R.string.titleWarning));
		Bundle args = getArguments();
		if (args != null) {
			permissionName = args.getString(PARAM_PERMISSION_NAME);
		}
		// Blocks back-press cancelling and, with the next line, outside touches, so the user must
		// press OK to close the dialog.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.WhiteSimpleTheme), R.layout.dialog_permission, null);
		
		TextView txtTitle = view.findViewById(R.id.txtTitle);
		TextView txtPoint4 = view.findViewById(R.id.txtPoint4);
		Button btnOk = view.findViewById(R.id.btnOk);
				
		// The permission name fills the format argument of the string resource; with no arguments
		// bundle it stays null and String formatting inserts the text "null".
		txtTitle.setText(getString(R.string.msgGaPermission, permissionName));
		// Html.fromHtml renders markup held in the step-four string, so that text can carry
		// formatting that a plain setText would show as raw tags.
		txtPoint4.setText(Html.fromHtml(getString(R.string.msgPermissionStep4, permissionName)));
		btnOk.setOnClickListener(view1 -> dismiss());

		return view;
	}
}
