/*
 * A password login screen that checks the form and sends the login request. init reads the "isBuy"
 * extra, and loginPasswordBtnClick routes every tap on the screen. A login tap goes to
 * attemptLogin, which checks the account, the password and the policy checkbox in that order
 * before calling doLogin. doLogin posts the account and an MD5 hash of the password. On code 200
 * it saves the returned user with that hash, may open the VIP center, sets RESULT_OK and closes;
 * any other result shows an error tip.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.loginAndVip.model.ApiModel
import com.melrivel.wallpager.user.HashUtil
import com.melrivel.wallpager.user.UserManager
import com.rxjava.rxlife.RxLife

import kotlinx.android.synthetic.main.login_activity_login_password.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import rxhttp.wrapper.param.RxHttp

class LoginPasswordActivity : com.melrivel.wallpager.base.BaseActivity() {

    /**
     * When true, a successful login by a user whose isVip is 0 also opens VipCenterActivity before
     * this screen closes.
     */
    private var buyFlow = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login_password
    }

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener {
            closeOnClick(it)
        }
        topBar.setBottomDividerAlpha(0)
        // Stays false when the caller did not put the extra.
        buyFlow = intent.getBooleanExtra("isBuy", false)
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * Matches the tapped view by equality against the layout's views. A view that is not listed
     * falls through and does nothing.
     */
    fun loginPasswordBtnClick(v: View) {
        when (v) {
            login_password_op -> {                     // 切换密码显示方式
                // The button's selected flag is the only record of whether the password is
                // visible. It is flipped first, so the branch below reads the new state.
                login_password_op.isSelected = !login_password_op.isSelected
                if (login_password_op.isSelected) { // 密码可见的时候
                    login_password_op.setImageResource(R.mipmap.login_password_show)
                    login_password.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else { // 密码不可见的时候
                    login_password_op.setImageResource(R.mipmap.login_password_hide)
                    login_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the caret after the last character, for example at 8 for an 8-character
                // password, once the transformation has been swapped.
                login_password.setSelection(login_password.length())
            }
            login_turn_code -> {     // 切换登录
                // Closes this screen instead of opening another one.
                finish()
            }
            login -> {           // 登录
                attemptLogin()
            }
            login_privacy_policy -> {      // 隐私协议
                PrivacyActivity.start(mContext, 0)
            }
            login_user_agreement -> {      // 用户协议
                PrivacyActivity.start(mContext, 1)
            }
            login_policy -> {
                // attemptLogin reads this selected flag to decide whether the user agreed to the
                // policies.
                login_policy_agree.isSelected = !login_policy_agree.isSelected
                if (login_policy_agree.isSelected) {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    login_policy_agree.setImageResource(R.mipmap.login_checkbox_nor_r)
                }
            }
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its tip and returns. The loading
     * dialog appears only when all three pass. The empty checks use the raw text, so a value of
     * only spaces passes.
     */
    private fun attemptLogin() {
        // 账号
        val account: String = login_account.text.toString()
        if (account.isEmpty()) {
            showNormalTip(topBar, "请输入账号")
            return
        }
        // 密码
        val password: String = login_password.text.toString()
        if (password.isEmpty()) {
            showNormalTip(topBar, "请输入密码")
            return
        }

        if (!login_policy_agree.isSelected) {
            showNormalTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        showLoading("正在登录")
        doLogin(account, password)
    }

    private fun doLogin(account: String, password: String) {
        // Only this uppercase hex MD5 goes into the form, never the plain password, and the same
        // hash is stored on the user after a successful login.
        val md5Password = HashUtil.md5UpperHex(password)
        val request = RxHttp.postForm("api/dologin")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", account)
        request.add("pwd", md5Password)
        request.add("packageName", App.getInstance().packageName)
        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle.
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) { // 登录成功
                    toast("登录成功")
                    val user = it.obj
                    // Replaces the password on the returned user with the hash before the user is
                    // saved.
                    user.password = md5Password
                    UserManager.getInstance().saveUser(user)
                    if (buyFlow && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    // The caller receives RESULT_OK even when the VIP center was opened on top.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else { // 登录失败
                    // An empty or null server message falls back to a generic network tip.
                    if (TextUtils.isEmpty(it.msg)) {
                        showErrorTip(topBar, "网络异常，请重试！")
                    } else {
                        showErrorTip(topBar, it.msg)
                    }
                }
            }, {
                // A failed request or a failed parse hides the loading dialog and shows a generic
                // failure tip.
                hideLoading()
                showErrorTip(topBar, "登录失败")
            })
    }

}
