// Stands for XXPermissions' com.hjq.permissions.OnPermissionPageCallback (getActivity/XXPermissions 16.x-18.5): told,
// when the user comes back from a settings page, whether the permissions are now all granted.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
