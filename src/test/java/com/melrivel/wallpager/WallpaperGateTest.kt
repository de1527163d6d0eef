/*
 * Checks the gate that stands before download, share and set on the details screens. The free uses
 * are counted in the "vip" preference vipnum, and the gate then leads to login, the pay sheet, the
 * tip dialog or the VIP centre, depending on the login, VipConfigHolder and AdConfig. A watched
 * rewarded video unlocks one wallpaper, counted per day in AdUseCountModel. Tests seed these
 * stores directly before tapping, use Details to open screens and wait, and read the outcome back
 * from the same stores and the started intents.
 */
package com.melrivel.wallpager

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.entity.AdUseCountModel
import com.melrivel.wallpager.loginAndVip.model.User
import com.melrivel.wallpager.loginAndVip.model.VipConfigModel
import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel
import com.melrivel.wallpager.loginAndVip.ui.LoginIndexActivity
import com.melrivel.wallpager.loginAndVip.ui.VipCenterActivity
import com.melrivel.wallpager.loginAndVip.ui.VipPayActivity
import com.melrivel.wallpager.loginAndVip.ui.VipToastDialog
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.AdUseTipDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The free uses, the ad/VIP gate and its choices, the rewarded unlock and its daily limit. */
@RunWith(RobolectricTestRunner::class)
class WallpaperGateTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() = Details.setUp()

    @After
    fun tearDown() = Details.tearDown()

    /**
     * Free uses taken so far, or 0 when nothing has been written.
     */
    private fun vipnum() = SharedPrefs("vip").getInt2("vipnum", 0)

    /**
     * null for an intent without a component, such as the share chooser.
     */
    private fun started(): String? = Details.started().component?.className

    /**
     * Saves the user through UserManager only; vip 1 makes a VIP.
     */
    private fun login(vip: Int) = UserManager.getInstance().saveUser(User().apply { username = "p5"; isVip = vip })

    /**
     * A dialog that was already dismissed gives null, so the casts below fail instead of touching
     * a stale dialog.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * An open config with one plan: with it, a logged-in non-VIP gets the pay sheet.
     */
    private fun payConfigOpen() = VipConfigModel().apply { isOpen = 1; obj = listOf(VipGoodsModel()) }

    @Test
    fun threeFreeUsesThenTheGateSendsALoggedOutUserToLogin() {
        val list = Details.wallpapers("2")
        val page = Details.page(Details.open(DetailsActivity::class.java, list, 0), 0)
        // download, share and set share one count of three free uses
        Details.tap(page, R.id.qtv_download)
        // Waiting for the scan makes sure the download finished before the next tap.
        Details.waitForScan(list[0])
        Details.tap(page, R.id.qib_share)
        assertEquals(Intent.ACTION_CHOOSER, Details.started().action)
        Details.tap(page, R.id.setbz1)
        assertEquals(1, Details.row(list[0].id).isset)
        // Download, share and set have used all three free uses.
        assertEquals(3, vipnum())

        // A fourth use by a logged-out user goes to login, and vipnum stays at 3 because the share
        // did not run.
        Details.tap(page, R.id.qib_share)
        val login = Details.started()
        assertEquals(LoginIndexActivity::class.java.name, login.component!!.className)
        // The default true makes this fail if the extra is missing.
        assertFalse(login.getBooleanExtra("isBuy", true))
        assertEquals(3, vipnum())
    }

    @Test
    fun theGateChoosesPaySheetOrTipDialogAndLetsAVipThrough() {
        // Seeded at 3, so the first tap already meets the gate.
        SharedPrefs("vip").putInt2("vipnum", 3)
        val list = Details.wallpapers("2")
        val page = Details.page(Details.open(DetailsActivity::class.java, list, 0), 0)

        // logged in, the VIP config open: the pay sheet
        login(vip = 0)
        VipConfigHolder.vipConfig = payConfigOpen()
        Details.tap(page, R.id.qtv_download)
        assertEquals(VipPayActivity::class.java.name, started())
        // The pay sheet opens without running the download.
        assertEquals(0, Details.row(list[0].id).isdownload)

        // no open config: the tip dialog; buying opens the VIP centre, watching an ad (no fill) runs the action
        VipConfigHolder.vipConfig = null
        Details.tap(page, R.id.qtv_download)
        var tip = shownDialog() as VipToastDialog
        // The watch-an-ad button shows because ads are on.
        assertEquals(View.VISIBLE, tip.findViewById<View>(R.id.showAd).visibility)
        tip.findViewById<View>(R.id.buy).performClick()
        assertEquals(VipCenterActivity::class.java.name, started())
        Details.tap(page, R.id.qtv_download)
        tip = shownDialog() as VipToastDialog
        tip.findViewById<View>(R.id.showAd).performClick()
        Details.waitForScan(list[0])
        // With no ad fill, the action runs straight away and the row is marked downloaded.
        assertEquals(1, Details.row(list[0].id).isdownload)

        // with ads switched off, the gate opens the VIP centre
        AdConfig.adDisabled = true
        Details.tap(page, R.id.qib_share)
        assertEquals(VipCenterActivity::class.java.name, started())
        // Switched back so that the VIP step below is decided by the login alone.
        AdConfig.adDisabled = false

        // a VIP passes, whatever the config says
        login(vip = 1)
        VipConfigHolder.vipConfig = payConfigOpen()
        Details.tap(page, R.id.qib_share)
        // A VIP gets the chooser even with the pay config open.
        assertEquals(Intent.ACTION_CHOOSER, Details.started().action)
    }

    @Test
    fun closingThePagersAdRunsNoEarlierAction() {
        login(vip = 0)
        for ((cls, dynamic) in listOf(DetailsActivity::class.java to "2", DetailsDynamicActivity::class.java to "1")) {
            // One free use left, reset for each screen.
            SharedPrefs("vip").putInt2("vipnum", 2)
            val page = Details.page(Details.open(cls, Details.wallpapers(dynamic), 0), 0)
            Details.tap(page, R.id.qib_share) // the last free use
            assertEquals(Intent.ACTION_CHOOSER, Details.started().action)
            Thread.sleep(650) // taps closer than 600 ms are dropped
            // With no free uses left, closing the ad on the page brings up the tip dialog.
            Details.tap(page, R.id.ivCloseAd)
            (shownDialog() as VipToastDialog).findViewById<View>(R.id.showAd).performClick()
            // Pressing showAd there must not replay the earlier share, so no other screen may
            // start.
            assertNull(AppRunner.nextStarted(1000))
        }
    }

    @Test
    fun rewardedVideoUnlocksForTheDayAtMostThreeTimes() {
        SharedPrefs("vip").putInt2("vipnum", 3)
        // The counter row is set to a past day that already used three views, so the limit may
        // only apply when the date is ignored.
        val count = LitePal.findFirst(AdUseCountModel::class.java)
        count.dateStr = "2020-01-01"
        count.useCount = 3
        count.save()
        val list = Details.wallpapers("2")
        val details = Details.open(DetailsActivity::class.java, list, 0)
        fun showAd(position: Int) {
            Thread.sleep(650) // taps closer than 600 ms are dropped
            Details.tap(Details.page(details, position), R.id.ivShowAd)
        }

        // a new day: the (unfilled) video unlocks the wallpaper and restarts the count at 1
        showAd(0)
        // Watching stamps the wallpaper with today's time, which unlocks it.
        assertTrue(DateUtils.isSameDay(Details.row(list[0].id).last_ad_time, System.currentTimeMillis()))
        var today = LitePal.findFirst(AdUseCountModel::class.java)
        assertEquals(DateUtils.getDateStr(), today.dateStr)
        // A new day restarts the count at 1.
        assertEquals(1, today.useCount)
        assertEquals("当前壁纸已观看广告，可下载或设置壁纸", Details.lastTip())
        // the unlocked wallpaper skips the gate
        Details.tap(Details.page(details, 0), R.id.qtv_download)
        Details.waitForScan(list[0])
        assertEquals(1, Details.row(list[0].id).isdownload)
        showAd(0)
        // Watching again on an unlocked wallpaper does not count.
        assertEquals(1, LitePal.findFirst(AdUseCountModel::class.java).useCount)

        // the same day counts on; past three the tip dialog, whose buy button leads to the gate
        showAd(1)
        // Another wallpaper on the same day counts on to 2.
        assertEquals(2, LitePal.findFirst(AdUseCountModel::class.java).useCount)
        today = LitePal.findFirst(AdUseCountModel::class.java)
        today.useCount = 3
        // Raised to 3, the daily limit.
        today.save()
        showAd(2)
        // Past the limit, nothing is stamped and the limit dialog shows instead.
        assertEquals(0L, Details.row(list[2].id).last_ad_time)
        val limit = shownDialog() as AdUseTipDialog
        limit.findViewById<View>(R.id.tvOpenVip).performClick()
        // Logged out, the open-VIP button leads to login.
        assertEquals(LoginIndexActivity::class.java.name, started())

        // a VIP has no ads to watch
        login(vip = 1)
        showAd(2)
        // A VIP is told the ads are gone instead of seeing one.
        assertEquals("您已开通会员，广告已去除", Details.lastTip())
    }
}
