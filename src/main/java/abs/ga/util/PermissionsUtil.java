/*
 * Runtime permission helper in which each enum constant pairs a request code, an Android
 * permission and a display name. Callers first run checkPermissionAndDoAction, which asks the
 * system for the permission. If the permission is already granted, or the platform predates
 * runtime permissions, it calls onPermissionGranted right away instead. The caller then passes its
 * permission result to actionOnPermissionGranted, which calls back on a grant or shows an
 * explanatory dialog. The activity or fragment passed in must implement PermissionListener, or the
 * cast throws ClassCastException.
 */
package abs.ga.util;

import abs.ga.GarmentAssistantApp;
import abs.ga.R;
import abs.ga.dialogs.PermissionDialog;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public enum PermissionsUtil {
    /**
     * Display names are read from resources through the application context when the enum class
     * loads, so that context must exist before any constant is first used.
     */
    REQUEST_STORAGE(0, Manifest.permission.WRITE_EXTERNAL_STORAGE, GarmentAssistantApp.getContext().getResources().getString(R.string.txtStorage)),
    REQUEST_LOCATION(1, Manifest.permission.ACCESS_FINE_LOCATION, GarmentAssistantApp.getContext().getResources().getString(R.string.txtLocation)),
    REQUEST_CAMERA(2, Manifest.permission.CAMERA, GarmentAssistantApp.getContext().getResources().getString(R.string.txtCamera)),
    REQUEST_PHONE(3, Manifest.permission.CALL_PHONE, GarmentAssistantApp.getContext().getResources().getString(R.string.txtPhone));

    private final int permissionID;
    private final String permissionName;
    private final String androidPermission;

    PermissionsUtil(int permissionID, String androidPermission, String permissionName) {
        this.permissionID = permissionID;
        this.permissionName = permissionName;
        this.androidPermission = androidPermission;
    }

    public int getPermissionID() {
        return permissionID;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /**
     * Runtime checks apply only from API 23 (M); earlier versions grant permissions at install, so
     * the listener is called directly. Otherwise the result arrives later through the activity's
     * permission-result callback.
     */
    public static void checkPermissionAndDoAction(Activity activity, PermissionsUtil permissionsUtil) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permissionsUtil.androidPermission) != PackageManager.PERMISSION_GRANTED) {
            // The constant's ID doubles as the request code, which actionOnPermissionGranted
            // compares against to match the result.
            ActivityCompat.requestPermissions(activity, new String[]{permissionsUtil.androidPermission}, permissionsUtil.permissionID);
        } else {
            ((PermissionListener) activity).onPermissionGranted(permissionsUtil);
        }
    }

    /**
     * Same flow as the Activity overload, but the request goes through the fragment, so its own
     * callback receives the result.
     */
    public static void checkPermissionAndDoAction(Fragment fragment, PermissionsUtil permissionsUtil) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(fragment.getActivity(), permissionsUtil.androidPermission) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{permissionsUtil.androidPermission}, permissionsUtil.permissionID);
        } else {
            ((PermissionListener) fragment).onPermissionGranted(permissionsUtil);
        }
    }

    /**
     * Uses the framework FragmentManager rather than the support one, and shows the dialog with an
     * empty tag.
     */
    private static void showPermissionDialog(String permissionName, Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        PermissionDialog permissionDialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString(PermissionDialog.PARAM_PERMISSION_NAME, permissionName);
        permissionDialog.setArguments(args);
        permissionDialog.show(fm, "");
    }

    public interface PermissionListener {
        void onPermissionGranted(PermissionsUtil permissionsUtil);
    }

    /**
     * Results whose request code belongs to another constant are ignored. On a denial the dialog
     * appears only when the system reports that no rationale should be shown, for instance after
     * the user chose not to be asked again; otherwise a denial does nothing.
     */
    public static void actionOnPermissionGranted(int requestCode, int[] grantResults, Activity activity, PermissionsUtil permissionsUtil) {
        if (requestCode == permissionsUtil.permissionID) {
            // An empty results array means the request was interrupted, and it is treated as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((PermissionListener) activity).onPermissionGranted(permissionsUtil);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionsUtil.androidPermission)) {
                showPermissionDialog(permissionsUtil.getPermissionName(), activity);
            }
        }
    }

    /**
     * Fragment counterpart; the rationale check and the dialog go through the fragment's activity.
     */
    public static void actionOnPermissionGranted(int requestCode, int[] grantResults, Fragment fragment, PermissionsUtil permissionsUtil) {
        if (requestCode == permissionsUtil.permissionID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((PermissionListener) fragment).onPermissionGranted(permissionsUtil);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permissionsUtil.androidPermission)) {
                showPermissionDialog(permissionsUtil.getPermissionName(), fragment.getActivity());
            }
        }
    }

}
