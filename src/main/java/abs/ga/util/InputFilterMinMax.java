/*
 * Input filter that accepts an edit only when the resulting text parses as an integer within a
 * min–max range, and shows a toast otherwise.
 */
package abs.ga.util;

import abs.ga.GaLog;
import abs.ga.R;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    private static final String TAG = InputFilterMinMax.class.getName();
    private int min;
    private int max;
    private Context ctx;

    /**
     * Bounds are parsed from strings, so non-numeric text throws NumberFormatException here.
     */
    public InputFilterMinMax(Context context, String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.ctx = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text the field would hold after the edit: the kept prefix, the new text,
            // then the kept suffix. For example, dest 12 with 5 typed at the end gives 125.
            int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend));
            if (isInRange(min, max, input))
                return null;
            else
            {
                String toastMessage = ctx.getResources().getString(R.string.msgMaxValue) + " " + max;
                CustomToast.showShort(ctx, toastMessage);
            }
        } catch (NumberFormatException nfe) {
            GaLog.d(TAG, nfe.getMessage(), nfe);
        }
        // Returning empty text drops the edit, while returning null above keeps it as typed.
        return "";
    }

    private boolean isInRange(int min, int max, int value) {
        // Bounds work in either order, so (10, 1) checks the same range as (1, 10).
        return max > min ? value >= min && value <= max : value >= max && value <= min;
    }
}
