/*
 * Drives a phone-number login screen: the user requests an SMS code, types it back, and is then
 * registered or logged in with the phone number as account name. sendGetCode asks the SMS service
 * for a code, and onSmsCodeResponse keeps the returned code, the number and the send time in
 * memory and in SharedPrefs so that a new instance can resume. register checks the typed code
 * against that stored pair, then calls doRegister. A reply code of 1 falls through to
 * loginWithPassword. CountdownHandler re-arms itself every second to lock the send button for 60
 * seconds after a code is sent.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.ApiModel
import com.melrivel.wallpager.loginAndVip.model.CodeLoginModel
import com.melrivel.wallpager.user.HashUtil
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.SharedPrefs
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlin.random.Random
import kotlinx.android.synthetic.main.login_activity_login_code.*
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {

    /**
     * SharedPrefs under the name "LoginCodeW", holding "mobile", "time" and "code" across activity
     * instances.
     */
    private lateinit var mSpUtils: SharedPrefs
    /**
     * Millisecond time of the last sent code; 0 means no code is pending and no countdown is
     * running.
     */
    private var lastSendTime = 0L

    private var verifyCode = ""// 获取到的验证码
    private var mobile = ""   // 获取验证码的手机号
    /**
     * Taken from the "isBuy" extra: after login, a non-VIP user is sent on to VipCenterActivity,
     * and the flag is passed on to the password screen.
     */
    private var fromBuy = false

    private lateinit var passwordLoginLauncher: ActivityResultLauncher<Intent>

    /**
     * Bound to the main looper, so each tick runs on the UI thread and may touch views directly.
     */
    private val countdownHandler = CountdownHandler()
    private inner class CountdownHandler : Handler(Looper.getMainLooper()) {
        // What identifies tick messages, so that stopCountdown removes only pending ticks.
        private val MSG_COUNTDOWN = 257
        private val COUNTDOWN_INTERVAL = 1000L

        override fun handleMessage(msg: Message) {
            // Elapsed time is measured from lastSendTime, not by counting ticks, so late or missed
            // ticks do not drift; e.g. 23.4 s after sending, time is 23 and the label reads
            // "37s后重新获取".
            val time = (System.currentTimeMillis() - lastSendTime) / 1000
            println("time=$time")
            if (time >= 60) {
                lastSendTime = 0
                login_code_get.isEnabled = true
                login_code_get.text = "获取验证码"
            } else {
                login_code_get.text = "${60 - time}s后重新获取"
                // Each tick schedules the next, so the loop ends only at 60 s or when
                // stopCountdown removes the pending message.
                startCountdown()
            }
        }

        fun startCountdown() {
            sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL)
        }

        fun stopCountdown() {
            removeMessages(MSG_COUNTDOWN)
        }
    }

    override fun getLayoutId() = R.layout.login_activity_login_code

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener { this.onBackClicked(it) }
        topBar.setBottomDividerAlpha(0)
        fromBuy = intent.getBooleanExtra("isBuy", false)
        // Must be registered in init, before the activity is started; launching it later is how
        // the password screen opens.
        passwordLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onPasswordLoginResult(result) }
        mSpUtils = SharedPrefs("LoginCodeW")
        mobile = mSpUtils.getString2("mobile", "")
        lastSendTime = mSpUtils.getLong2("time", 0L)
        verifyCode = mSpUtils.getString2("code", "")
        login_mobile.setText(mobile)
        // Restores a countdown begun by an earlier instance: a code sent 20 s ago shows "40s后重新获取"
        // with the button disabled.
        val time = (System.currentTimeMillis() - lastSendTime) / 1000
        if (lastSendTime != 0L && time < 60) {
            login_code_get.text = "${60 - time}s后重新获取"
            login_code_get.isEnabled = false
            countdownHandler.startCountdown()

        }
    }

    /**
     * One handler for several views, told apart by comparing v with each synthetic view reference.
     */
    fun loginCodeBtnClick(v: View) {
        when (v) {
            login_code_get -> {
                // 获取验证码
                if (!login_policy_agree.isSelected) {
                    topBar.showTip("请阅读并同意隐私政策和用户协议")
                    return
                }
                // Stores the field's number in the mobile property, the number the code is sent to
                // and that register later checks against.
                mobile = login_mobile.text.toString()
                if (mobile.isEmpty()) {
                    topBar.showTip("请输入手机号码")
                    return
                }
                // Only the length is checked here; the number must be exactly 11 characters.
                if (mobile.length != 11) {
                    topBar.showTip("手机号码有误")
                    return
                }
                sendGetCode()
            }

            login_turn_password -> {
                // 切换到密码登录
                val intent = Intent(this, LoginPasswordActivity::class.java)
                intent.putExtra("isBuy", fromBuy)
                passwordLoginLauncher.launch(intent)
            }

            login -> {
                register()
            }

            login_privacy_policy -> {
                // 用户隐私政策
                PrivacyActivity.start(this, 0)
            }

            login_user_agreement -> {
                // 用户服务协议
                PrivacyActivity.start(this, 1)
            }

            login_policy -> {
                // The selected state of login_policy_agree is what gates both code sending and
                // login.
                login_policy_agree.isSelected = !login_policy_agree.isSelected
                if (login_policy_agree.isSelected) {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor_r)
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onPasswordLoginResult(result: ActivityResult) {
        // A successful password login closes this screen too and passes RESULT_OK back to the
        // caller; any other result keeps it open.
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun register() {
        if (!login_policy_agree.isSelected) {
            topBar.showTip("请阅读并同意隐私政策和用户协议")
            return
        }
        val mobile = login_mobile.text.toString()
        if (mobile.isEmpty()) {
            topBar.showTip("请输入手机号码")
            return
        }
        if (mobile.length != 11) {
            topBar.showTip("手机号码有误")
            return
        }
        val code = login_code.text.toString()
        if (code.isEmpty()) {
            topBar.showTip("请输入短信验证码")
            return
        }
        // The typed code must equal the code from the last SMS reply, and the field must still
        // hold the number it was sent to; editing the number after sending fails here.
        if (verifyCode != code || this.mobile != mobile) {
            topBar.showError("验证码错误")
            return
        }
        showLoading("正在登录")
        // 点击注册或登录按钮时，使用验证码注册/登录
        val username = mobile
        // The phone number serves as username, password and nickname alike, so the same number
        // always gives the same hashed password.
        val password = mobile
        val nickname = mobile
        doRegister(nickname, username, password)
    }

    /**
     * 注册/登录
     * @param nickName 昵称（手机号）
     * @param username 用户名（手机号）
     * @param password 密码
     */
    private fun doRegister(nickName: String, username: String, password: String) {
        // The server gets only the upper-case hex MD5 of the password, and this same hash is saved
        // on the user.
        val pwd = HashUtil.md5UpperHex(password)
        val client = RxHttp.postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", pwd)
            .add("appName", getString(R.string.app_name))
            .add("loginType", "6")
            .add("nickName", nickName)
            .add("packageName", App.getInstance().packageName)
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        client.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                Consumer { model -> onRegisterResponse(pwd, username, password, model) },
                Consumer { error -> onRegisterError(error) }
            )
    }

    private fun onRegisterResponse(pwd: String, username: String, password: String, model: ApiModel) {
        if (model.code == 200) {
            hideLoading()
            // Clears the stored send time and code after success, while the stored mobile is kept
            // so the field is prefilled next time.
            mSpUtils.putLong("time", 0L)
            mSpUtils.putString2("code", "")
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            val user = model.obj
            user.password = pwd
            UserManager.getInstance().saveUser(user)
            if (fromBuy && user.isVip == 0) {
                startActivity(Intent(this, VipCenterActivity::class.java))
            }
            setResult(Activity.RESULT_OK)
            finish()
        } else if (model.code == 1) {
            // 自动登录
            loginWithPassword(username, password)
        } else {
            hideLoading()
            if (TextUtils.isEmpty(model.msg))
                topBar.showTopError("网络异常，请重试！")
            else
                topBar.showTopError(model.msg)
        }
    }

    private fun onRegisterError(error: Throwable) {
        hideLoading()
        topBar.showTopError("网络异常，请重试！")
    }

    /**
     * 获取验证码
     */
    private fun sendGetCode() {
        showLoading("正在获取验证码")
        // 配置参数
        val nonce = ((Random.nextDouble() * 900000) + 100000).toInt().toString()
        // Seconds since the epoch, sent as CurTime and fed into the checksum.
        val curTime = (System.currentTimeMillis() / 1000).toString()
        // CheckSum is built by HashUtil.sha1 from the app secret, the nonce and curTime, so all
        // three headers must match the values hashed.
        val sign = HashUtil.sha1(
            this.getString(R.string.CodeAppSecret),
            nonce, curTime
        )
        // 执行请求
        val client = RxHttp.postForm("https://api.netease.im/sms/sendcode.action")
            .addHeader("AppKey", this.getString(R.string.CodeAppKey))
            .addHeader("Nonce", nonce)
            .addHeader("CurTime", curTime)
            .addHeader("CheckSum", sign)
            .addHeader(
                "Content-Type",
                "application/x-www-form-urlencoded;charset=utf-8"
            )
            .add("templateid", getString(R.string.CodeTemplateId))
            .add("mobile", mobile)
            .add("codeLen", 6)
        client.asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                Consumer { model -> onSmsCodeResponse(model) },
                Consumer { error -> onSmsCodeError(error) }
            )

    }

    private fun onSmsCodeResponse(model: CodeLoginModel) {
        hideLoading()
        if (model.code == 200) {
            topBar.showError("验证码已发送")
            // The reply's obj carries the code itself, which register later compares with the
            // typed input.
            verifyCode = model.obj
            lastSendTime = System.currentTimeMillis()
            login_code_get.text = "60s后重新获取"
            login_code_get.isEnabled = false
            countdownHandler.startCountdown()
            // All three values are saved so that a recreated activity can resume the countdown and
            // still verify the code.
            mSpUtils.putLong("time", lastSendTime)
            mSpUtils.putString2("code", verifyCode)
            mSpUtils.putString2("mobile", mobile)
        } else {
            // The reply's desc is shown, falling back to msg when desc is empty.
            topBar.showTip(model.desc.ifEmpty { model.msg })
        }
    }

    private fun onSmsCodeError(error: Throwable) {
        hideLoading()
        topBar.showTip("网络异常，请重试！")
    }

    private fun loginWithPassword(username: String, password: String) {
        // Same hashing as doRegister, so the raw password passed from onRegisterResponse gives the
        // same pwd value.
        val encryptedPassword = HashUtil.md5UpperHex(password)//用户登录密码
        val client = RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", encryptedPassword)
            .add("packageName", App.getInstance().packageName)
        client.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                Consumer { model -> onPasswordLoginResponse(encryptedPassword, model) },
                Consumer { error -> handleLoginFailure(error) }
            )
    }

    private fun onPasswordLoginResponse(encryptedPassword: String, model: ApiModel) {
        // Hides the loading left shown by register on every reply path, success or error.
        hideLoading()
        if (model.code == 200) {
            mSpUtils.putLong("time", 0L)
            mSpUtils.putString2("code", "")
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            val user = model.obj
            user.password = encryptedPassword
            UserManager.getInstance().saveUser(user)
            if (fromBuy && user.isVip == 0) {
                startActivity(Intent(this, VipCenterActivity::class.java))
            }
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            if (TextUtils.isEmpty(model.msg))
                topBar.showTopError("网络异常，请重试！")
            else
                topBar.showTopError(model.msg)
        }
    }

    private fun handleLoginFailure(error: Throwable) {
        hideLoading()
        topBar.showTopError("登录失败")
    }

    override fun onDestroy() {
        // Drops the pending tick so the handler does not touch this activity's views after it is
        // destroyed; the saved time lets a new instance resume.
        countdownHandler.stopCountdown()
        super.onDestroy()
    }
}
