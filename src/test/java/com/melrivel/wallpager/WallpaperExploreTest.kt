package com.melrivel.wallpager

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.telecom.TelecomManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.util.SharedPrefs
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpaperExploreTest {
    @After
    fun tearDown() {
        BackendServer.stop()
    }

    @Test
    fun callShow() {
        AppRunner.startBackend()
        val app = ApplicationProvider.getApplicationContext<App>()
        ShadowEnvironment.addExternalDir("sdcard")
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        println("op default " + app.getSystemService(AppOpsManager::class.java).unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName))
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val list = LitePal.where("dynamic = ? and lljl = 0", "2").limit(6).find(Bizhi::class.java)
        DetailsActivity.start(host, host.findViewById(R.id.topBar), 2, ArrayList(list))
        val details = AppRunner.follow<DetailsActivity>()
        AppRunner.find(details.window.decorView, R.id.qtv_set_show, View::class.java)!!.performClick()
        AppRunner.idle(1000)
        println("dialog1 " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog()?.isShowing)
        ShadowDialog.getLatestDialog()?.dismiss()
        // a dialer-change handler exists
        val pm = shadowOf(app.packageManager)
        val filter = IntentFilter(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        val settings = ComponentName("com.android.settings", "com.android.settings.DialerPicker")
        pm.addActivityIfNotPresent(settings)
        pm.addIntentFilterForActivity(settings, filter)
        AppRunner.find(details.window.decorView, R.id.qtv_set_show, View::class.java)!!.performClick()
        AppRunner.idle(1000)
        val d = ShadowDialog.getLatestDialog()
        println("dialog2 " + d + " " + d?.isShowing)
        val dv = d!!.window!!.decorView
        val texts = ArrayList<android.widget.TextView>()
        fun walk(v: View) { if (v is android.widget.TextView) texts += v; if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(dv)
        println("texts " + texts.map { it.text })
        // tap 授权 -- QMUI actions are not TextViews? find by text
        fun findText(v: View, s: String): View? { if (v is android.widget.TextView && v.text.toString() == s) return v; if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), s)?.let { return it }; return null }
        val grant = findText(dv, "授权")
        println("grant " + grant + " parent " + grant?.parent)
        grant!!.performClick()
        AppRunner.idle(500)
        val sa = shadowOf(details)
        AppRunner.idle(500)
        val settingsPage = sa.nextStartedActivityForResult
        println("settings " + settingsPage.intent)
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        sa.receiveResult(settingsPage.intent, Activity.RESULT_OK, null)
        AppRunner.idle(2000)
        println("dialog3 " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog()?.isShowing)
        val r2 = sa.nextStartedActivityForResult
        println("r2 " + r2?.intent + " " + r2?.requestCode)
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS)
        shadowOf(app).grantPermissions(*perms)
        if (r2 != null) {
            val names = r2.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
            println("names " + names?.toList())
            sa.receiveResult(r2.intent, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names!!.size)))
        }
        AppRunner.idle(500)
        val r3 = sa.nextStartedActivityForResult
        println("r3 " + r3?.intent + " " + r3?.requestCode)
        println("r3b " + sa.nextStartedActivityForResult?.intent)
        SharedPrefs("vip").putInt2("vipnum", 0)
        val rm = app.getSystemService(RoleManager::class.java)
        shadowOf(rm).addAvailableRole(RoleManager.ROLE_DIALER)
        AppRunner.find(details.window.decorView, R.id.qtv_set_show, View::class.java)!!.performClick()
        AppRunner.idle(500)
        val r4 = sa.nextStartedActivityForResult
        println("r4 " + r4?.intent + " " + r4?.requestCode)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        AppRunner.find(details.window.decorView, R.id.qtv_set_show, View::class.java)!!.performClick()
        AppRunner.idle(1500)
        println("showPath " + SharedPrefs("myShow").getString2("showPath", "") + " vipnum " + SharedPrefs("vip").getInt2("vipnum", 0))
        println("next " + AppRunner.nextStarted(300))
    }
}
