// Stand-in for the HiPermission library (me.weyye.hipermission), written from this app's calls.
// It never grants anything: it checks, asks Android through ActivityCompat, and re-checks.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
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
     * onFinish() at once if every permission is granted. Otherwise, from an Activity, asks Android
     * for the missing ones; because the answer goes to the activity, not here, the outcome is read
     * by checking again right after asking: onFinish() if all are granted by then, else
     * onDeny(permission, index) for each one still missing, then onClose().
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    missing.toArray(new String[0]), REQUEST_CODE);
            if (missing().isEmpty()) {
                callback.onFinish();
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (!isGranted(permission)) {
                callback.onDeny(permission, i);
            }
        }
        callback.onClose();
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
