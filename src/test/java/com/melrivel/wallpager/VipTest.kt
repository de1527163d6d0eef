/*
 * Drives the VIP purchase flow against the local BackendServer: the VIP config read by the Mine
 * tab, the plans and coupon in VipCenterActivity, the dialogs shown on leaving it, the WeChat and
 * Alipay pay screens, and the gate in AdController. setUp starts the backend, logs out and clears
 * VipConfigHolder, so no user or config carries over between tests. Most tests then call login,
 * which registers over RxHttp directly instead of going through the login screens. Pay screens are
 * not reached through the real start chain. payScreen takes the intent the app started, the test
 * builds the pay activity from it, and returnFrom hands that activity's result back to the screen
 * that asked for it. Asynchronous loads are awaited with AppRunner.waitFor, and toasts are read
 * through lastTip.
 */
package com.melrivel.wallpager

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.ad.AdCloseEvent
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.loginAndVip.model.ApiModel
import com.melrivel.wallpager.loginAndVip.ui.AliPayActivity
import com.melrivel.wallpager.loginAndVip.ui.LoginIndexActivity
import com.melrivel.wallpager.loginAndVip.ui.VipActivityDialog
import com.melrivel.wallpager.loginAndVip.ui.VipCenterActivity
import com.melrivel.wallpager.loginAndVip.ui.VipPayActivity
import com.melrivel.wallpager.loginAndVip.ui.VipTipDialog
import com.melrivel.wallpager.loginAndVip.ui.WechatPayActivity
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.HashUtil
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.BuyTipDialog
import com.melrivel.wallpager.view.countdowntime.CountDownTimerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.util.Calendar

