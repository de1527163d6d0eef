/*
 * Tests the charging-wallpaper feature from the list screen to the background service. Each test
 * starts the local backend with the user logged out, and MediaPlayer's shadow records every data
 * source the app prepares in played, with assets known by their offset in the APK so asset() can
 * build an equal DataSource to compare against. Screens are reached through AppRunner, and
 * RecyclerView rows are laid out by hand at 1080×1920 before their views are read. Choices are
 * checked in the SharedPrefs file called name: sound paths under cdtsy and ddtsy with flags
 * telling assets from files, the style index dt, and the switches tsy, dh and jy. AcService is
 * then driven by power broadcasts, which play the chosen sounds and start or finish
 * BzShowActivity.
 */
package com.melrivel.wallpager

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.BzShowActivity
import com.melrivel.wallpager.activity.ChargeActivity
import com.melrivel.wallpager.activity.DetailsChargeActivity
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.activity.SetingActivity
import com.melrivel.wallpager.activity.setjcActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.adapter.DtAdapter
import com.melrivel.wallpager.loginAndVip.model.User
import com.melrivel.wallpager.loginAndVip.ui.VipToastDialog
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.WallpaperUtils
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.AcService
import com.melrivel.wallpager.view.CustomVideoView
import com.melrivel.wallpager.view.VerticalViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.youth.banner.Banner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Charging wallpapers, their sounds and settings, the service and the animation. */
@RunWith(RobolectricTestRunner::class)
class ChargeTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val played = mutableListOf<DataSource>()
    /**
     * A getter, so each use opens SharedPrefs("name") anew instead of keeping an instance from
     * before setUp.
     */
    private val name get() = SharedPrefs("name")

    @Before
    fun setUp() {
        AppRunner.startBackend()
        UserManager.getInstance().logout()
        // every sound the app hands to a MediaPlayer is recorded; an asset is known by its place in the APK
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        // Each source the app prepares is recorded and reported with a 100 ms duration and no
        // preparation delay, so playback needs no real media.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After
    fun tearDown() = BackendServer.stop()

    /**
     * Builds the same DataSource the player gets for this asset, through the offset transform
     * above.
     */
    private fun asset(path: String) = app.assets.openFd(path).let { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }

    private fun holder(rv: RecyclerView, position: Int): View {
        // Forcing a 1080×1920 layout binds holders for the rows that fit; a row beyond that has no
        // holder and the !! fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Lays the list out again for each row and reads the tvcd titles in adapter order.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { holder(rv, it).findViewById<TextView>(R.id.tvcd).text.toString() }

    /** The page on screen in the details pager. */
    private fun page(details: Activity): View {
        val pager = details.findViewById<VerticalViewPager>(R.id.vvp_show)
        // The pager keeps neighbouring pages as children too, so the one shown is picked by its
        // stored position; children without tvjc are skipped.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<View>(R.id.tvjc) != null && pagePosition(it) == pager.currentItem }
    }

    /**
     * Reads a position field from the object stored as the page's tag, through reflection.
     */
    private fun pagePosition(view: View) = view.tag.javaClass.getDeclaredField("position").apply { isAccessible = true }.getInt(view.tag)

    /** DetailsChargeActivity as the charging list opens it, on the list's second item. */
    private fun openDetails(): DetailsChargeActivity {
        val list = AppRunner.open<ChargeActivity>(Intent(app, ChargeActivity::class.java))
        // Row 1 is clicked, so the details open on the second wallpaper, the pager's item 1.
        holder(list.findViewById(R.id.rv), 1).performClick()
        return AppRunner.follow()
    }

    @Test
    fun chargeDetailsChoosesSoundsAndSetsTheAnimation() {
        val details = openDetails()
        val pager = details.findViewById<VerticalViewPager>(R.id.vvp_show)
        assertEquals(1, pager.currentItem)
        // Moving to page 2 and idling lets the pager create that page, so page() can find it.
        pager.currentItem = 2
        AppRunner.idle()
        assertEquals(2, pagePosition(page(details)))

        // plug-in sound from assets/3/: play one, then set it
        details.findViewById<TextView>(R.id.tbset1).performClick()
        val rv1 = details.findViewById<RecyclerView>(R.id.rv1)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cl2).visibility)
        // Rows list the plug-in sounds; the unplug list below replaces them in the same rv1.
        assertEquals(listOf("charge1.wav", "charge2.wav", "charge3.wav"), titles(rv1))
        // qibstrat plays the row's sound, which lands in played through the provider set up in
        // setUp.
        holder(rv1, 1).findViewById<View>(R.id.qibstrat).performClick()
        assertEquals(asset("3/charge2.wav"), played.last())
        holder(rv1, 1).findViewById<View>(R.id.tbset).performClick()
        // An asset is stored by its path under the assets root with iscdsdcard true; the picked
        // file below is stored by absolute path with its flag false.
        assertEquals("3/charge2.wav", name.getString2("cdtsy", ""))
        assertTrue(name.getBoolean2("iscdsdcard", false))
        assertEquals("取消设置", details.findViewById<TextView>(R.id.tbset1).text.toString())

        // unplug sound from a file, through the media picker
        details.findViewById<TextView>(R.id.tbset2).performClick()
        assertEquals(listOf("unplug1.wav", "unplug2.wav"), titles(rv1))
        // tv_bd asks for any audio through ACTION_GET_CONTENT.
        details.findViewById<TextView>(R.id.tv_bd).performClick()
        val pick = shadowOf(details).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("audio/*", pick.intent.type)
        val song = File(app.filesDir, "song.mp3").apply { writeBytes(ByteArray(16)) }
        // The result hands back a file URI, and the stored value is that file's path.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        assertEquals(song.path, name.getString2("ddtsy", ""))
        // Default true, so the check fails if the flag was never written.
        assertTrue(!name.getBoolean2("isddsdcard", true))

        // battery style: the eleven styles the animation screen shows
        page(details).findViewById<View>(R.id.tv3).performClick()
        // tv3 on the shown page opens panel cl3 with the style list.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cl3).visibility)
        val styles = details.findViewById<RecyclerView>(R.id.rv2)
        // The adapter holds a list equal to what WallpaperUtils gives.
        assertEquals(WallpaperUtils.getWallpaperIcons(), (styles.adapter as DtAdapter).data)
        holder(styles, 3).performClick()
        // The clicked row's index is stored as dt.
        assertEquals(3, name.getInt2("dt", -1))
        // the chosen style closes the style panel with its mask
        assertEquals(View.GONE, details.findViewById<View>(R.id.cl3).visibility)
        // Each page has its own mc view, so the screen's mask is taken from the pager's siblings
        // rather than by findViewById, which returns the first in tree order.
        val screen = details.findViewById<View>(R.id.vvp_show).parent as ViewGroup // the screen's mask, not a page's
        assertEquals(View.GONE, (0 until screen.childCount).map { screen.getChildAt(it) }.single { it.id == R.id.mc }.visibility)

        // set: the video is saved, the choice stored and the charging service started
        ShadowSettings.setCanDrawOverlays(true)
        grantAllFilesAccess()
        // Overlay and all-files access are granted first, so the set action goes ahead.
        page(details).findViewById<View>(R.id.setbz1).performClick()
        // Polls up to 100 × 100 ms; nextStartedService removes what it returns, so firstOrNull
        // yields the first service started.
        val service = (1..100).asSequence().map { AppRunner.idle(100); shadowOf(app).nextStartedService }.firstOrNull { it != null }
        assertEquals(AcService::class.java.name, service!!.component!!.className)
        assertTrue(name.getBoolean2("ishow", false))
        // The stored path names a saved file that exists.
        assertTrue(File(name.getString2("path", "")).isFile)
        assertNotNull(AppRunner.findText(ShadowToast.getLatestToast().view, "设置成功"))
    }

    @Test
    fun closingThePagersAdRunsNoEarlierShare() {
        // Ads on, no VIP config cached, a non-VIP user and vipnum 2, the state in which this share
        // is the last free use.
        AdConfig.adEnabled = true
        AdConfig.adDisabled = false
        VipConfigHolder.vipConfig = null
        UserManager.getInstance().saveUser(User().apply { username = "p5"; isVip = 0 })
        SharedPrefs("vip").putInt2("vipnum", 2)
        val details = openDetails()
        grantAllFilesAccess()
        page(details).findViewById<View>(R.id.qib_share).performClick() // the last free use
        // nextStarted consumes the chooser, so any chooser seen later would be a new one.
        assertEquals(Intent.ACTION_CHOOSER, AppRunner.nextStarted()!!.action)
        Thread.sleep(650) // taps closer than 600 ms are dropped
        page(details).findViewById<View>(R.id.ivCloseAd).performClick()
        (ShadowDialog.getLatestDialog() as VipToastDialog).findViewById<View>(R.id.showAd).performClick()
        // Watching the ad must not replay the earlier share: nothing starts within 1 s.
        assertNull(AppRunner.nextStarted(1000))
    }

    @Test
    fun settingAWallpaperWhoseFileIsGoneStartsNothing() {
        // Each wallpaper keeps its folder but points at gone.mp4, e.g. …/a/b.mp4 becomes
        // …/a/gone.mp4.
        val list = Details.wallpapers("1", 1).onEach { it.bigpicture = it.bigpicture.substringBeforeLast("/") + "/gone.mp4" }
        val details = AppRunner.open<DetailsChargeActivity>(Intent(app, DetailsChargeActivity::class.java).putParcelableArrayListExtra("Data", list))
        ShadowSettings.setCanDrawOverlays(true)
        grantAllFilesAccess()
        page(details).findViewById<View>(R.id.setbz1).performClick()
        // The tip shows asynchronously, so the test waits for any toast before reading it.
        AppRunner.waitFor("a tip") { ShadowToast.getLatestToast() != null }
        assertNotNull(AppRunner.findText(ShadowToast.getLatestToast().view, "资源失效，设置失败"))
        assertNull(shadowOf(app).nextStartedService)
        // Default false here, so an unwritten ishow also passes.
        assertTrue(!name.getBoolean2("ishow", false))
    }

    @Test
    fun closingTheAnimationEnablesTheLockScreenAgain() {
        name.putString2("path", File(app.filesDir, "charge.mp4").apply { writeBytes(ByteArray(16)) }.path)
        val show = Robolectric.buildActivity(BzShowActivity::class.java).setup()
        // The shadow lock reflects the keyguard state the screen set: disabled while it shows,
        // enabled again after destroy.
        val lock = Shadow.extract<ShadowKeyguardManager.ShadowKeyguardLock>(app.getSystemService(KeyguardManager::class.java).newKeyguardLock(""))
        assertTrue(!lock.isEnabled)
        show.pause().stop().destroy()
        assertTrue(lock.isEnabled)
    }

    @Test
    fun loadMoreGoesOnFromTheRowsShown() {
        val list = AppRunner.open<ChargeActivity>(Intent(app, ChargeActivity::class.java))
        list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        AppRunner.idle(1500)
        // After 1.5 s the adapter must hold exactly the first two pages of rows with dynamic 1 and
        // lljl 0, in query order, so the second page continues from the first without repeats or
        // gaps.
        val rows = LitePal.where("dynamic = ? and lljl = 0", "1").limit(2 * App.defaultPageSize).find(Bizhi::class.java)
        assertEquals(rows.map { it.id }, (list.findViewById<RecyclerView>(R.id.rv).adapter as HomeAdapter).data.map { it.id })
    }

    @Test
    fun guidePointsAtTheTutorialWhichShowsItsPictures() {
        val details = openDetails()
        val content = details.findViewById<ViewGroup>(android.R.id.content)
        // The guide is the last child added to the content view and is recognised by its class's
        // package.
        val mask = content.getChildAt(content.childCount - 1)
        assertTrue(mask.javaClass.name.startsWith("zhy.com.highlight"))
        mask.performClick()
        AppRunner.idle()
        // Dismissing writes ishowcdts false in the vip prefs; the default true makes an unwritten
        // key fail.
        assertTrue(!SharedPrefs("vip").getBoolean2("ishowcdts", true))
        // A null parent shows the mask left the view tree.
        assertNull(mask.parent)
        assertEquals(View.GONE, page(details).findViewById<View>(R.id.mc).visibility)

        page(details).findViewById<View>(R.id.tvjc).performClick()
        val tutorial = AppRunner.follow<setjcActivity>()
        val banner = tutorial.findViewById<Banner<*, *>>(R.id.bannerLayout1)
        // Nine pictures; after 4 s the banner still shows the same one, so it does not turn pages
        // on its own.
        assertEquals(9, banner.realCount)
        val shown = banner.currentItem
        AppRunner.idle(4000)
        assertEquals(shown, banner.currentItem)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chargingSettingsKeepTheirSwitchesAndOpenThePermissionScreens() {
        val details = openDetails()
        // the page's mute and animation toggles are the settings' switches
        page(details).findViewById<View>(R.id.tv1).performClick()
        page(details).findViewById<View>(R.id.tv2).performClick()
        // tv1 and tv2 store jy and dh as false; the default true makes unwritten keys fail.
        assertTrue(!name.getBoolean2("jy", true) && !name.getBoolean2("dh", true))
        // Overlay denied, so the settings screen reports it off below.
        ShadowSettings.setCanDrawOverlays(false)
        page(details).findViewById<View>(R.id.qtv_set_show).performClick()
        var settings = AppRunner.follow<SetingActivity>()
        // shown reads the current settings variable, so after reassignment it checks the reopened
        // screen.
        fun shown(vararg ids: Int) = ids.map { settings.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(true, true, true), shown(R.id.check2, R.id.check21, R.id.check32))
        fun looksOn(track: Int, on: Int, off: Int) = AppRunner.looksOn(settings.findViewById(track), settings.findViewById(on), settings.findViewById(off))
        // each switch looks as it acts: the sound (tsy, on) on, the animation (dh) and mute (jy) off
        assertEquals(listOf(false, true, false), listOf(looksOn(R.id.bg1, R.id.check1, R.id.check2),
            looksOn(R.id.bg2, R.id.check21, R.id.check22), looksOn(R.id.bg3, R.id.check31, R.id.check32)))
        // cl1 turns the sound switch off and cl2 the animation on.
        settings.findViewById<View>(R.id.cl1).performClick()
        settings.findViewById<View>(R.id.cl2).performClick()
        assertTrue(name.getBoolean2("dh", false) && !name.getBoolean2("tsy", true))
        // A new activity reads the stored switches, so its visible knobs show they were kept.
        val reopened = Robolectric.buildActivity(SetingActivity::class.java).setup()
        settings = reopened.get()
        assertEquals(listOf(true, true, true), shown(R.id.check1, R.id.check22, R.id.check32))

        // overlay permission: its state and its settings screen
        assertEquals("未开启", settings.findViewById<TextView>(R.id.tvkq1).text.toString())
        settings.findViewById<View>(R.id.cl4).performClick()
        // The overlay settings are opened for a result, with the app's package URI as data.
        val overlay = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:${app.packageName}", overlay.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming lets the screen read the overlay state again.
        reopened.pause().resume()
        assertEquals("已开启", settings.findViewById<TextView>(R.id.tvkq1).text.toString())
        // background pop-up permission: when not allowed, a dialog leads to the app's permission settings
        settings.findViewById<View>(R.id.cl5).performClick()
        // While the op is allowed, cl5 opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // With op 10021 set to MODE_IGNORED for this uid, the next click opens the dialog.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(10021, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        settings.findViewById<View>(R.id.cl5).performClick()
        AppRunner.idle()
        val dialog = ShadowDialog.getLatestDialog()
        AppRunner.findText(dialog.window!!.decorView, "去打开")!!.performClick()
        // The dialog's button opens the app's details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).nextStartedActivity.action)
    }

    @Test
    fun serviceRunsInTheForegroundPlaysTheSoundsAndShowsTheAnimation() {
        // MainActivity starts the service once a charging wallpaper is set
        AppRunner.startBackend()
        // With ishow set, building MainActivity starts AcService.
        name.putBoolean2("ishow", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(AcService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val video = File(app.filesDir, "charge.mp4").apply { writeBytes(ByteArray(16)) }
        val unplug = File(app.filesDir, "off.mp3").apply { writeBytes(ByteArray(16)) }
        name.putString2("path", video.path)
        // Plug sound is an asset with its flag true and unplug sound a file with its flag false,
        // so both kinds of source are played.
        name.putString2("cdtsy", "3/charge3.wav")
        name.putBoolean2("iscdsdcard", true)
        name.putString2("ddtsy", unplug.path)
        name.putBoolean2("isddsdcard", false)
        val service = Robolectric.buildService(AcService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        // The service runs in the foreground under notification id 1, and tapping it opens
        // MainActivity.
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals("这是充电的服务，请不要关闭", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Power connected plays the plug sound and starts the animation screen.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        AppRunner.idle()
        assertEquals(asset("3/charge3.wav"), played.last())
        val show = AppRunner.follow<BzShowActivity>()
        // Power disconnected plays the unplug sound from its path and finishes the screen.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        AppRunner.idle()
        assertEquals(DataSource.toDataSource(unplug.path), played.last())
        assertTrue(show.isFinishing)
    }

    @Test
    fun animationShowsOverTheLockScreenWithTheBatteryLevel() {
        val video = File(app.filesDir, "charge.mp4").apply { writeBytes(ByteArray(16)) }
        name.putString2("path", video.path)
        // Style index 4 is used by the screen.
        name.putInt2("dt", 4)
        // A sticky battery broadcast with level 42 of scale 100 is shown as 42%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100))
        BzShowActivity.start(app)
        val show = AppRunner.follow<BzShowActivity>()
        assertEquals("42%", show.findViewById<TextView>(R.id.sd).text.toString())
        assertEquals(video.path, shadowOf(show.findViewById<CustomVideoView>(R.id.video_view)).videoPath)
        assertTrue(show.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)
        // qib_back finishes the screen.
        show.findViewById<View>(R.id.qib_back).performClick()
        assertTrue(show.isFinishing)
    }

    @Test
    fun switchesDecideWhatPlugAndUnplugDo() {
        val service = Robolectric.buildService(AcService::class.java).create().get()
        fun plug(action: String) {
            // played is cleared before each broadcast, so each check sees only what that one did.
            played.clear()
            app.sendBroadcast(Intent(action))
            AppRunner.idle()
        }
        // nothing chosen: no sound either way, the animation still opens
        plug(Intent.ACTION_POWER_CONNECTED)
        assertEquals(listOf<DataSource>(), played)
        // With no switches written the animation still starts, so dh counts as on when unset.
        assertEquals(BzShowActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        plug(Intent.ACTION_POWER_DISCONNECTED)
        assertEquals(listOf<DataSource>(), played)
        // a sound chosen from a file plays from its path
        val song = File(app.filesDir, "on.mp3").apply { writeBytes(ByteArray(16)) }
        name.putString2("cdtsy", song.path)
        name.putBoolean2("iscdsdcard", false)
        plug(Intent.ACTION_POWER_CONNECTED)
        assertEquals(listOf(DataSource.toDataSource(song.path)), played)
        // animation and sound switched off
        shadowOf(app).clearNextStartedActivities()
        name.putBoolean2("dh", false)
        name.putBoolean2("tsy", false)
        plug(Intent.ACTION_POWER_CONNECTED)
        assertEquals(listOf<DataSource>(), played)
        assertNull(shadowOf(app).nextStartedActivity)
        // Called by hand, since the controller never destroys the service.
        service.onDestroy()
    }

    /** The all-files permission the set action asks for, as granted on its settings page. */
    private fun grantAllFilesAccess() {
        // Adds a storage volume, allows the manage-external-storage op for this uid and grants the
        // older read and write permissions, covering both kinds of storage check.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
