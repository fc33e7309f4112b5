/*
 * Shows toast messages in a custom, vertically centred layout, with short and long variants that
 * each take either text or a string resource id.
 */
package abs.ga.util;

import abs.ga.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {


    /**
     * Private constructor, so only the static helpers are used.
     */
    private CustomToast() {
        super();
    }
    /**
     * Inflates the custom toast layout, puts the message into its text view and sets that layout
     * as the toast's view, centred vertically; the custom view then replaces the plain text that
     * makeText set up.
     */
    private static void show(Context context, String message,int duration){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_customized, null);

        TextView txtToastMessage = view.findViewById(R.id.txtToastMessage);
        txtToastMessage.setText(message);

        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);

        toast.show();
    }

    /**
     * The int overloads turn the resource id into text through the context first.
     */
    public static void showShort(Context context, int message)
    {
        show(context, context.getResources().getString(message), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String message)
    {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int message)
    {
        show(context, context.getResources().getString(message), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String message)
    {
        show(context, message, Toast.LENGTH_LONG);
    }

}
