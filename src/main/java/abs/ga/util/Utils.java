/*
 * Static helpers for packing and formatting dates and times, soft keyboard control, reading SOAP
 * attributes with defaults, and the device ID. Dates are packed into decimal longs in which each
 * field takes fixed digits, and null dates become the NUMBER_NULL sentinel.
 */
package abs.ga.util;

import abs.ga.GaLog;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class Utils {
    private static final String TAG = Utils.class.getName();

    public static final String DOT = "\\.";
    public static final String SPACE = " ";
    public static final String LF = "\n";
    public static final String UNDERLINE = "_";

    /**
     * Sentinel returned by the date-to-long converters for null input.
     */
    public static final int NUMBER_NULL = -999;
    /**
     * Both patterns use the default locale as of class load, and each formatter is one shared
     * static instance.
     */
    private static final SimpleDateFormat timeFormatHoursMinutes = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static final String MESSAGE_TYPE_REQUEST = "HTTP REQUEST:\n";

    public static final String MESSAGE_TYPE_RESPONSE = "HTTP RESPONSE:\n";

    public static long fromDateToLong(Date date) {
        if (date == null) return NUMBER_NULL;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Packs the date as yyyyMMdd in the default time zone; Calendar months count from 0, hence
        // the +1, so month index 11 becomes 12 and fills the fifth and sixth digits.
        return cal.get(Calendar.YEAR) * 10000
                        + (cal.get(Calendar.MONTH) + 1) * 100
                        + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static long fromTimestampToLong(Timestamp timestamp) {
        if (timestamp == null) return NUMBER_NULL;

        Calendar cal = Calendar.getInstance();
        cal.setTime(timestamp);

        // Packs the value as yyyyMMddHHmmss. The year term uses a long literal, so the whole sum
        // is computed in long; the other terms stay within int range, the largest being 12 ×
        // 100000000.
        return cal.get(Calendar.YEAR) * 10000000000L
                        + (cal.get(Calendar.MONTH) + 1) * 100000000
                        + cal.get(Calendar.DAY_OF_MONTH) * 1000000
                        + cal.get(Calendar.HOUR_OF_DAY) * 10000
                        + cal.get(Calendar.MINUTE) * 100
                        + cal.get(Calendar.SECOND);
    }

    /**
     * Hiding needs a focused view with a window token; without one it does nothing.
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) return;

        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static String formatTimeHoursMinutes(Date date) {
        return timeFormatHoursMinutes.format(date);
    }
    public static long safelyParseLongAttr(SoapObject soap, String attrName) {
        // Blank or whitespace-only values give 0. The untrimmed text is what gets parsed, so
        // non-numeric text or surrounding spaces make Long.valueOf throw NumberFormatException.
        String temp = soap.getAttributeSafelyAsString(attrName).toString();
        if (temp == null || "".equals(temp.trim())) return 0;
        return Long.valueOf(temp);
    }

    public static String safelyParseStringAttr(SoapObject soap, String attrName) {
        // Blank or whitespace-only values become empty; other text is returned untrimmed.
        String temp = soap.getAttributeSafelyAsString(attrName).toString();
        if (temp == null || "".equals(temp.trim())) return "";
        return temp;
    }

    public static boolean safelyParseBooleanAttr(SoapObject soap, String attrName) {
        String temp = soap.getAttributeSafelyAsString(attrName).toString();
        if (temp == null || "".equals(temp.trim())) return false;
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        return Boolean.valueOf(temp);
    }

    public static long getTsLong() {
        // Current time packed as yyyyMMddHHmmss by fromTimestampToLong.
        return fromTimestampToLong(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Uses the date pattern from the system settings when one is set, otherwise the locale's
     * default date format, then can append the device's time format after a space. A null value
     * gives empty text. Any exception is logged and the text built so far is returned, so a
     * failure while adding the time still returns the date.
     */
    public static String formatDateUsingDeviceSettings(Context context, Date value, boolean showTime) {
        String newDate = "";
        try {
            if (value != null) {
                String datePattern =
                        Settings.System.
                                getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                DateFormat dateFormat = TextUtils.isEmpty(datePattern) ?
                        android.text.format.DateFormat.getDateFormat(context) :
                        new SimpleDateFormat(datePattern);
                newDate = dateFormat.format(value);

                if (showTime)
                    newDate +=
                            Utils.SPACE +
                            android.text.format.DateFormat.getTimeFormat(context)
                                    .format(value);
            }
        } catch (Exception e) {
            GaLog.e(TAG, "Error in formatDate" + e.getMessage());
        }
        return newDate;
    }

    public static void showKeyboardForced(Context ctx) {
        InputMethodManager keyboard = (InputMethodManager)
                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open through toggleSoftInput; the context must supply the input
        // method service.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Compares day of month, full month name and year for now and for the timestamp in the default
     * time zone, so any time on the same calendar day counts as today.
     */
    public static boolean isDateToday(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.getTimeInMillis();
        String today =
                String.format("%te %tB %tY", cal, cal, cal);

        cal.setTimeInMillis(timestamp);
        String dateToEval =
                String.format("%te %tB %tY", cal, cal, cal);

        return dateToEval.equalsIgnoreCase(today);
    }

    public static String getDeviceId(Activity activity) {
        // Returns the UUID from DeviceUuidFactory as a string.
        return new DeviceUuidFactory(activity).getDeviceUuid().toString();
    }

    /**
     * Epoch milliseconds of the current day's local midnight in the default time zone.
     */
    public static long getTodayAtMidnightTimestamp() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // Shows the keyboard when it is hidden and hides it otherwise; returns whether it is now shown.
    public static boolean toggleKeyboard(Context ctx, IBinder windowToken, boolean keyboardDisplayed) {
        if (!keyboardDisplayed) {
            Utils.showKeyboardForced(ctx);
            return true;
        } else {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
            return false;
        }
    }
}
