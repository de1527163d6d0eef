/*
 * Runs a login screen that offers Huawei account, WeChat, one-tap phone number and a separate
 * code-login screen. init registers the result launchers, starts a phone-number prefetch and
 * records its outcome in prefetchState, which onMobileLoginClick reads later. Each third-party
 * flow ends with one identifier that is sent as both username and password to registerAndLogin. A
 * code 1 reply there falls back to loginWithPassword. On success the user is saved, the VIP center
 * opens for a non-VIP user in the buy flow, and the activity finishes.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.melrivel.wallpager.App
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.ApiModel
import com.melrivel.wallpager.loginAndVip.model.MobileLoginCheckModel
import com.melrivel.wallpager.loginAndVip.wechatpay.WechatLoginModel
import com.melrivel.wallpager.loginAndVip.wechatpay.WechatUserInfo
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.HashUtil
import com.melrivel.wallpager.user.QuickLoginHelper
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.user.WechatAuthHelper
import com.rxjava.rxlife.RxLife
import com.sdk.base.module.manager.SDKManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap
import java.util.UUID
import kotlinx.android.synthetic.main.login_activity_login_index.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class LoginIndexActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.login_activity_login_index

    /**
     * Receives the interactive Huawei sign-in result; it is launched only when silent sign-in
     * fails with an ApiException, and it is registered in init as registerForActivityResult
     * requires before the activity starts.
     */
    private lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>
    /**
     * Launches LoginCodeActivity; its result decides whether this screen closes as well.
     */
    private lateinit var mOtherLogin: ActivityResultLauncher<Intent>
    /**
     * Read from the "isBuy" extra; after any successful login it decides whether the VIP center
     * opens for a user whose isVip is 0.
     */
    private var isBuyFlow = false
    /**
     * Written by the LiveData observer in init, read by onMobileLoginClick, and set back to 0 by
     * resetLoginState.
     */
    private var prefetchState = 0 // 0 = 等待中,1 = 预取成功,2 = 预取失败

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.setBottomDividerAlpha(0)

        isBuyFlow = intent.getBooleanExtra("isBuy", false)
        // The Huawei button appears only when the channel string equals "huawei" and the device is
        // a Huawei device; otherwise it is removed from the layout.
        login_huawei.visibility = if ("huawei" == getString(R.string.channel) && com.qmuiteam.qmui.util.QMUIDeviceHelper.isHuawei()) View.VISIBLE else View.GONE

        mHuaweiLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data != null) {
                val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(result.data)
                if (authAccountTask.isSuccessful) {
                    val account = authAccountTask.result
                    loginWithHuaweiAccount(account)
                } else {
                    val e = authAccountTask.exception as ApiException
                    val code = e.statusCode
                    showTip(topBar, "华为账号登录失败\n${ApiConfig.getErrorMessage(code)}")
                }
            }
        }

        val wxAppId = ApiConfig.wxAppId
        // An empty app id hides the WeChat button, so startWechatLogin is unreachable without an
        // id; otherwise the id is registered with the WeChat SDK before any auth request is made.
        if (wxAppId.isEmpty()) {
            login_wechat.visibility = View.GONE
        } else {
            WXAPIFactory.createWXAPI(this, wxAppId, false).registerApp(wxAppId)
        }

        QuickLoginHelper.getInstance()
            .getLoginResultLiveData()
            .observe(this) { loginModel ->
                if (loginModel != null) {
                    // Null emissions leave the state unchanged; a prefetch result maps to 1, and
                    // anything else maps to 2.
                    prefetchState = if (loginModel.isPrefetchResult) 1 else 2
                }
            }

        // Starting the prefetch here means the state is usually 1 or 2 by the time the mobile
        // button is tapped.
        QuickLoginHelper.getInstance().prefetchMobileNumber()

        // Only RESULT_OK closes this screen; a cancelled code login returns the user here.
        mOtherLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) finish()
        }

        startScrollAnimation()
    }

    /**
     * Dispatches by comparing the clicked view with each synthetic view reference; an unmatched
     * view does nothing.
     */
    fun loginIndexBtnClick(view: View) {
        when (view) {
            login_huawei -> startHuaweiLogin()
            login_wechat -> startWechatLogin()
            login_mobile -> onMobileLoginClick()
            login_other -> {
                val intent = Intent(mContext, LoginCodeActivity::class.java)
                intent.putExtra("isBuy", isBuyFlow)
                mOtherLogin.launch(intent)
            }
            login_privacy_policy -> PrivacyActivity.start(mContext, 0)
            login_user_agreement -> PrivacyActivity.start(mContext, 1)
            login_policy -> {
                // The selected flag of this image is the only record of consent; the Huawei,
                // WeChat and mobile flows check it, while login_other does not.
                login_policy_agree.isSelected = !login_policy_agree.isSelected
                if (login_policy_agree.isSelected) {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
        }
    }

    private fun startHuaweiLogin() {
        if (!login_policy_agree.isSelected) {
            showTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }

        val authParams = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams()
        val service = AccountAuthManager.getService(this, authParams)

        // Silent sign-in is tried first so a cached account skips any UI; every ApiException falls
        // back to the full sign-in page, whose result arrives in mHuaweiLogin, and any other
        // failure only shows a tip.
        service.silentSignIn().apply {
            addOnSuccessListener { account ->
                loginWithHuaweiAccount(account)
            }
            addOnFailureListener { e ->
                if (e is ApiException) {
                    val intent = service.signInIntent
                    intent.putExtra("intent.extra.isfullscreen", true)
                    mHuaweiLogin.launch(intent)
                } else {
                    showTip(topBar, "华为账号登录失败")
                }
            }
        }
    }

    private fun loginWithHuaweiAccount(account: AuthAccount) {
        showLoading("正在登录")
        // openId serves as both username and password, and loginType "4" tags the request as a
        // Huawei login.
        registerAndLogin(account.displayName, account.openId, account.openId, "4")
    }

    private fun startWechatLogin() {
        if (!login_policy_agree.isSelected) {
            showTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }

        val appId = ApiConfig.wxAppId
        // The listener is set right after the request is sent; onSuccess passes the auth code on
        // to the token exchange.
        WechatAuthHelper.login(this, appId)
        WechatAuthHelper.getInstance().setListener(object : WechatAuthHelper.LoginListener {
            override fun onError() {
                showTip(topBar, "登录失败")
            }

            override fun onCancel() {
                showTip(topBar, "用户取消")
            }

            override fun onSuccess(code: String) {
                fetchWechatAccessToken(code)
            }
        })
    }

    private fun fetchWechatAccessToken(code: String) {
        // The loading indicator shown here stays up through the user-info request and
        // registration; only an error path or the final reply hides it.
        showLoading("正在登录")
        // Exchanges the one-time auth code for an access token and openid, which are passed
        // straight to fetchWechatUserInfo.
        val url = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            ApiConfig.wxAppId,
            ApiConfig.apiSecret,
            code
        )

        RxHttp
            .get(url)
            .asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                fetchWechatUserInfo(model.openid, model.access_token)
            }, {
                hideLoading()
                showTip(topBar, "登录失败，请重试")
            })
    }

    private fun fetchWechatUserInfo(openId: String, accessToken: String) {
        val url = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openId
        )

        RxHttp
            .get(url)
            .asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ info ->
                if (info.errcode.isNullOrEmpty()) {
                    registerAndLogin(info.nickname, info.openid, info.openid, "2")
                } else {
                    hideLoading()
                    showTip(topBar, "登录失败，请重试")
                }
            }, {
                hideLoading()
                showTip(topBar, "登录失败，请重试")
            })
    }

    private fun registerAndLogin(nickName: String, username: String, password: String, loginType: String) {
        // The server only ever receives md5UpperHex of the identifier, and that same hash is
        // stored on the saved user; loginWithPassword receives the raw value and hashes it again,
        // giving an identical pwd.
        val hashedPassword = HashUtil.md5UpperHex(password)

        RxHttp
            .postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", hashedPassword)
            .add("loginType", loginType)
            .add("nickName", nickName)
            .add("appName", getString(R.string.app_name))
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                if (model.code == 200) {
                    hideLoading()
                    QuickLoginHelper.getInstance().clearCache()
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = model.obj
                    user.password = hashedPassword
                    UserManager.getInstance().saveUser(user)
                    // The VIP center opens only in the buy flow for a user whose isVip is 0;
                    // finish follows in every case, so going back from the VIP center skips this
                    // screen.
                    if (isBuyFlow && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else if (model.code == 1) {
                    // Account already registered: fall back to a regular login
                    loginWithPassword(username, password)
                } else {
                    // Any code other than 200 or 1 shows the server's msg, or a generic network
                    // tip when msg is empty. The code 1 branch leaves loading visible because the
                    // fallback request is still running.
                    hideLoading()
                    if (TextUtils.isEmpty(model.msg)) {
                        showTip(topBar, "网络异常，请重试！")
                    } else {
                        showTip(topBar, "${model.msg}")
                    }
                }
            }, {
                hideLoading()
                showTip(topBar, "网络异常，请重试！")
            })
    }

    /**
     * Used only as the code 1 fallback of registerAndLogin; it hides loading before checking the
     * code, so every reply ends the indicator.
     */
    private fun loginWithPassword(username: String, password: String) {
        val hashedPassword = HashUtil.md5UpperHex(password)

        RxHttp
            .postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", hashedPassword)
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                hideLoading()
                if (model.code == 200) {
                    QuickLoginHelper.getInstance().clearCache()
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = model.obj
                    user.password = hashedPassword
                    UserManager.getInstance().saveUser(user)
                    if (isBuyFlow && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else {
                    if (TextUtils.isEmpty(model.msg)) {
                        showTip(topBar, "网络异常，请重试！")
                    } else {
                        showTip(topBar, "${model.msg}")
                    }
                }
            }, {
                hideLoading()
                showTip(topBar, "登录失败")
            })
    }

    private fun onMobileLoginClick() {
        if (!login_policy_agree.isSelected) {
            showTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }

        // Example: if the prefetch failed, the state is 2, so the tip shows the helper's msg (or
        // the default text when msg is empty) and resetLoginState starts a new prefetch, so a
        // later tap may find state 1.
        when (prefetchState) {
            0 -> showTip(topBar, "正在获取本机号码, 请稍后")
            1 -> {
                showLoading("正在登录")
                startQuickLogin()
            }
            2 -> {
                val msg = QuickLoginHelper.getInstance().loginResult.msg
                showTip(topBar, if (msg.isEmpty()) "获取本机号码失败\n请检查移动数据是否开启" else msg)
                resetLoginState()
            }
        }
    }

    private fun startQuickLogin() {
        QuickLoginHelper.getInstance()
            .startOnePassLogin(object : QuickLoginTokenListener {
                override fun onCancelGetToken() {
                    hideLoading()
                    showTip(topBar, "取消本机号码一键登录")
                }

                // On error the SDK login page is closed and the state is reset, so the next tap
                // waits for a fresh prefetch.
                override fun onGetTokenError(token: String, msg: String) {
                    println("MobileLogin: onGetTokenError: $msg")
                    hideLoading()
                    QuickLoginHelper.getInstance().quitLoginActivity()
                    showTip(topBar, if (msg.isEmpty()) "登陆失败" else msg)
                    resetLoginState()
                }

                override fun onGetTokenSuccess(token: String, accessCode: String) {
                    println("MobileLogin: onGetTokenSuccess")
                    QuickLoginHelper.getInstance().quitLoginActivity()
                    // The SDK connection is released before the token is checked on the server,
                    // because only the HTTP check remains.
                    SDKManager.releaseConnect(App.getInstance())
                    verifyOneClickToken(token, accessCode)
                }
            })
    }

    private fun verifyOneClickToken(token: String, accessToken: String) {
        // These parameters are signed as a set, and the signature is added afterwards so it is not
        // part of its own input. The millisecond timestamp and a 32-character nonce (a
        // 36-character UUID minus four hyphens) make each request distinct.
        val params = HashMap<String, String>().apply {
            put("token", token)
            put("accessToken", accessToken)
            put("secretId", "YOUR_SECRET_ID")
            put("businessId", ApiConfig.mobileBusinessId)
            put("version", "v1")
            put("timestamp", "${System.currentTimeMillis()}")
            put("nonce", UUID.randomUUID().toString().replace("-", ""))
        }

        RxHttp
            .postForm("https://ye.dun.163.com/v1/oneclick/check")
            .addAll(params)
            .add("signature", HashUtil.signParams("YOUR_SECRET_KEY", params))
            .asClass(MobileLoginCheckModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ response ->
                if (response.code == 200) {
                    // The verified phone number is used as nickname, username and password, with
                    // loginType "5"; loading stays up until registerAndLogin finishes.
                    val phone = response.data.phone
                    registerAndLogin(phone, phone, phone, "5")
                } else {
                    hideLoading()
                    resetLoginState()
                    println("${response.code}, ${response.msg}")
                    showTip(topBar, "登录失败，请重试")
                }
            }, {
                // This path leaves prefetchState unchanged, so with state 1 the next tap goes
                // straight back into one-tap login.
                hideLoading()
                showTip(topBar, "网络异常，请重试！")
            })
    }

    private fun resetLoginState() {
        // Setting the state to 0 first makes taps during the new prefetch show the waiting tip.
        // The connection is released and the cache cleared before prefetching again.
        prefetchState = 0
        SDKManager.releaseConnect(App.getInstance())
        QuickLoginHelper.getInstance().clearCache()
        QuickLoginHelper.getInstance().prefetchMobileNumber()
    }

    private fun startScrollAnimation() {
        // Moves scr up 130 pixels over 4 seconds, and REVERSE with INFINITE makes it slide back
        // and forth for as long as the view is shown.
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, -130f).apply {
            fillAfter = true
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 4000
        }
        scr.startAnimation(translateAnimation)
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            // A null context starts nothing; the flag travels as the "isBuy" extra that init
            // reads.
            context?.startActivity<LoginIndexActivity>("isBuy" to isBuy)
        }
    }
}
