/*
 * Opens the screen where the user can grant this app's permissions. It uses the MIUI editor when a
 * matching activity exists, and the standard app-details settings page otherwise.
 */
package com.melrivel.wallpager.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的权限设置页：先试 MIUI 的权限编辑页，没有时打开系统的应用详情页
 */
public class PermissionUtils {

    public static void openPermissionSettings(Activity activity) {
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miui.putExtra("extra_pkgname", activity.getPackageName());
        // resolveActivity returns null when no installed activity handles the action, which keeps
        // startActivity from throwing ActivityNotFoundException on other devices.
        if (miui.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(miui);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI tells the settings screen which app to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
