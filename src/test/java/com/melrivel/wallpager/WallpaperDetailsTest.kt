package com.melrivel.wallpager

import android.app.AppOpsManager
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.view.VerticalViewPager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperDetailsTest {
    @After
    fun tearDown() {
        BackendServer.stop()
    }

    @Test
    fun explore() {
        val t0 = System.currentTimeMillis()
        fun t(s: String) = println("${System.currentTimeMillis() - t0} $s")
        AppRunner.startBackend()
        val app = ApplicationProvider.getApplicationContext<App>()
        ShadowEnvironment.addExternalDir("sdcard")
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        t("start")
        Robolectric.buildActivity(com.melrivel.wallpager.activity.AboutUsActivity::class.java).setup().get()
        t("about")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        t("main")
        AppRunner.idle()
        val list = LitePal.where("dynamic = ? and lljl = 0", "2").limit(6).find(Bizhi::class.java)
        DetailsActivity.start(main, main.findViewById(R.id.pager), 2, ArrayList(list))
        val details = AppRunner.follow<DetailsActivity>()
        t("details")
        val pager = details.findViewById<VerticalViewPager>(R.id.vvp_show)
        println("current " + pager.currentItem + " children " + pager.childCount)
        println("path " + App.getInstance().imagePath)
        AppRunner.idle(1000)
        t("idle")
        AppRunner.find(details.window.decorView, R.id.qtv_download, View::class.java)!!.performClick()
        AppRunner.idle(3000)
        t("download")
        println("files " + File(App.getInstance().imagePath).list()?.toList())
        println("row " + LitePal.findAll(Bizhi::class.java, list[2].id)[0].isdownload)
        println("next " + AppRunner.nextStarted(500))
        AppRunner.find(details.window.decorView, R.id.setbz1, View::class.java)!!.performClick()
        AppRunner.idle(1000)
        t("set")
        println("row isset " + LitePal.findAll(Bizhi::class.java, list[2].id)[0].isset)
        val wm = android.app.WallpaperManager.getInstance(app)
        println("wallpaper " + shadowOf(wm).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM))
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle(300)
        println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog())
        AppRunner.find(details.window.decorView, R.id.qib_share, View::class.java)!!.performClick()
        AppRunner.idle(1000)
        val share = AppRunner.nextStarted(500)
        println("share " + share + " " + share?.extras?.keySet() + " " + (share?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.extras?.get(Intent.EXTRA_STREAM))
    }
}
