/*
 * Drives the com.bz.ziti.diy screens under Robolectric. Each screen is opened directly with an
 * intent built by open, and the test checks what it shows and which screen it starts next. Every
 * test runs between Details.setUp and Details.tearDown. AppRunner opens activities, idles the main
 * looper and hands back started intents in order, so each test consumes them with started or
 * nextStarted before checking the next one. Picture and video URLs point at the loopback server on
 * AppRunner.PORT, and list contents are read back from the BaseQuickAdapter data behind each
 * RecyclerView.
 */
package com.melrivel.wallpager

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.AboutUsActivity
import com.bz.ziti.diy.activity.MakeActivity
import com.bz.ziti.diy.activity.OneCategoryActivity
import com.bz.ziti.diy.activity.OneDynamicCategoryActivity
import com.bz.ziti.diy.activity.PrivacyActivity
import com.bz.ziti.diy.activity.ShowActivity
import com.bz.ziti.diy.activity.StartActivity
import com.bz.ziti.diy.activity.WallPaperActivity
import com.bz.ziti.diy.activity.wallpaper.ListActivity
import com.bz.ziti.diy.activity.wallpaper.LookActivity
import com.bz.ziti.diy.activity.wallpaper.PreviewActivity
import com.bz.ziti.diy.fragment.IconFragment
import com.bz.ziti.diy.fragment.StaticFragment
import com.bz.ziti.diy.view.PrivacyDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.melrivel.wallpager.activity.LauncherActivity
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.fragment.DynamicFragment
import com.melrivel.wallpager.loginAndVip.model.User
import com.melrivel.wallpager.loginAndVip.ui.LoginIndexActivity
import com.melrivel.wallpager.loginAndVip.ui.MineFragment
import com.melrivel.wallpager.loginAndVip.ui.VipToastDialog
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.UserManager
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The other version's screens (com.bz.ziti.diy): no route leads there, so each is opened by its own intent. */
@RunWith(RobolectricTestRunner::class)
class DiyScreensTest {
    /**
     * Read through a getter, so each use looks up the application context instead of keeping one
     * captured at construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * The files root on the loopback server at AppRunner.PORT. The pictures list built from it is
     * compared against adapter data and against the list extras that the screens pass on.
     */
    private val base = "http://127.0.0.1:${AppRunner.PORT}/files"
    private val pictures = arrayListOf("$base/img/p01.png", "$base/img/p02.png", "$base/img/p03.png", "$base/img/p04.png")

    @Before
    fun setUp() = Details.setUp()

    @After
    fun tearDown() = Details.tearDown()

