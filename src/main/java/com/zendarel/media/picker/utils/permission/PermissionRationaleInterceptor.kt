/*
 * Wraps each XXPermissions request with an explanation shown before the system prompt and a
 * follow-up after it. launchPermissionRequest chooses between a top popup shown 300 ms after the
 * request fragment starts and a confirm dialog that starts the fragment only when the user taps
 * 授权. The library then calls grantedPermissionRequest or deniedPermissionRequest, which forward to
 * the callback, and finishPermissionRequest, which clears the requesting flag and hides the popup.
 * A permanent denial opens a settings dialog that reopens itself while any permission stays
 * denied.
 */
package com.zendarel.media.picker.utils.permission

import android.Manifest
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.bz.ziti.diy.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * 权限拦截器
 */
class PermissionRationaleInterceptor(mTitle: String, mContent: String) : IPermissionInterceptor {

    /**
     * Built lazily by showPopup and reused by later requests made through this same instance.
     */
    private var permissionPopup: PopupWindow? = null

    private val title = mTitle
    private val content = mContent
    /**
     * Set at launch and cleared in finishPermissionRequest, so a request that finishes within the
     * 300 ms delay never shows the popup.
     */
    private var requesting = false
    /**
     * Bound to the main looper so the delayed popup runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Does nothing if the popup was never built or is already hidden.
     */
    private fun dismissPopup() {
        val popup = permissionPopup ?: return
        if (!popup.isShowing()) return
        popup.dismiss()
    }

    /**
     * 申请权限失败，给出提示
     */
    private fun showSettingsDialog(activity: Activity?, allPermissions: MutableList<String>, deniedPermissions: MutableList<String>, callback: OnPermissionCallback?) {
        // Showing a dialog on a finishing or destroyed activity would fail, so nothing is shown
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return
        }
        val builder: QMUIDialog.MessageDialogBuilder = QMUIDialog.MessageDialogBuilder(activity)
        builder.setCancelable(false)
        builder.setTitle("授权提醒")
        builder.setMessage(title + "：获取失败或被禁止，请手动授予权限。\n\n" + content)
        builder.addAction("取消") { dialog, index -> dialog.dismiss() }
        builder.addAction("前往授权") { dialog, index ->
            dialog.dismiss()
            // Only the still-denied permissions are passed, and the result comes back through the
            // page callback.
            XXPermissions.startPermissionActivity(activity, deniedPermissions, object : OnPermissionPageCallback { // 部分权限可能需要到应用设置页面授权
                override fun onGranted() {
                    // 所有权限已授权
                    if (callback != null) {
                        callback.onGranted(allPermissions, true)
                    }
                }

                override fun onDenied() {
                    // 您有部分权限未授予，如有需要，请手动前往应用设置页面授权
                    val deniedPermissionsNew = XXPermissions.getDenied(activity, allPermissions)
                    showSettingsDialog(activity, allPermissions, deniedPermissionsNew, callback)
                }
            })
        }
        builder.show()
    }

    override fun launchPermissionRequest(activity: Activity, allPermissions: MutableList<String>, callback: OnPermissionCallback?) {
        requesting = true
        // Taken before any request, so 取消 reports the permissions that were denied at launch.
        val deniedPermissions = XXPermissions.getDenied(activity, allPermissions)
        val decorView = activity.getWindow().getDecorView() as ViewGroup
        val portrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Landscape always uses the dialog; portrait uses the popup unless the loop below turns it
        // off.
        var showPopup = portrait
        for (permission in allPermissions) {
            if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(activity, permission)) {
                // An ungranted MANAGE_EXTERNAL_STORAGE keeps the popup on API 29 but switches to
                // the dialog on API 30; any other ungranted special permission switches to the
                // dialog on every API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !(TextUtils.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE, permission))) {
                    // 不使用悬浮框。
                    showPopup = false
                    break
                }
            }
        }
        if (showPopup) {
            PermissionFragment.launch(activity, ArrayList(allPermissions), this, callback)
            // Re-checks requesting and the activity state after 300 ms, because both may have
            // changed during the delay.
            handler.postDelayed({
                if (requesting) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        showPopup(activity, decorView)
                    }
                }
            }, 300);
        } else {
            val builder: QMUIDialog.MessageDialogBuilder = QMUIDialog.MessageDialogBuilder(activity)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(content)
            builder.addAction("取消") { dialog, which ->
                dialog.dismiss()
                if (callback != null) {
                    // Cancelling reports the denial with never = false and does not start the
                    // request fragment.
                    callback.onDenied(deniedPermissions, false)
                }
            }
            builder.addAction("授权") { dialog, which ->
                dialog.dismiss()
                PermissionFragment.launch(activity, ArrayList(allPermissions), this, callback)
            }
            builder.show()
        }
    }

    private fun showPopup(activity: Activity, decorView: ViewGroup) {
        // Built once; later calls only refresh the two texts and show it again.
        if (permissionPopup == null) {
            val view: View = LayoutInflater.from(activity).inflate(R.layout.media_picker_popup_permission_description, decorView, false)
            permissionPopup = PopupWindow(activity)
            permissionPopup!!.setContentView(view)
            permissionPopup!!.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            permissionPopup!!.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            permissionPopup!!.setAnimationStyle(android.R.style.Animation_Dialog)
            permissionPopup!!.setTouchable(true)
            permissionPopup!!.setOutsideTouchable(true)
            permissionPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        permissionPopup!!.getContentView().findViewById<TextView>(R.id.mediaPicker_permission_title).setText(title)
        permissionPopup!!.getContentView().findViewById<TextView>(R.id.mediaPicker_permission_content).setText(content)
        // Anchored at the top of the decor view at full width, with a transparent background.
        permissionPopup!!.showAtLocation(decorView, Gravity.TOP, 0, 0)
    }


    override fun grantedPermissionRequest(activity: Activity, allPermissions: MutableList<String>, grantedPermissions: MutableList<String>, all: Boolean, callback: OnPermissionCallback?) {
        if (callback == null) {
            return
        }
        // Also forwarded on a partial grant, where all is false.
        callback.onGranted(grantedPermissions, all)
    }

    override fun deniedPermissionRequest(activity: Activity, allPermissions: MutableList<String>, deniedPermissions: MutableList<String>, never: Boolean, callback: OnPermissionCallback?) {
        if (callback != null) {
            // The callback hears about the denial before the settings dialog or toast appears.
            callback.onDenied(deniedPermissions, never)
        }

        // A permanent denial leads to the settings dialog; any other denial only shows a short
        // toast.
        if (never) {
            //如果是被永久拒绝就跳转到应用权限系统设置页面
            showSettingsDialog(activity, allPermissions, deniedPermissions, callback)
        } else {
            Toast.makeText(activity, "获取权限失败！", Toast.LENGTH_SHORT).show()
        }
    }

    override fun finishPermissionRequest(activity: Activity, allPermissions: MutableList<String>, skipRequest: Boolean, callback: OnPermissionCallback?) {
        // Ends the request started in launchPermissionRequest, stopping a pending popup and hiding
        // a visible one.
        requesting = false
        dismissPopup()
    }

}
