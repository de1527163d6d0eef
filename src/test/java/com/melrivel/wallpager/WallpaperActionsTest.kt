/*
 * Tests the wallpaper actions on the three detail screens: download, set a picture or a video as
 * wallpaper, set a call-show, and share. It also tests the confirmation dialog shown after a
 * wallpaper change. Setup, teardown, opening screens, tapping page buttons, and reading saved
 * files and stored rows all go through the Details helpers. Results are checked against
 * Robolectric shadows of WallpaperManager, the package, role, app-ops and telecom services, and
 * the activities' recorded starts. dialogTexts collects the latest showing dialog's texts, so
 * tests can match a message without knowing the dialog's layout.
 */
package com.melrivel.wallpager

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bz.ziti.diy.R
import com.dingmouren.videowallpaper.VideoWallpaper
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDnActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.view.SetsureDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** Download, set as wallpaper (picture and video), set as call-show, share, the set confirmation. */
@RunWith(RobolectricTestRunner::class)
class WallpaperActionsTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() = Details.setUp()

    @After
    fun tearDown() = Details.tearDown()

    private fun dialogTexts(): List<String> {
        val texts = mutableListOf<String>()
        // Walks the view tree depth first and collects every TextView's text. Buttons are
        // TextViews too, so their labels are included.
        fun walk(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Only a dialog that is still showing counts. With none showing, the list is empty.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return texts
    }

    @Test
    fun downloadSavesTheFileUnderImagePathScansItAndMarksTheRow() {
        // the file keeps the url's last segment (a picture's name always ends in "jpg"), in App.imagePath
        for ((dynamic, screen) in listOf("2" to DetailsActivity::class.java, "1" to DetailsDynamicActivity::class.java,
                "3" to DetailsDnActivity::class.java)) {
            val bizhi = Details.wallpapers(dynamic)[0]
            val details = Details.open(screen, arrayListOf(bizhi), 0)
            Details.tap(Details.page(details, 0), R.id.qtv_download)
            Details.waitForScan(bizhi)
            assertEquals(App.getInstance().imagePath, Details.savedFile(bizhi).parent)
            assertTrue(Details.savedFile(bizhi).length() > 0)
            // The stored row's isdownload flag is 1 after the download.
            assertEquals(1, Details.row(bizhi.id).isdownload)
            assertEquals("保存成功", Details.lastTip())
        }
    }

    @Test
    fun setPictureSetsTheSystemWallpaperAndTheChangeIsConfirmed() {
        val list = Details.wallpapers("2")
        val details = Details.open(DetailsActivity::class.java, list, 1)
        Details.tap(Details.page(details, 1), R.id.setbz1)
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // Setting the wallpaper runs asynchronously. It counts as done once the shadow
        // WallpaperManager holds a system bitmap.
        Details.waitFor("the wallpaper") { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        assertEquals(1, Details.row(list[1].id).isset)

        // the system announces the new wallpaper
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle()
        assertTrue(ShadowDialog.getLatestDialog() is SetsureDialog)
        assertTrue("壁纸设置成功" in dialogTexts())
    }

    @Test
    fun theComputerWallpaperScreenAloneConfirmsANewWallpaper() {
        // Nothing is set here. The broadcast alone brings up the confirmation on this screen.
        Details.open(DetailsDnActivity::class.java, Details.wallpapers("3"), 0)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle()
        assertTrue(ShadowDialog.getLatestDialog() is SetsureDialog)
    }

    @Test
    fun aConfirmationLeftOnAClosedScreenIsNotShownAgain() {
        val first = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        SetsureDialog.show(first.get(), "壁纸设置成功")
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        SetsureDialog.show(second.get(), "壁纸设置成功")
        // The dialog's context wraps an activity, so its baseContext is compared by identity. It
        // must be the second activity, not the destroyed first one.
        assertSame(second.get(), (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
        second.pause().stop().destroy()
    }

    @Test
    fun setVideoStoresItAndOpensTheLiveWallpaperChooser() {
        val list = Details.wallpapers("1")
        val details = Details.open(DetailsDynamicActivity::class.java, list, 0)
        Details.tap(Details.page(details, 0), R.id.setbz1)
        val chooser = Details.started()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        val ours = ComponentName(app, VideoWallpaper::class.java)
        // The chooser preselects the app's VideoWallpaper component.
        assertEquals(ours, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The video's saved path is stored in wallpaper_prefs under current_wallpaper.
        val stored = app.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE).getString("current_wallpaper", null)
        assertEquals(Details.savedFile(list[0]).path, stored)
        assertTrue(Details.savedFile(list[0]).length() > 0)
        assertEquals(1, Details.row(list[0].id).isset)

        // a change to some other wallpaper is not confirmed; the user choosing ours in the chooser is
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle()
        // At this point the live wallpaper is not the app's component, so the change is not
        // confirmed.
        assertTrue(ShadowDialog.getShownDialogs().none { it is SetsureDialog })
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        val wm = WallpaperManager.getInstance(app)
        // setWallpaperComponent is called by reflection because it is not part of the public API.
        // It makes the shadow report the app's component as the live wallpaper before the next
        // broadcast.
        WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java).invoke(wm, ours)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        AppRunner.idle()
        assertTrue(ShadowDialog.getLatestDialog() is SetsureDialog)
    }

    @Test
    fun setCallShowAsksPermissionsAndTheDialerRoleThenStoresTheFile() {
        val list = Details.wallpapers("2")
        val details = Details.open(DetailsActivity::class.java, list, 0)
        val page = Details.page(details, 0)
        // a phone where no screen can change the default dialer: the code's dialog
        Details.tap(page, R.id.qtv_set_show)
        Details.waitFor("the unsupported dialog") { "手机不支持修改！无法设置" in dialogTexts() }
        ShadowDialog.getLatestDialog().dismiss()

        // Registers a settings activity for ACTION_CHANGE_DEFAULT_DIALER and makes the dialer role
        // available. After this, the phone no longer counts as unable to change the dialer.
        val picker = ComponentName("com.android.settings", "DefaultDialerPicker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker,
            IntentFilter(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_DIALER)
        // all-files access is not granted yet: the rationale dialog, then its settings page
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_ERRORED denies all-files access, which makes the next tap show the rationale dialog
        // first.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        Details.tap(page, R.id.qtv_set_show)
        val dialog = ShadowDialog.getLatestDialog() as QMUIDialog
        assertTrue("用于保存壁纸至本地。" in dialogTexts())
        // The dialog's grant button starts the all-files access settings page for a result.
        AppRunner.findText(dialog.window!!.decorView, "授权")!!.performClick()
        AppRunner.idle()
        val screen = shadowOf(details)
        val settings = startedForResult(screen, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        // Access is allowed before the result is delivered, so the screen's result handling finds
        // it granted.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        screen.receiveResult(settings.intent, Activity.RESULT_OK, null)

        // the picture is fetched; then the phone permissions in the system's dialog
        val ask = startedForResult(screen, PackageManager.ACTION_REQUEST_PERMISSIONS)
        val asked = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertTrue(Manifest.permission.READ_PHONE_STATE in asked && Manifest.permission.READ_CONTACTS in asked)
        // Grants every permission asked for and returns an all-zero result array, one entry per
        // name. Zero is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*asked)
        screen.receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size)))
        // not the default dialer yet: the role request
        val role = startedForResult(screen, RoleManager.ACTION_REQUEST_ROLE)
        assertEquals(RoleManager.ROLE_DIALER, role.intent.getStringExtra(Intent.EXTRA_ROLE_NAME))
        // Nothing is stored while the app is not the default dialer.
        assertEquals("", SharedPrefs("myShow").getString2("showPath", ""))

        // the user made this app the dialer; the next tap stores the file for the call screen
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        Details.tap(page, R.id.qtv_set_show)
        assertEquals(Details.savedFile(list[0]).path, SharedPrefs("myShow").getString2("showPath", ""))
        assertEquals("设置成功", Details.lastTip())
    }

    /** The screen the activity (or its fragment) started for a result with [action]. */
    private fun startedForResult(screen: ShadowActivity, action: String): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        Details.waitFor(action) {
            // generateSequence pulls recorded starts until none is left. Starts with other actions
            // are consumed and dropped, and the match is kept in found.
            generateSequence { screen.nextStartedActivityForResult }.firstOrNull { it.intent.action == action }
                .also { found = it } != null
        }
        return found!!
    }

    @Test
    fun shareSendsTheFileThroughTheFileProvider() {
        val list = Details.wallpapers("2")
        val details = Details.open(DetailsActivity::class.java, list, 0)
        Details.tap(Details.page(details, 0), R.id.qib_share)
        val chooser = Details.started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The stream is a content URI under the app's fileprovider authority, and its last segment
        // is the saved file's name.
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        assertEquals(Details.savedFile(list[0]).name, uri.lastPathSegment)
        assertTrue(Details.savedFile(list[0]).length() > 0)
    }
}
