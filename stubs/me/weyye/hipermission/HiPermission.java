// Stand-in for the HiPermission library (me.weyye.hipermission), written from this app's calls.
// It never grants anything: it checks, asks Android, and reports what the user answered.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    private static final int REQUEST_CODE = 0x4850; // "HP"

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items != null ? items : new ArrayList<PermissionItem>();
        return this;
    }

    /**
     * onFinish() at once if every permission is granted. Otherwise asks Android for the missing
     * ones; from a FragmentActivity the answer comes back to a small headless fragment, which then
     * reports onFinish() if all are granted, else onDeny(permission, index) for each one still
     * missing, then onClose(). From another Activity the outcome is read by checking again.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        // No dialog listing the items' names and icons is shown first, unlike HiPermission's own
        // permission screen.
        List<String> missing = missing();
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.owner = this;
            fragment.callback = callback;
            fragment.asked = missing.toArray(new String[0]);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, null).commitAllowingStateLoss();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    missing.toArray(new String[0]), REQUEST_CODE);
        }
        report(callback);
    }

    private void report(PermissionCallback callback) {
        if (missing().isEmpty()) {
            callback.onFinish();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (!isGranted(permission)) {
                // onGuarantee is never called here; HiPermission reports each granted permission
                // through it.
                callback.onDeny(permission, i);
            }
        }
        callback.onClose();
    }

    /** Asks once it is attached and reports the user's answer. */
    public static class RequestFragment extends Fragment {
        HiPermission owner;
        PermissionCallback callback;
        String[] asked;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                return;
            }
            requestPermissions(asked, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (owner == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            owner.report(callback);
        }
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (!isGranted(item.permission) && !missing.contains(item.permission)) {
                missing.add(item.permission);
            }
        }
        return missing;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
