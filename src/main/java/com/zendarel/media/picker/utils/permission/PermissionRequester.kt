/*
 * Single entry point for permission requests. It builds an XXPermissions request for any mix of
 * normal and special permissions and attaches a new PermissionRationaleInterceptor, whose title
 * comes from PermissionStrings and whose text is the caller's purpose. The library result is then
 * reduced to a two-method callback.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import com.hjq.permissions.XXPermissions

object PermissionRequester {

    interface PermissionCallback {
        fun onGranted()
        /**
         * Empty by default, so callers may ignore denial.
         */
        fun onDenied() {}
    }

    /**
     * 支持申请多个权限。
     *
     * 可以是动态权限，也可以是特殊权限
     * 例如申请：
     * PermissionRequester.request(getActivity(), "开启通知", callback, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA，Manifest.permission.MANAGE_EXTERNAL_STORAGE);
     *
     * @param permissionObjective 权限用途描述。
     */
    fun request(activity: Activity, permissionObjective: String, callback: PermissionCallback?, vararg permissions: String) {
        // A new interceptor is created on each call, so popup and requesting state never carry
        // over between requests.
        XXPermissions.with(activity)
            .permission(arrayOf(*permissions))
            .interceptor(
                PermissionRationaleInterceptor(
                    PermissionStrings.getPermissionString(permissions.toMutableList()),
                    permissionObjective
                )
            )
            .request { grantedPermissions, allow -> dispatchResult(callback, grantedPermissions, allow) }
    }

    /**
     * 统一回调
     * @param allow  是否允许
     */
    private fun dispatchResult(callback: PermissionCallback?, permissions: MutableList<String>, allow: Boolean) {
        // allow is the all-granted flag from the library's onGranted, so onDenied here fires on a
        // partial grant.
        if (allow) {
            callback?.onGranted()
        } else {
            callback?.onDenied()
        }
    }

}
