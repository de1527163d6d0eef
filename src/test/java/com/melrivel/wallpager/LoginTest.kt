/*
 * Drives the login screens end to end under Robolectric against a local backend that is started
 * before each test and stopped after it. Tests assert on the tips the screens show and on the
 * activities they start. The helpers hide the shared mechanics. They read the latest toast, wait
 * for a network answer when one is due, catch each started intent so the next screen can be opened
 * from it, and drop the UserManager singleton so its next use rebuilds it from storage. Results
 * between screens are handed back by hand with receiveResult, using the intent that started each
 * screen.
 */
package com.melrivel.wallpager

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.loginAndVip.ui.*
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import com.melrivel.wallpager.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The login hub, SMS-code and password login, the user centre, and the stored user. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter rather than a stored value, so each use asks for the application context again.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * Also a getter: after newProcess clears the singleton, the next use of users gets the rebuilt
     * instance and not a stale one.
     */
    private val users get() = UserManager.getInstance()

    @Before
    fun setUp() {
        AppRunner.startBackend()
        // Gives ApiConfig a WeChat app id before any screen reads it.
        ApiConfig.wxAppId = "YOUR_WX_APP_ID"
        // Each test starts from a UserManager rebuilt from whatever is stored.
        newProcess()
    }

    @After
    fun tearDown() = BackendServer.stop()

    /** A new start of the app: the UserManager singleton is made again from what was stored. */
    private fun newProcess() = UserManager::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    /**
     * Prefers the text in the toast view's tvErrorTips. A toast without that view falls back to
     * its plain text, and no toast at all gives an empty string.
     */
    private fun tip(): String = ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<TextView>(R.id.tvErrorTips)?.text?.toString() ?: ShadowToast.getTextOfLatestToast().toString()
    } ?: ""

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Runs [action] and waits (for a network answer) until it has shown a tip. */
    private fun awaitTip(action: () -> Unit): String {
        // Counts toasts before the action, so only a new toast ends the wait, even when the new
        // tip repeats the old text.
        val shown = ShadowToast.shownToastCount()
        action()
        // At most 500 rounds of AppRunner.idle(100). If no toast comes, the last earlier tip is
        // returned, and the assertion on it fails.
        var left = 500
        while (ShadowToast.shownToastCount() == shown && left-- > 0) AppRunner.idle(100)
        return tip()
    }

    /** Taps [id] and returns the tip it shows, waiting for a network answer when one is due. */
    private fun tap(a: Activity, id: Int, wait: Boolean = false): String {
        if (wait) return awaitTip { a.findViewById<View>(id).performClick() }
        a.findViewById<View>(id).performClick()
        // A tap that only checks fields shows its tip without a network call, so one idle is
        // enough here.
        AppRunner.idle()
        return tip()
    }

    /**
     * Every screen gets an isBuy extra, false unless asked for. A true value makes a successful
     * login go on to VipCenterActivity, as the second test shows.
     */
    private fun <T : Activity> open(cls: Class<T>, isBuy: Boolean = false): T = AppRunner.open(Intent(ctx, cls).putExtra("isBuy", isBuy))

    /**
     * Waits through AppRunner.nextStarted(1000) and fails the test when no activity was started.
     */
    private fun started(): Intent = AppRunner.nextStarted(1000) ?: throw AssertionError("no activity was started")

    /** Logs in on the password screen as a user does. */
    private fun passwordLogin(name: String, pwd: String) {
        val pw = open(LoginPasswordActivity::class.java)
        pw.findViewById<EditText>(R.id.login_account).setText(name)
        pw.findViewById<EditText>(R.id.login_password).setText(pwd)
        // The policy box must be ticked first, otherwise login stops at the privacy tip.
        tap(pw, R.id.login_policy)
        tap(pw, R.id.login, wait = true)
    }

    private fun mineTab(main: MainActivity): View {
        // Clicking the qib4 tab button brings up MineFragment, whose view is returned for the
        // checks.
        AppRunner.find(main.window.decorView, R.id.qib4, ZoomQMUIAlphaImageButton::class.java)!!.performClick()
        AppRunner.idle()
        return main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }

    @Test
    fun passwordLoginFromTheMineTabKeepsTheUserAndShowsItThere() {
        val main = AppRunner.open<MainActivity>(Intent(ctx, MainActivity::class.java))
        val mine = mineTab(main)
        val personal = mine.findViewById<TextView>(R.id.tv_personal)
        // Logged out, the personal field shows the login/register label, and tapping it opens the
        // login hub.
        assertEquals("登录/注册", personal.text.toString())
        personal.performClick()
        val hub = AppRunner.follow<LoginIndexActivity>()
        hub.findViewById<View>(R.id.login_other).performClick()
        // The hub's login_other starts LoginCodeActivity. The intent is kept so the code screen's
        // result can be delivered back to the hub later.
        val codeIntent = started()
        val code = AppRunner.open<LoginCodeActivity>(codeIntent)
        code.findViewById<View>(R.id.login_turn_password).performClick()
        val pwIntent = started()
        assertEquals(LoginPasswordActivity::class.java.name, pwIntent.component!!.className)
        val pw = AppRunner.open<LoginPasswordActivity>(pwIntent)
        pw.findViewById<EditText>(R.id.login_account).setText("alice")
        pw.findViewById<EditText>(R.id.login_password).setText("secret")
        tap(pw, R.id.login_policy)
        // The login request goes to the local backend, so the tap waits for its answer.
        assertEquals("登录成功", tap(pw, R.id.login, wait = true))

        // each screen hands RESULT_OK back and closes
        assertTrue(pw.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pw).resultCode)
        // Robolectric does not pass results between activities by itself, so each caller receives
        // RESULT_OK by hand with the intent that started the callee.
        shadowOf(code).receiveResult(pwIntent, Activity.RESULT_OK, null)
        assertTrue(code.isFinishing)
        shadowOf(hub).receiveResult(codeIntent, Activity.RESULT_OK, null)
        assertTrue(hub.isFinishing)

        // A password login stores loginType "1", while the SMS-code login below stores "6". The
        // password is kept as an uppercase MD5 hex string.
        val user = users.currentUser
        assertEquals("alice", user.username)
        assertEquals("1", user.loginType)
        assertEquals("5EF50BDFAEBA5BE9DABDC9804099A663", user.password) // MD5 of "secret"
        assertFalse(users.isVip)
        // Lets the Mine tab react to the login before its text is checked.
        AppRunner.idle()
        assertEquals("alice", personal.text.toString())
        assertEquals("点击进入个人中心", mine.findViewById<TextView>(R.id.tvvip).text.toString())
        personal.performClick() // now the user centre
        assertEquals(UserActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun passwordLoginChecksItsFieldsRefusesAWrongPasswordAndGoesOnToTheVipCentreWhenBuying() {
        // Creates bob's account with the password right, then logs out so the screen below starts
        // logged out.
        passwordLogin("bob", "right")
        users.logout()

        val pw = open(LoginPasswordActivity::class.java, isBuy = true)
        // The checks run in a fixed order: account, then password, then the policy box. Each step
        // fills just enough to reach the next tip.
        assertEquals("请输入账号", tap(pw, R.id.login))
        pw.findViewById<EditText>(R.id.login_account).setText("bob")
        assertEquals("请输入密码", tap(pw, R.id.login))
        pw.findViewById<EditText>(R.id.login_password).setText("wrong")
        assertEquals("请阅读并同意隐私政策和用户协议", tap(pw, R.id.login))
        tap(pw, R.id.login_policy)
        // A wrong password leaves the user logged out and the screen open, so the same screen can
        // try again.
        assertEquals("密码错误", tap(pw, R.id.login, wait = true))
        assertFalse(users.isLogin)
        assertFalse(pw.isFinishing)

        pw.findViewById<EditText>(R.id.login_password).setText("right")
        assertEquals("登录成功", tap(pw, R.id.login, wait = true))
        assertEquals("bob", users.currentUser.username)
        // Because isBuy was true, the successful login goes on to VipCenterActivity.
        assertEquals(VipCenterActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun loginHubButtonsEndInTheirOwnTipsAndOpenTheOtherScreens() {
        // The hub is started from a bare activity with isBuy true. The hub passes that flag on to
        // the code screen at the end of this test.
        LoginIndexActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), true)
        val hub = AppRunner.follow<LoginIndexActivity>()
        assertEquals(View.GONE, hub.findViewById<View>(R.id.login_huawei).visibility) // channel "oppo"
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.login_wechat).visibility)
        // The policy check comes before anything else on this button.
        assertEquals("请阅读并同意隐私政策和用户协议", tap(hub, R.id.login_wechat))
        tap(hub, R.id.login_policy)

        // WeChat: not installed here; WXEntryActivity hands WeChat's answers back to the hub
        assertEquals("您还未安装微信客户端", tap(hub, R.id.login_wechat))
        // Built with an empty intent; onResp is then called directly to replay each kind of answer
        // WeChat would send.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        assertTrue(entry.isFinishing) // an intent not from WeChat closes it
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("用户取消", tip())
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals("登录失败", tip())
        // api.weixin.qq.com is out of reach
        assertEquals("登录失败，请重试", awaitTip { entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c" }) })

        // Huawei (its button's handler; no HMS here) and one-click login (no carrier gateway)
        assertEquals("华为账号登录失败", tap(hub, R.id.login_huawei))
        // One-click login cannot read the device's number here.
        assertEquals("无法获取本机号码", tap(hub, R.id.login_mobile))
        // None of the failed routes above logged anyone in.
        assertFalse(users.isLogin)

        // The privacy policy link opens PrivacyActivity with type 0 and the user agreement with
        // type 1. The default of -1 makes a missing extra fail.
        for ((id, type) in listOf(R.id.login_privacy_policy to 0, R.id.login_user_agreement to 1)) {
            tap(hub, id)
            val privacy = started()
            assertEquals(PrivacyActivity::class.java.name, privacy.component!!.className)
            assertEquals(type, privacy.getIntExtra("type", -1))
        }
        tap(hub, R.id.login_other)
        val other = started()
        assertEquals(LoginCodeActivity::class.java.name, other.component!!.className)
        // The isBuy true given to start is carried on to the code screen.
        assertTrue(other.getBooleanExtra("isBuy", false))
    }

    @Test
    fun smsCodeLoginRegistersThenLogsInWithTheStoredCode() {
        val code = open(LoginCodeActivity::class.java)
        assertEquals("请阅读并同意隐私政策和用户协议", tap(code, R.id.login_code_get))
        tap(code, R.id.login_policy)
        // Field checks come in order: policy, empty number, then a number of the wrong form. The
        // 10-digit 1380013800 fails and the 11-digit 13800138000 passes.
        assertEquals("请输入手机号码", tap(code, R.id.login_code_get))
        code.findViewById<EditText>(R.id.login_mobile).setText("1380013800")
        assertEquals("手机号码有误", tap(code, R.id.login_code_get))
        // Login applies the same number check before it looks at the code.
        assertEquals("手机号码有误", tap(code, R.id.login))
        code.findViewById<EditText>(R.id.login_mobile).setText("13800138000")
        assertEquals("请输入短信验证码", tap(code, R.id.login))
        // the SMS host is out of reach: its error tip, no countdown, nothing stored
        assertEquals("网络异常，请重试！", tap(code, R.id.login_code_get, wait = true))
        // The failed send leaves the button enabled, so no countdown started.
        assertTrue(code.findViewById<View>(R.id.login_code_get).isEnabled)
        // LoginCodeW holds a sent code together with its number and send time, and nothing was
        // written to it here.
        assertEquals("", SharedPrefs("LoginCodeW").getString2("code", ""))

        // a code the host sent (kept as the code keeps it): first login registers, the next logs in
        var firstId = ""
        repeat(2) {
            // Writes what a successful send stores, with the current time so the code counts as
            // fresh.
            SharedPrefs("LoginCodeW").apply { putString2("mobile", "13800138000"); putLong("time", System.currentTimeMillis()); putString2("code", "123456") }
            val screen = open(LoginCodeActivity::class.java)
            // The screen restores the stored number into the mobile field.
            assertEquals("13800138000", text(screen, R.id.login_mobile))
            tap(screen, R.id.login_policy)
            screen.findViewById<EditText>(R.id.login_code).setText("654321")
            // A code other than the stored one is refused without a network answer, so no wait is
            // needed.
            assertEquals("验证码错误", tap(screen, R.id.login))
            screen.findViewById<EditText>(R.id.login_code).setText("123456")
            assertEquals("登录成功", tap(screen, R.id.login, wait = true))
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            val user = users.currentUser
            assertEquals("6", user.loginType)
            assertEquals("79A9001A2E2D4E5AD88A69C2EAE5661A", user.password) // MD5 of the number
            // The first round registers a user and keeps its id. The second must get the same id
            // back, which shows it logged into that account rather than making another.
            if (it == 0) firstId = user.id else assertEquals(firstId, user.id)
            users.logout()
        }
    }

    @Test
    fun storedCodeCountsDownForSixtySecondsAndIsClearedByALogin() {
        // With nothing stored, the get-code button starts enabled.
        assertTrue(open(LoginCodeActivity::class.java).findViewById<View>(R.id.login_code_get).isEnabled) // nothing sent yet
        val prefs = SharedPrefs("LoginCodeW")
        // A send stored 30 seconds ago leaves about 30 of the 60 seconds, so the button is
        // disabled and counts down.
        prefs.apply { putString2("mobile", "13800138000"); putLong("time", System.currentTimeMillis() - 30_000); putString2("code", "123456") }
        val code = open(LoginCodeActivity::class.java)
        val get = code.findViewById<TextView>(R.id.login_code_get)
        assertFalse(get.isEnabled)
        assertTrue(get.text.toString(), get.text.matches(Regex("\\d+s后重新获取")))
        // the countdown reads the wall clock on each tick: let the minute pass without waiting for it
        LoginCodeActivity::class.java.getDeclaredField("lastSendTime").apply { isAccessible = true }
            .setLong(code, System.currentTimeMillis() - 60_000)
        // With lastSendTime a minute back, the next tick finds the minute over and re-enables the
        // button.
        AppRunner.idle(1100)
        assertTrue(get.isEnabled)
        assertEquals("获取验证码", get.text.toString())

        // the code itself stays valid after the countdown, until a login clears it
        tap(code, R.id.login_policy)
        code.findViewById<EditText>(R.id.login_code).setText("123456")
        assertEquals("登录成功", tap(code, R.id.login, wait = true))
        // A successful login writes time 0 to LoginCodeW. The default of -1 shows the key was
        // written, not removed.
        assertEquals(0L, prefs.getLong2("time", -1))
        users.logout()
        val again = open(LoginCodeActivity::class.java)
        tap(again, R.id.login_policy)
        again.findViewById<EditText>(R.id.login_code).setText("123456")
        // After that, the same code is refused.
        assertEquals("验证码错误", tap(again, R.id.login))
    }

    @Test
    fun userCentreShowsTheUserChangesThePasswordAndLogsOut() {
        passwordLogin("carol", "old")
        val centre = open(UserActivity::class.java)
        assertEquals("carol", text(centre, R.id.username))
        // A new password user has no VIP, so the centre shows the plain user state and continueVip
        // leads to VipCenterActivity.
        assertEquals("未开通会员", text(centre, R.id.vipState))
        assertEquals("普通用户", text(centre, R.id.vipType))
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.changePassword).visibility)
        tap(centre, R.id.continueVip)
        assertEquals(VipCenterActivity::class.java.name, started().component!!.className)

        tap(centre, R.id.changePassword)
        val change = AppRunner.open<ChangePasswordActivity>(started())
        // The checks run in order: empty old password, then mismatched new passwords, and only
        // then the backend's check of the old one, which needs the wait.
        assertEquals("请输入原密码", tap(change, R.id.login))
        change.findViewById<EditText>(R.id.login_password).setText("bad")
        change.findViewById<EditText>(R.id.login_password1).setText("new")
        change.findViewById<EditText>(R.id.login_password2).setText("neu")
        assertEquals("两次输入的新密码不一致", tap(change, R.id.login))
        change.findViewById<EditText>(R.id.login_password2).setText("new")
        assertEquals("原密码错误", tap(change, R.id.login, wait = true))
        change.findViewById<EditText>(R.id.login_password).setText("old")
        assertEquals("密码修改成功", tap(change, R.id.login, wait = true))
        // The stored user takes the hash of the new password.
        assertEquals("228FA75C7D0BAD41E8456F9821E280C6", users.currentUser.password) // MD5 of "new"

        assertEquals("退出登录成功", tap(centre, R.id.loginout))
        assertFalse(users.isLogin)
        assertTrue(centre.isFinishing)
        // Rebuilding the singleton shows the logout reached storage, not just memory.
        newProcess()
        assertFalse(users.isLogin)
        // The backend now refuses the old password and accepts the new one.
        passwordLogin("carol", "old")
        assertEquals("密码错误", tip())
        passwordLogin("carol", "new")
        assertEquals("carol", users.currentUser.username)
    }

    @Test
    fun deleteAccountAsksFirstThenRemovesTheUserEverywhere() {
        passwordLogin("dave", "pw")
        val centre = open(UserActivity::class.java)
        // Each tap on delAccount opens a confirm dialog, and the lambda presses the dialog button
        // with the given text.
        val confirm = { action: String ->
            tap(centre, R.id.delAccount)
            AppRunner.findText(ShadowDialog.getLatestDialog().window!!.decorView, action)!!.performClick()
            AppRunner.idle()
        }
        // Cancelling leaves the user logged in.
        confirm("取消")
        assertTrue(users.isLogin)
        assertEquals("注销成功", awaitTip { confirm("注销") })
        assertFalse(users.isLogin)
        assertTrue(centre.isFinishing)
        newProcess()
        assertFalse(users.isLogin)
        // the backend kept no user by that name: another password makes a new account
        passwordLogin("dave", "other")
        // A login under the same name with another password succeeds, so the backend treated dave
        // as a new name.
        assertEquals("登录成功", tip())
    }

    @Test
    fun theStoredUserSurvivesANewStartWhichRefreshesItsVipState() {
        passwordLogin("erin", "pw")
        BackendServer.makeVip("erin") // only the test makes a user VIP
        // A restart alone does not refresh the VIP state: the stored user keeps its earlier
        // non-VIP state.
        newProcess()
        assertEquals("erin", users.currentUser.username)
        assertFalse(users.isVip)

        AppRunner.launch() // LauncherActivity re-logs in the stored user
        val main = AppRunner.follow<MainActivity>()
        // The re-login fetched the VIP state the backend now holds.
        assertTrue(users.isVip)
        val mine = mineTab(main)
        assertEquals("永久会员", mine.findViewById<TextView>(R.id.viptime).text.toString())

        // UserEvent reaches the main screen too: a VIP has no banner
        val banner = main.findViewById<ViewGroup>(R.id.bannerView)
        // A dummy child gives the banner something to remove. users.init() then refreshes the
        // user, and the main screen, seeing a VIP, empties the banner.
        banner.addView(View(main))
        users.init()
        // Up to 50 rounds of idle(100) for the banner to empty.
        var left = 50
        while (banner.childCount > 0 && left-- > 0) AppRunner.idle(100)
        assertEquals(0, banner.childCount)

        val centre = open(UserActivity::class.java)
        assertEquals("已开通会员", text(centre, R.id.vipState))
        assertEquals("永久会员", text(centre, R.id.vipType))
        assertEquals("长期", text(centre, R.id.vipAvailableDays))
        // A VIP has no continueVip button.
        assertEquals(View.GONE, centre.findViewById<View>(R.id.continueVip).visibility)
    }
}