    /**
     * Each extra is matched by runtime type onto the right putExtra overload. Any value that is
     * not an Int, Boolean or String is cast unchecked to ArrayList<String> and sent as a string
     * array list, so only these four kinds of value can be passed.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T = AppRunner.open(Intent(app, cls).apply {
        for ((key, value) in extras) when (value) {
            is Int -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is String -> putExtra(key, value)
            else -> @Suppress("UNCHECKED_CAST") putStringArrayListExtra(key, value as ArrayList<String>)
        }
    })

    /**
     * Takes the next started intent and fails if there is none (the !! throws) or if its component
     * is not cls. The intent is returned so callers can check its extras.
     */
    private fun started(cls: Class<*>): Intent {
        val intent = AppRunner.nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /**
     * Assumes the list uses a BaseQuickAdapter; any other adapter makes the cast throw.
     */
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    /**
     * Without a measure and layout pass the RecyclerView has no bound view holders, so
     * findViewHolderForAdapterPosition would return null and the !! would throw. With id 0 the
     * whole row is clicked, otherwise the child with that id. Idling afterwards runs the work the
     * click posts.
     */
    private fun tap(rv: RecyclerView, position: Int, id: Int = 0) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) item else item.findViewById(id)).performClick()
        AppRunner.idle()
    }

    @Test
    fun startAsksForConsentOnceThenGoesOnToTheLauncher() {
        // declined: the screen closes and nothing starts
        var start = open(StartActivity::class.java)
        // On a first start the latest dialog must be the consent dialog, and it must be showing.
        var dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        // Cancelling consent must finish StartActivity without starting any screen, which the null
        // from nextStarted confirms.
        dialog.findViewById<View>(R.id.tvcancel).performClick()
        assertTrue(start.isFinishing)
        assertNull(AppRunner.nextStarted(300))

        // its links open the agreement (type 1) and the policy (type 0)
        open(StartActivity::class.java)
        dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        // The dialog title is a Spanned text. Its ClickableSpans are clicked in text order, and
        // each started intent is consumed before the next click, so the list holds one type extra
        // per link: 1 first, then 0.
        val text = dialog.findViewById<TextView>(butterknife.R.id.title).text as Spanned
        val types = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(dialog.findViewById(butterknife.R.id.title))
            started(PrivacyActivity::class.java).getIntExtra("type", -1)
        }
        assertEquals(listOf(1, 0), types)
        // agreed: on to the launcher and the main screen
        dialog.findViewById<View>(R.id.qibsure).performClick()
        AppRunner.follow<LauncherActivity>()
        AppRunner.follow<com.melrivel.wallpager.activity.MainActivity>()

        // the next start goes straight on
        start = open(StartActivity::class.java)
        // getLatestDialog still returns the earlier dismissed dialog, so the check is that nothing
        // is showing rather than that no dialog exists.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        started(LauncherActivity::class.java)
        assertTrue(start.isFinishing)
    }

    @Test
    fun shellTabsSwitchPagesWhichOpenTheirScreens() {
        // Zeroing lastAdTime lets the next assertion prove that opening the main screen made an ad
        // request.
        AdActivity.lastAdTime = 0
        val main = open(com.bz.ziti.diy.activity.MainActivity::class.java)
        // the bottom slot asked the ad stand-in for a banner, which had no fill
        assertTrue(AdActivity.lastAdTime > 0)
        // The bottom slot stays empty because the banner request got no fill.
        assertEquals(0, main.findViewById<android.view.ViewGroup>(R.id.fl_main_bottom).childCount)
        val tabs = main.findViewById<QMUITabSegment>(R.id.qmuitsTab)
        val pager = main.findViewById<QMUIViewPager>(R.id.pager)
        assertEquals(4, tabs.tabCount)
        val pages = listOf(StaticFragment::class, IconFragment::class, DynamicFragment::class, MineFragment::class)
        // Starting from page 0, the order 1, 2, 3, 0 makes every selection a real change, so each
        // step moves the pager and the last one returns to the first page.
        for (i in listOf(1, 2, 3, 0)) {
            tabs.selectTab(i)
            AppRunner.idle()
            assertEquals(i, pager.currentItem)
            assertTrue(pages[i].isInstance((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(i)))
        }
        // 静态: the categories of json/Wallpaper.json
        val static = main.supportFragmentManager.fragments.first { it is StaticFragment }.requireView()
        val categories = static.findViewById<RecyclerView>(R.id.rv_static)
        assertEquals(listOf("风景", "动物", "动态"), data(categories).map { (it as com.bz.ziti.diy.entity.WallpaperModel).title })
        // Tapping the second category must start OneCategoryActivity with that category's name and
        // its own picture list.
        tap(categories, 1)
        val category = started(OneCategoryActivity::class.java)
        assertEquals("动物", category.getStringExtra("name"))
        assertEquals(listOf("$base/img/p04.png", "$base/img/p05.png"), category.getStringArrayListExtra("data"))
        static.findViewById<View>(R.id.tv_all).performClick()
        started(WallPaperActivity::class.java)
        // 图标: the make entries, types 1 to 4
        val icon = main.supportFragmentManager.fragments.first { it is IconFragment }.requireView()
        // The four make entries are clicked in order. Each started intent's type extra is read,
        // with 0 if it is missing.
        val types = listOf(R.id.tv_make1, R.id.tv_make2, R.id.tv_make3, R.id.tv_make4).map {
            icon.findViewById<View>(it).performClick()
            started(MakeActivity::class.java).getIntExtra("type", 0)
        }
        assertEquals(listOf(1, 2, 3, 4), types)
    }

    @Test
    fun wallpaperScreenShowsEachCategoryAsATab() {
        var screen = open(WallPaperActivity::class.java)
        val strip = screen.findViewById<SlidingTabLayout>(R.id.stl_category_item)
        assertEquals(listOf("风景", "动物", "动态"), (0 until strip.tabCount).map { strip.getTitleView(it).text.toString() })
        // The grid belongs to the first pager child, which is the first category's page and holds
        // the first three pictures.
        val grid = screen.findViewById<ViewPager>(R.id.qvp_wall_paper).getChildAt(0).findViewById<RecyclerView>(R.id.rv_wallpaper)
        assertEquals(pictures.take(3), data(grid))
        tap(grid, 2)
        // The viewer gets the whole grid list plus the tapped position.
        val show = started(ShowActivity::class.java)
        assertEquals(pictures.take(3), show.getStringArrayListExtra("data"))
        assertEquals(2, show.getIntExtra("position", -1))

        // bool: only the first category, without the strip; position: that tab
        screen = open(WallPaperActivity::class.java, "bool" to true)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.stl_category_item).visibility)
        assertEquals(1, screen.findViewById<ViewPager>(R.id.qvp_wall_paper).adapter!!.count)
        // The position extra selects that tab when the screen opens.
        screen = open(WallPaperActivity::class.java, "position" to 2)
        assertEquals(2, screen.findViewById<ViewPager>(R.id.qvp_wall_paper).currentItem)
    }

    @Test
    fun categoryScreensShowTheirGridAndOpenTheViewer() {
        val one = open(OneCategoryActivity::class.java, "data" to pictures, "name" to "风景")
        assertEquals("风景", one.findViewById<TextView>(R.id.tv_type_name).text.toString())
        val grid = one.findViewById<RecyclerView>(R.id.rv_detail)
        assertEquals(pictures, data(grid))
        tap(grid, 1)
        assertEquals(1, started(ShowActivity::class.java).getIntExtra("position", -1))

        val videos = arrayListOf("$base/video/v01.mp4", "$base/video/v02.mp4")
        val dynamic = open(OneDynamicCategoryActivity::class.java, "data" to videos, "name" to "动态")
        assertEquals(videos, data(dynamic.findViewById(R.id.rv_detail)))
        tap(dynamic.findViewById(R.id.rv_detail), 0)
        assertEquals(videos, started(ShowActivity::class.java).getStringArrayListExtra("data"))
        // no data: the name shows over an empty screen
        val empty = open(OneDynamicCategoryActivity::class.java, "name" to "空")
        assertNull(empty.findViewById<RecyclerView>(R.id.rv_detail).adapter)
    }

    @Test
    fun viewerDownloadsThePageShownForALoggedInUser() {
        // Setting the all-files storage app op to allowed for this uid and package keeps storage
        // access from being what stops the download.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val saved = File(App.getInstance().imagePath + pictures[1].substring(pictures[1].indexOf("/")))
        // logged out, the download goes through the gate, which asks for a login first
        var show = open(ShowActivity::class.java, "data" to pictures, "position" to 1)
        assertEquals(1, show.findViewById<ViewPager>(R.id.vvp_show).currentItem)
        // top_bar_right_image is the download action. Logged out, it must start the login screen
        // and save nothing.
        show.findViewById<View>(R.id.top_bar_right_image).performClick()
        started(LoginIndexActivity::class.java)
        assertFalse(saved.exists())

        // A logged-in non-VIP user is enough for the download to go ahead.
        UserManager.getInstance().saveUser(User().apply { username = "diy"; isVip = 0 })
        show.findViewById<View>(R.id.top_bar_right_image).performClick()
        // The viewer finishes once the download completes, so waiting for isFinishing waits for
        // the file.
        AppRunner.waitFor("the download") { show.isFinishing }
        assertEquals("下载成功~", Details.lastTip())
        assertTrue(saved.length() > 0)
        // A fresh viewer on the same page finds the file already present and shows a different
        // tip.
        show = open(ShowActivity::class.java, "data" to pictures, "position" to 1)
        show.findViewById<View>(R.id.top_bar_right_image).performClick()
        AppRunner.idle()
        assertEquals("已下载！", Details.lastTip())

        // a page's remove-ad button: free on the first three pages, the gate's ad from the fourth on
        val pager = show.findViewById<ViewPager>(R.id.vvp_show)
        // ViewPager children are not ordered by adapter position. The non-public
        // LayoutParams.position field is therefore read by reflection to find the page view for
        // that position before its close-ad button is clicked.
        fun removeAd(position: Int) {
            pager.setCurrentItem(position, false)
            AppRunner.idle()
            val pagePosition = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { pagePosition.getInt(it.layoutParams) == position }
                .findViewById<View>(R.id.ivCloseAd).performClick()
            AppRunner.idle()
        }
        removeAd(2)
        // On page index 2 no VIP dialog may be showing.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it is VipToastDialog })
        removeAd(3)
        // From page index 3 on, the VIP dialog appears; choosing its ad option must leave the
        // viewer open.
        val gate = ShadowDialog.getLatestDialog() as VipToastDialog
        gate.findViewById<View>(R.id.showAd).performClick()
        AppRunner.idle(500)
        assertFalse(show.isFinishing)
    }

    @Test
    fun assetListPreviewsLooksAndSavesWallpapers() {
        // The list reads the asset folder named by typePath and shows title.
        val list = open(ListActivity::class.java, "typePath" to "wallpaper/scenery", "title" to "风景")
        val grid = list.findViewById<RecyclerView>(R.id.recycler_wallpaper_list)
        // The asset list fills asynchronously, so the test waits until the adapter has rows.
        AppRunner.waitFor("the asset list") { grid.adapter!!.itemCount > 0 }
        assertEquals(listOf("w01.png", "w02.png", "w03.png").map { "wallpaper/scenery/$it" }, data(grid))
        tap(grid, 0, R.id.tv_preview)
        val preview = started(PreviewActivity::class.java)
        // The preview path is the asset path under the android_asset file URL.
        assertEquals("file:///android_asset/wallpaper/scenery/w01.png", preview.getStringExtra("path"))
        assertFalse(AppRunner.open<PreviewActivity>(preview).isFinishing)
        tap(grid, 1, R.id.tv_look)
        val look = AppRunner.open<LookActivity>(started(LookActivity::class.java))

        // saving asks for storage: denied, nothing is saved
        val saved = File(App.getInstance().imagePath, "w02.png")
        look.findViewById<View>(R.id.main_wallpaper_look_download).performClick()
        // answerPermission with false denies the storage request, which shows a toast and leaves
        // no file.
        AppRunner.answerPermission(look, false)
        assertEquals("访问相册失败", ShadowToast.getTextOfLatestToast())
        assertFalse(saved.exists())
        // granted: the asset is copied into the save folder; a second tap finds it saved
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        look.findViewById<View>(R.id.main_wallpaper_look_download).performClick()
        AppRunner.waitFor("the copy") { saved.length() > 0 }
        // The saved file must match the asset byte for byte.
        assertTrue(app.assets.open("wallpaper/scenery/w02.png").readBytes().contentEquals(saved.readBytes()))
        // Overwriting the file with a marker shows that tv_download on an already saved wallpaper
        // only reports success and does not copy again.
        saved.writeText("kept")
        tap(grid, 1, R.id.tv_download)
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast())
        assertEquals("kept", saved.readText())
        look.findViewById<View>(R.id.main_wallpaper_look_back).performClick()
        assertTrue(look.isFinishing)

        // without its extras the list closes
        assertTrue(open(ListActivity::class.java, "title" to "风景").isFinishing)
        assertTrue(open(PreviewActivity::class.java).isFinishing)
    }

    @Test
    fun aboutAndPolicyPages() {
        val about = open(AboutUsActivity::class.java)
        assertEquals("V2.3", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        assertEquals(View.GONE, about.findViewById<View>(R.id.tv_customer_service).visibility)

        // With no type extra the policy loads from ApiConfig.baseUrl; type 1 and type 2 load local
        // asset pages.
        assertEquals(ApiConfig.baseUrl + "m/privacy.html", AppRunner.loadedUrl(open(PrivacyActivity::class.java)))
        assertEquals("file:///android_asset/user_agreement.html", AppRunner.loadedUrl(open(PrivacyActivity::class.java, "type" to 1)))
        assertEquals("file:///android_asset/vip.html", AppRunner.loadedUrl(open(PrivacyActivity::class.java, "type" to 2)))
        // no backend and nothing cached: the policy from the assets
        BackendServer.stop()
        File(app.externalCacheDir, "RxHttpCache").deleteRecursively()
        assertEquals("file:///android_asset/privacy_policy.html", AppRunner.loadedUrl(open(PrivacyActivity::class.java)))
    }
}
