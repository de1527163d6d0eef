package com.melrivel.wallpager

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.dingmouren.videowallpaper.VideoWallpaper
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.DetailsDnActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.LlModel
import com.melrivel.wallpager.view.VerticalViewPager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperExploreTest {
    @After
    fun tearDown() {
        BackendServer.stop()
    }

    @Test
    fun video() {
        AppRunner.startBackend()
        val app = ApplicationProvider.getApplicationContext<App>()
        ShadowEnvironment.addExternalDir("sdcard")
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val list = LitePal.where("dynamic = ? and lljl = 0", "1").limit(5).find(Bizhi::class.java)
        DetailsDynamicActivity.start(host, ArrayList(list), 1)
        val details = AppRunner.follow<DetailsDynamicActivity>()
        val pager = details.findViewById<VerticalViewPager>(R.id.vvp_show)
        println("current " + pager.currentItem + " children " + pager.childCount)
        println("history " + LitePal.where("lljl != 0").find(Bizhi::class.java).map { it.title } + LitePal.findAll(LlModel::class.java).size)
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { (it.tag as Any).javaClass.getDeclaredField("position").apply { isAccessible = true }.getInt(it.tag) == 1 }
        println("name " + page.findViewById<TextView>(R.id.name).text)
        page.findViewById<View>(R.id.setbz1).performClick()
        AppRunner.idle(3000)
        println("prefs " + app.getSharedPreferences("wallpaper_prefs", 0).all)
        println("files " + File(App.getInstance().imagePath).walk().toList())
        val next = AppRunner.nextStarted(500)
        println("next " + next + " " + next?.extras?.keySet()?.map { it + "=" + next.extras!!.get(it) })
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle(300)
        println("dialog none " + ShadowDialog.getLatestDialog())
        val wm = WallpaperManager.getInstance(app)
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java).invoke(wm, ComponentName(app, VideoWallpaper::class.java))
        println("info " + wm.wallpaperInfo)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle(300)
        println("dialog " + ShadowDialog.getLatestDialog())
        pager.setCurrentItem(3)
        AppRunner.idle(300)
        println("history " + LitePal.where("lljl != 0").find(Bizhi::class.java).map { it.title })
    }

    @Test
    fun dn() {
        AppRunner.startBackend()
        ShadowEnvironment.addExternalDir("sdcard")
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val list = LitePal.where("dynamic = ? and lljl = 0", "3").limit(5).find(Bizhi::class.java)
        DetailsDnActivity.start(host, host.findViewById(R.id.topBar), 0, ArrayList(list))
        val details = AppRunner.follow<DetailsDnActivity>()
        val pager = details.findViewById<VerticalViewPager>(R.id.vvp_show)
        println("current " + pager.currentItem + " children " + pager.childCount)
        AppRunner.find(details.window.decorView, R.id.setbz1, View::class.java)!!.performClick()
        AppRunner.idle(2000)
        println("wallpaper " + shadowOf(WallpaperManager.getInstance(details)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        AppRunner.find(details.window.decorView, R.id.tvlike, View::class.java)!!.performClick()
        AppRunner.idle(300)
        println("like " + LitePal.findAll(Bizhi::class.java, list[0].id)[0].islike)
        val rv = AppRunner.find(details.window.decorView, R.id.rv, androidx.recyclerview.widget.RecyclerView::class.java)!!
        println("tags " + rv.childCount)
        rv.getChildAt(1).performClick()
        println("next " + AppRunner.nextStarted(300)?.extras?.get("Title"))
    }
}
