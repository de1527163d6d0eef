// Stands for XXPermissions' com.hjq.permissions.Permission (getActivity/XXPermissions 16.x-18.5): permission names.
package com.hjq.permissions;

public final class Permission {

    /**
     * Only this name is defined here, while the library's class holds constants for many more
     * permissions.
     */
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    private Permission() {
    }
}
