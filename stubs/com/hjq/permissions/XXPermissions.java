// Stands for XXPermissions' com.hjq.permissions.XXPermissions (getActivity/XXPermissions 16.x-18.5), over the
// platform's runtime permissions: the request builder (with/permission/interceptor/request) and the checks the app
// calls. MANAGE_EXTERNAL_STORAGE and SYSTEM_ALERT_WINDOW are special: granted on a settings page, not in a dialog.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        return permission(new String[]{permission});
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** Reports at once when everything is granted already; otherwise the interceptor starts the request. */
    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor steps = interceptor != null ? interceptor : new IPermissionInterceptor() {
        };
        // No manifest or target-SDK check is made here; the library, in debug builds, throws when
        // a requested permission is not declared in the manifest.
        if (getDenied(activity, permissions).isEmpty()) {
            steps.grantedPermissionRequest(activity, permissions, permissions, true, callback);
            steps.finishPermissionRequest(activity, permissions, true, callback);
        } else {
            steps.launchPermissionRequest(activity, permissions, callback);
        }
    }

    /**
     * In this stub only these two count as special; the library also treats others, such as
     * WRITE_SETTINGS and REQUEST_INSTALL_PACKAGES, as special.
     */
    public static boolean isSpecial(String permission) {
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Opens the settings page where the permissions are granted; the callback hears the outcome on return. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment.launchPage(activity, new ArrayList<>(permissions), callback);
    }

    static boolean granted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // Before Android 11 all-files access is the two storage permissions.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.isExternalStorageManager()
                    : granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        // Every other permission is checked with checkSelfPermission alone here, while the library
        // checks its other special permissions through their own system calls.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
