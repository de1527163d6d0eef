/*
 * Shows a settings screen with three on/off rows and two permission rows. The switch values live
 * in a SharedPrefs store under keys dh, tsy and jy, and a missing key reads as true. Each click
 * flips the stored value and then redraws all three rows from storage, so the views follow the
 * stored values. The overlay-permission label is refreshed in init and again in onResume, so it
 * reflects the choice made on the system settings page once the user returns.
 */
package com.melrivel.wallpager.activity

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

import androidx.annotation.RequiresApi

import com.bz.ziti.diy.R
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.util.PermissionUtils
import com.melrivel.wallpager.util.SharedPrefs

import kotlinx.android.synthetic.main.activity_seting.*
import org.jetbrains.anko.startActivity

class SetingActivity : AdActivity() {
    /**
     * One store, read and written by every switch handler and by refreshSwitches.
     */
    private val prefs = SharedPrefs("name")
    override fun getLayoutId(): Int {
        return R.layout.activity_seting
    }

    companion object Launcher {
        fun launch(context: Context?) {
            context?.startActivity<SetingActivity>()
        }
    }
    /**
     * A stored true, the default, shows setting_off_track and the first check view of the row;
     * false shows setting_on_track and the second.
     */
    private fun refreshSwitches() {
        if (prefs.getBoolean2("dh", true)) {
            bg1.setImageResource(R.mipmap.setting_off_track)
            check1.visibility = View.VISIBLE
            check2.visibility = View.GONE
        } else {
            bg1.setImageResource(R.mipmap.setting_on_track)
            check2.visibility = View.VISIBLE
            check1.visibility = View.GONE
        }
        if (prefs.getBoolean2("tsy", true)) {
            bg2.setImageResource(R.mipmap.setting_off_track)
            check21.visibility = View.VISIBLE
            check22.visibility = View.GONE
        } else {
            bg2.setImageResource(R.mipmap.setting_on_track)
            check21.visibility = View.GONE
            check22.visibility = View.VISIBLE
        }
        if (prefs.getBoolean2("jy", true)) {
            bg3.setImageResource(R.mipmap.setting_off_track)
            check31.visibility = View.VISIBLE
            check32.visibility = View.GONE
        } else {
            bg3.setImageResource(R.mipmap.setting_on_track)
            check31.visibility = View.GONE
            check32.visibility = View.VISIBLE
        }
    }
    /**
     * canDrawOverlays needs API 23, hence the annotation; the label text and colour follow the
     * current grant.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun refreshOverlayStatus() {
        if (!Settings.canDrawOverlays(mActivity)) {
            tvkq1.text = "未开启"
            tvkq1.setTextColor(Color.parseColor("#FFEA6E86"))
        } else {
            tvkq1.text = "已开启"
            tvkq1.setTextColor(Color.parseColor("#FF8F8F8F"))
        }
    }
    /**
     * Calls checkOpNoThrow through reflection with op code 10021, the calling uid and the package
     * name, and returns true only when the result equals MODE_ALLOWED. Any exception, such as the
     * method being absent, is printed and leaves false.
     */
    fun isAppOpAllowed(context: Context): Boolean {
        var result = false
        val opsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            val method = opsManager.javaClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            result = method.invoke(opsManager, 10021, android.os.Binder.getCallingUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED // 0 means allow
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override  fun init() {
        // beforeInit runs before any view is set up here.
        beforeInit()
        topBar.setTitle("充电设置")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        refreshSwitches()
        cl1.setOnClickListener {
            prefs.putBoolean2("dh", !prefs.getBoolean2("dh", true))
            refreshSwitches()
        }
        cl2.setOnClickListener {
            prefs.putBoolean2("tsy", !prefs.getBoolean2("tsy", true))
            refreshSwitches()
        }
        cl3.setOnClickListener {
            prefs.putBoolean2("jy", !prefs.getBoolean2("jy", true))
            refreshSwitches()
        }
        // Opens the system page only when the permission is not yet granted; the label updates in
        // onResume after the user comes back.
        cl4.setOnClickListener {
            if (!Settings.canDrawOverlays(mActivity)) {
                val pkgUri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkgUri)
                startActivityForResult(intent, 0)
            }
        }
        cl5.setOnClickListener {
                // The reflective check runs only on API 23 and up, and the dialog appears only
                // when it returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isAppOpAllowed(mActivity)) {
                    QMUIDialog.MessageDialogBuilder(context)
                            .setMessage("为了确保您在后台可以正常完成处方任务，需要您允许显示在其他应用上层的权限")
                            .addAction("取消") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction("去打开") { dialog, _ ->
                                dialog.dismiss()
                                PermissionUtils.openPermissionSettings(mActivity)
                            }
                            .show()
                }
            }
        }
        refreshOverlayStatus()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        refreshOverlayStatus()
    }


}
