// Stands for XXPermissions' com.hjq.permissions.PermissionFragment (getActivity/XXPermissions 16.x-18.5): a headless
// fragment added to the activity for one request. It opens the settings page of each special permission still
// denied, asks for the others in the system dialog, then reports through the interceptor and removes itself. It also
// serves XXPermissions.startPermissionActivity: one settings page, then the page callback.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends android.app.Fragment {

    private static final int SETTINGS_REQUEST = 1025;
    private static final int DIALOG_REQUEST = 1026;

    private ArrayList<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;
    /** The next permission to look at for a settings page. */
    private int next;
    private boolean started;

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor,
                              OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        fragment.attach(activity);
    }

    static void launchPage(Activity activity, ArrayList<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.pageCallback = callback;
        fragment.attach(activity);
    }

    private void attach(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        setRetainInstance(true);
        activity.getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            return;
        }
        started = true;
        if (pageCallback != null) {
            openSettings(permissions);
        } else {
            askNext();
        }
    }

    /** The permission's own settings page where there is one, else the app's details page. */
    private void openSettings(List<String> forPermissions) {
        Activity activity = getActivity();
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        List<Intent> pages = new ArrayList<>();
        // Only overlay and all-files access get their own settings page here; every other
        // permission falls back to the app's details page, while the library opens dedicated pages
        // for more of its special permissions, such as installing packages or writing system
        // settings.
        if (forPermissions.size() == 1) {
            String permission = forPermissions.get(0);
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pages.add(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
            } else if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pages.add(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri));
            }
        }
        pages.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        for (Intent page : pages) {
            try {
                startActivityForResult(page, SETTINGS_REQUEST);
                return;
            } catch (ActivityNotFoundException ignored) {
                // try the next page
            }
        }
        onActivityResult(SETTINGS_REQUEST, Activity.RESULT_CANCELED, null);
    }

    /** The settings page of the next special permission still denied; when none is left, the system dialog. */
    private void askNext() {
        Activity activity = getActivity();
        boolean storageIsSpecial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        while (next < permissions.size()) {
            String permission = permissions.get(next++);
            if (XXPermissions.isSpecial(permission) && !XXPermissions.granted(activity, permission)
                    && (storageIsSpecial || !Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission))) {
                openSettings(Collections.singletonList(permission));
                return;
            }
        }
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && !storageIsSpecial) {
                ask.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                ask.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (!XXPermissions.isSpecial(permission) && !XXPermissions.granted(activity, permission)) {
                ask.add(permission);
            }
        }
        if (ask.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report();
        } else {
            requestPermissions(ask.toArray(new String[0]), DIALOG_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SETTINGS_REQUEST) {
            return;
        }
        if (pageCallback == null) {
            askNext();
            return;
        }
        Activity activity = getActivity();
        remove();
        if (XXPermissions.getDenied(activity, permissions).isEmpty()) {
            pageCallback.onGranted();
        } else {
            pageCallback.onDenied();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
        if (requestCode == DIALOG_REQUEST) {
            report();
        }
    }

    /**
     * Tells the interceptor what was denied (never = only a settings page can grant it now) and what was granted,
     * then that the request is over.
     */
    private void report() {
        Activity activity = getActivity();
        remove();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (XXPermissions.granted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= XXPermissions.isSpecial(permission) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !activity.shouldShowRequestPermissionRationale(permission));
            }
        }
        if (denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, true, callback);
        } else {
            interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, permissions, granted, false, callback);
            }
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