/** The VIP centre (and the Mine tab's VIP entry), the VIP pay sheet, payment against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Counts AdCloseEvent deliveries. Only the paid-order test registers this object on the
     * EventBus, just before it calls the gate.
     */
    private var adClosed = 0

    @Before
    fun setUp() {
        AppRunner.startBackend()
        UserManager.getInstance().logout()
        VipConfigHolder.vipConfig = null
    }

    @After
    fun tearDown() {
        // Unregistering after every test keeps this counter from receiving events posted in a
        // later test.
        EventBus.getDefault().unregister(this)
        BackendServer.stop()
    }

    @Subscribe
    fun onAdClosed(event: AdCloseEvent) {
        adClosed++
    }

    /** Registers on the stand-in as the code-login screen does and keeps the User it returns. */
    private fun login() {
        // The password is sent as an uppercase hex MD5 of the plain text. The same hash is put on
        // the returned user before saveUser stores it as the logged-in user.
        val pwd = HashUtil.md5UpperHex("123456")
        // blockingFirst waits on the test thread for the answer, so the user is saved before login
        // returns.
        val model = RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID").add("username", "13800000000")
            .add("pwd", pwd).add("loginType", "6").add("nickName", "13800000000")
            .asClass(ApiModel::class.java).blockingFirst()
        model.obj.password = pwd
        UserManager.getInstance().saveUser(model.obj)
    }

    /**
     * The app's toasts use their own view, so the text is read from its tvErrorTips. The result is
     * null when no toast was shown or the latest toast has no such view.
     */
    private fun lastTip() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvErrorTips)?.text?.toString()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Idling after the click lets the work posted to the main looper run before the test reads
        // the screen.
        AppRunner.idle()
    }

    /** The row at [position] of a plan list, laid out as on a phone screen. */
    private fun row(rv: RecyclerView, position: Int): View {
        // A RecyclerView that has not been laid out has no rows to find. Measuring and laying it
        // out at 1080 by 400 pixels binds the rows that fit, so the !! below fails for a position
        // outside that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 400)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openCentre(): VipCenterActivity {
        val centre = AppRunner.open<VipCenterActivity>(Intent(app, VipCenterActivity::class.java))
        // The centre is ready once the price text is filled and the coupon config has its list.
        // That means both the plan answer and the promotion answer have arrived.
        AppRunner.waitFor("plans and promotion") { text(centre, R.id.tvTotalPrice).isNotEmpty() && centre.getCouponConfig().couponList != null }
        return centre
    }

    /** Taps a button the app guards against repeated taps (RateLimiter: 600 ms of real time). */
    private fun tapGuarded(a: Activity, id: Int) {
        // The sleep comes before the click, so any guarded tap made earlier in the test lies at
        // least 600 ms back.
        Thread.sleep(600)
        click(a, id)
    }

    /** The pay screen the app started, with the order url on the stand-in, and the order's id. */
    private fun <T : Activity> payScreen(cls: Class<T>): Pair<Intent, String> {
        // This is the next activity the app asked to start, and it must be the expected pay screen
        // class.
        val intent = AppRunner.nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        val url = intent.getStringExtra("OrderUrl")!!
        // The order page is served from the backend's base URL. Its orderId query parameter is
        // returned so that a test can mark the order paid.
        assertTrue(url.startsWith(ApiConfig.baseUrl + "m/pay.html"))
        return intent to Uri.parse(url).getQueryParameter("orderId")!!
    }

    /** The pay page hands the weixin:// link to WeChat; back in the app it asks whether the user paid. */
    private fun payInWechat(intent: Intent, paid: Boolean): Activity {
        // The pay screen is built directly from the captured intent, which lets the test drive its
        // lifecycle step by step.
        val ctl = Robolectric.buildActivity(WechatPayActivity::class.java, intent).setup()
        val web = ctl.get().findViewById<WebView>(R.id.webView)
        assertEquals(intent.getStringExtra("OrderUrl"), shadowOf(web).lastLoadedUrl)
        // This calls the WebViewClient as the page's redirect to a weixin link would. The client
        // is expected to hand the link on, and it shows up as the next started intent's data.
        web.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("weixin://wap/pay?prepayid=1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertEquals("weixin://wap/pay?prepayid=1", AppRunner.nextStarted()!!.dataString)
        // Pausing and resuming models leaving for WeChat and coming back. On resume the screen
        // shows its paid-or-not question as the latest dialog.
        ctl.pause().resume()
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<View>(if (paid) R.id.qtv_paid else R.id.qtv_unpaid).performClick()
        // Either answer finishes the pay screen. Its recorded result code and intent are what
        // returnFrom passes on.
        assertTrue(ctl.get().isFinishing)
        return ctl.get()
    }

    /** The pay screen's result goes back to the screen that asked for it. */
    private fun returnFrom(pay: Activity, to: Activity, request: Intent) {
        // Delivers the pay screen's recorded result code and data to the requesting screen,
        // matched by the original request intent. The idle that follows lets that screen's result
        // handling run.
        shadowOf(to).receiveResult(request, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        AppRunner.idle()
    }

    @Test
    fun mineTabReadsTheVipConfigAndOpensTheCentreWithThePlans() {
        login()
        val main = AppRunner.open<MainActivity>(Intent(app, MainActivity::class.java))
        click(main, R.id.qib4)
        // The Mine tab fetches the VIP config asynchronously. The holder stays null until the
        // answer arrives, because setUp cleared it.
        AppRunner.waitFor("vip config") { VipConfigHolder.vipConfig != null }
        assertEquals(1, VipConfigHolder.vipConfig!!.isOpen)
        // The four plans must come in the backend's order, with their names exactly as served.
        assertEquals(listOf("月度会员", "季度会员", "年度会员", "永久会员"), VipConfigHolder.vipConfig!!.obj.map { it.accName })

        AppRunner.find(main.window.decorView, R.id.qib_vip, View::class.java)!!.performClick()
        val centre = AppRunner.follow<VipCenterActivity>()
        AppRunner.waitFor("plans") { text(centre, R.id.tvTotalPrice).isNotEmpty() && centre.getCouponConfig().couponList != null }
        val rv = centre.findViewById<RecyclerView>(R.id.rvVipConfig)
        // The adapter holds one row per plan, matching the four names read by the Mine tab above.
        assertEquals(4, rv.adapter!!.itemCount)
        // the plan the stand-in marks isSelect = 1 is chosen; its coupon is not taken yet
        assertTrue(row(rv, 2).findViewById<View>(R.id.vipLayout).isSelected)
        assertEquals("¥68", text(centre, R.id.tvTotalPrice))
        assertEquals("优惠券：年度会员立减5元", text(centre, R.id.tvOriginPrice))
        assertEquals("看广告领优惠劵，最高享0元购", text(centre, R.id.tvCouponDesc))
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.ivVipBanner).visibility)
        assertEquals("限时特惠：", text(centre, R.id.tvActivityTitle))

        // choosing the monthly plan: its price, its struck original price, no coupon for it
        row(rv, 0).performClick()
        AppRunner.idle()
        assertTrue(row(rv, 0).findViewById<View>(R.id.vipLayout).isSelected)
        assertEquals("¥18", text(centre, R.id.tvTotalPrice))
        assertEquals("原价¥30", text(centre, R.id.tvOriginPrice))
        // Strike-through is a paint flag, so it is tested with a bitwise and.
        assertTrue(centre.findViewById<TextView>(R.id.tvOriginPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("月度会员暂无优惠券", text(centre, R.id.tvCouponDesc))

        // the purchase notice
        click(centre, R.id.buyNow)
        val notice = AppRunner.nextStarted()!!
        assertEquals(PrivacyActivity::class.java.name, notice.component!!.className)
        // Buy-now opens PrivacyActivity with type 2 in its extras, and no order is started.
        assertEquals(2, notice.getIntExtra("type", -1))
    }

    @Test
    fun couponFromTheAdLowersThePriceAndCountsDown() {
        login()
        val centre = openCentre()
        // the promotion countdown starts at the time the stand-in gives: what is left until midnight
        val midnight = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val untilMidnight = midnight.timeInMillis - System.currentTimeMillis()
        val promo = centre.findViewById<CountDownTimerView>(R.id.downTimeView).currentMills
        // floorMod keeps the difference between 0 and one day, so a countdown slightly above or
        // below the expected value lands near 0 or near 86 400 000. For example, a countdown 5 s
        // short gives 86 395 000, which the second bound accepts.
        val off = Math.floorMod(promo - untilMidnight, 86_400_000L) // a run across midnight is a day off
        assertTrue("$promo vs $untilMidnight", off <= 30_000 || off >= 86_400_000L - 30_000)

        // no ad fills, yet the coupon is granted: 68 - 5, and its own 24 h countdown runs
        tapGuarded(centre, R.id.viewCoupon)
        // The toast confirms the grant even though no ad was shown.
        assertEquals("暂无广告可观看，优惠券已发放", lastTip())
        AppRunner.waitFor("coupon taken") { text(centre, R.id.tvCouponDesc) == "年度会员优惠券立减5" }
        assertEquals("¥63", text(centre, R.id.tvTotalPrice))
        assertEquals("年度会员立减5元", text(centre, R.id.tvCouponTimeTip))
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.viewTimeTip).visibility)
        val tip = centre.findViewById<CountDownTimerView>(R.id.downTimeViewTip)
        val left = tip.currentMills
        // A fresh coupon runs 24 h, so its countdown starts no more than 30 s below 86 400 000 ms.
        assertTrue("$left", left in 86_400_000L - 30_000..86_400_000L)
        AppRunner.idle(3_000)
        // Three seconds of looper time must take between 2 and 4 s off the countdown, which allows
        // one tick either way.
        assertTrue("${tip.currentMills}", tip.currentMills in left - 4_000..left - 2_000)
        // The first child shows hours. About 86 397 000 ms is 23 h 59 min 57 s, so it reads 23.
        assertEquals("23", (tip.getChildAt(0) as TextView).text.toString())

        // when the coupon's time runs out the coupon is gone and the full price is back
        tip.setDownTime(500)
        tip.startDownTimer()
        AppRunner.idle(1_500)
        assertEquals("年度会员暂无优惠券", text(centre, R.id.tvCouponDesc))
        assertEquals("¥68", text(centre, R.id.tvTotalPrice))
        assertEquals(View.GONE, centre.findViewById<View>(R.id.viewTimeTip).visibility)
    }

    @Test
    fun leavingTheCentreShowsTheRetainDialog() {
        login()
        // without the backend and with nothing in the app's request cache (it answers failed requests from
        // there): no plans, no promotion; leaving shows the plain buy dialog
        BackendServer.stop()
        File(app.externalCacheDir, "RxHttpCache").deleteRecursively()
        var centre = AppRunner.open<VipCenterActivity>(Intent(app, VipCenterActivity::class.java))
        // Waits for the failure tip instead of a fixed time, because the request fails
        // asynchronously.
        AppRunner.waitFor("load error") { lastTip() == "会员数据加载失败" }
        centre.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is VipTipDialog)
        dialog.findViewById<View>(R.id.ivBuy).performClick()
        // Buying from this dialog keeps the centre open. Only its close button lets the second
        // back press finish the centre.
        assertFalse(centre.isFinishing)
        centre.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivClose).performClick()
        assertTrue(centre.isFinishing)

        // with a coupon on offer: the promotion dialog with the coupons; buying there takes the coupon
        AppRunner.startBackend()
        // After the restart, login registers again against the backend before the centre opens.
        login()
        centre = openCentre()
        centre.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is VipActivityDialog)
        // The single coupon on offer appears as one row of the dialog's list.
        assertEquals(1, dialog.findViewById<RecyclerView>(R.id.rvCoupon).adapter!!.itemCount)
        dialog.findViewById<View>(R.id.buy).performClick()
        AppRunner.waitFor("coupon taken") { text(centre, R.id.tvCouponDesc) == "年度会员优惠券立减5" }
        // Buying dismisses the dialog and keeps the centre open. The next back press shows the
        // dialog again, and its close button finishes the centre.
        assertFalse(dialog.isShowing || centre.isFinishing)
        centre.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        assertTrue(centre.isFinishing)
    }

    @Test
    fun payingByWechatOrAlipayLeavesTheUnpaidUserNonVip() {
        login()
        val centre = openCentre()
        tapGuarded(centre, R.id.openVip)
        // The order id is not needed here, because this order is never marked paid.
        val (wechat, _) = payScreen(WechatPayActivity::class.java)
        // After the unpaid answer, the centre checks the order with the backend, finds it unpaid
        // and shows the unpaid tip.
        returnFrom(payInWechat(wechat, paid = false), centre, wechat)
        AppRunner.waitFor("order checked") { lastTip() == "订单未支付" }
        assertFalse(UserManager.getInstance().isVip)

        centre.findViewById<RadioButton>(R.id.rbAlipay).performClick()
        tapGuarded(centre, R.id.openVip)
        val (alipay, _) = payScreen(AliPayActivity::class.java)
        val pay = AppRunner.open<AliPayActivity>(alipay)
        assertEquals(alipay.getStringExtra("OrderUrl"), shadowOf(pay.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The reset makes sure the unpaid tip awaited below comes from the Alipay check and not
        // from the one left over by WeChat.
        ShadowToast.reset()
        // The Alipay page is left with back. Whatever result it recorded is handed to the centre,
        // which then checks the order.
        pay.onBackPressed()
        returnFrom(pay, centre, alipay)
        AppRunner.waitFor("order checked") { lastTip() == "订单未支付" }
        assertFalse(UserManager.getInstance().isVip)
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.ivVipBanner).visibility)
    }

    @Test
    fun aPaidOrderMakesTheUserVipWhereverTheCodeChecks() {
        login()
        val main = AppRunner.open<MainActivity>(Intent(app, MainActivity::class.java))
        val banner = main.findViewById<ViewGroup>(R.id.bannerView)
        banner.addView(View(main)) // as a filled banner ad would
        val centre = openCentre()
        tapGuarded(centre, R.id.openVip)
        val (wechat, orderId) = payScreen(WechatPayActivity::class.java)
        // The order is marked paid on the backend before the pay screen returns, so the check
        // after the paid answer finds it paid.
        BackendServer.markOrderPaid(orderId)
        returnFrom(payInWechat(wechat, paid = true), centre, wechat)
        AppRunner.waitFor("vip") { UserManager.getInstance().isVip }
        AppRunner.idle()
        assertEquals("开通会员成功", lastTip())
        // The centre records RESULT_OK, which is what a screen that opened it would receive.
        assertEquals(Activity.RESULT_OK, shadowOf(centre).resultCode)
        assertEquals(View.GONE, centre.findViewById<View>(R.id.ivVipBanner).visibility)
        // Becoming VIP empties MainActivity's banner container, including the view added above.
        assertEquals(0, banner.childCount)
        tapGuarded(centre, R.id.openVip)
        // A second guarded tap by a VIP user is answered with a tip.
        assertEquals("您已经是会员了", lastTip())

        // the Mine tab shows the plan's end, and the gate lets the user through
        click(main, R.id.qib4)
        // %tF formats as yyyy-MM-dd. The yearly plan selected by default ends 365 days from today.
        val end = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 365) }
        assertEquals("会员到期时间：%tF".format(end), (AppRunner.find(main.window.decorView, R.id.viptime, TextView::class.java)!!).text.toString())
        EventBus.getDefault().register(this)
        AdController.getInstance().showVipOrLogin(main)
        // For a VIP user the gate posts exactly one AdCloseEvent, and no screen is started within
        // 500.
        assertEquals(1, adClosed)
        assertNull(AppRunner.nextStarted(500))
    }

    @Test
    fun theGateOpensThePaySheetWhichPaysAfterTheBuyNotice() {
        val main = AppRunner.open<MainActivity>(Intent(app, MainActivity::class.java))
        val gate = AdController.getInstance()
        gate.showVipOrLogin(main)
        // With no user logged in, the gate starts the login screen.
        val toLogin = AppRunner.nextStarted()!!
        assertEquals(LoginIndexActivity::class.java.name, toLogin.component!!.className)
        login()
        // no VIP config read yet: the centre; the Mine tab reads an open one: the pay sheet
        gate.showVipOrLogin(main)
        assertEquals(VipCenterActivity::class.java.name, AppRunner.nextStarted()!!.component!!.className)
        click(main, R.id.qib4)
        AppRunner.waitFor("vip config") { VipConfigHolder.vipConfig != null }
        gate.showVipOrLogin(main)
        val sheet = AppRunner.follow<VipPayActivity>()
        // Waits until all four plans are in the sheet's adapter.
        AppRunner.waitFor("plans") { sheet.findViewById<RecyclerView>(R.id.rvVipConfig).adapter!!.itemCount == 4 }
        // The sheet preselects the same row 2 that the centre does.
        assertTrue(row(sheet.findViewById(R.id.rvVipConfig), 2).findViewById<View>(R.id.vipLayout).isSelected)
        // not a free-trial plan: both ways to pay, WeChat first, the purchase notice to agree to
        assertTrue(sheet.findViewById<RadioButton>(R.id.rbWechat).let { it.isShown && it.isChecked })
        assertEquals("购买前请先同意《购买须知》", text(sheet, R.id.buyNow))

        // not agreed yet: the buy notice first, then the order
        tapGuarded(sheet, R.id.openVip)
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice is BuyTipDialog)
        assertEquals("我已阅读并同意《购买须知》", (notice.findViewById<TextView>(R.id.tvContent)).text.toString())
        notice.findViewById<View>(R.id.tvOpenVip).performClick()
        AppRunner.idle()
        // Agreeing through the dialog marks buy-now as selected. The next tap checks that state
        // before going straight to the pay screen.
        assertTrue(sheet.findViewById<View>(R.id.buyNow).isSelected)
        val (wechat, _) = payScreen(WechatPayActivity::class.java)
        val pay = AppRunner.open<WechatPayActivity>(wechat)
        pay.onBackPressed()
        // Backing out of WeChat without paying makes the sheet check the order, show the unpaid
        // tip and stay open.
        returnFrom(pay, sheet, wechat)
        AppRunner.waitFor("order checked") { lastTip() == "订单未支付" }
        assertFalse(UserManager.getInstance().isVip || sheet.isFinishing)

        // agreed: Alipay opens at once
        sheet.findViewById<RadioButton>(R.id.rbAlipay).performClick()
        tapGuarded(sheet, R.id.openVip)
        // There is still only the one notice dialog from before, so the second tap skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is BuyTipDialog })
        payScreen(AliPayActivity::class.java)
        click(sheet, R.id.ivClose)
        // The close button finishes the pay sheet.
        assertTrue(sheet.isFinishing)
    }
}
