// Stands for XXPermissions' com.hjq.permissions.OnPermissionCallback (getActivity/XXPermissions 16.x-18.5): the
// result of a request; all tells whether every permission asked for was granted, never whether a denial is final.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
