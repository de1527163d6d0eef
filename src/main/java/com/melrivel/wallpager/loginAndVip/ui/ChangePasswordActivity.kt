/*
 * Changes the signed-in account's password. Each of the three fields gets its own show/hide
 * toggle, and submitting checks that the old and new passwords are filled in and that the new one
 * was typed identically twice. Both passwords are sent through HashUtil.md5UpperHex, and on code
 * 200 the current user's stored password is set to the same hashed new value and saved through
 * UserManager.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import com.bz.ziti.diy.R
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.AdConfigModel
import com.melrivel.wallpager.user.HashUtil
import com.melrivel.wallpager.user.UserManager
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_activity_change_password.*
import org.jetbrains.anko.toast
import rxhttp.wrapper.param.RxHttp

/**
 * 修改密码（账号登录的用户）：输入原密码和新密码，服务端修改成功后更新本地保存的用户
 */
class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.login_activity_change_password

    override fun init() {
        topBar.setTitle("修改密码")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Each toggle is bound to its own field, so the three visibility states are independent.
        bindPasswordToggle(login_password_op, login_password)
        bindPasswordToggle(login_password_op1, login_password1)
        bindPasswordToggle(login_password_op2, login_password2)
        login.setOnClickListener { changePassword() }
    }

    // 切换密码显示方式
    private fun bindPasswordToggle(op: ImageView, password: EditText) {
        op.setOnClickListener {
            // isSelected is the only record of the toggle state and flips on each tap.
            op.isSelected = !op.isSelected
            if (op.isSelected) { // 密码可见的时候
                op.setImageResource(R.mipmap.login_password_show)
                // HideReturnsTransformationMethod shows the characters, and
                // PasswordTransformationMethod masks them.
                password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else { // 密码不可见的时候
                op.setImageResource(R.mipmap.login_password_hide)
                password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end after the text is re-rendered with the new
            // transformation.
            password.setSelection(password.length())
        }
    }

    private fun changePassword() {
        val oldPassword = login_password.text.toString()
        // Only emptiness is checked, so input made of spaces passes.
        if (oldPassword.isEmpty()) {
            showNormalTip(topBar, "请输入原密码")
            return
        }
        val newPassword = login_password1.text.toString()
        if (newPassword.isEmpty()) {
            showNormalTip(topBar, "请输入新密码")
            return
        }
        // The plain strings are compared before hashing, so "abc" and "abc " count as different.
        if (newPassword != login_password2.text.toString()) {
            showNormalTip(topBar, "两次输入的新密码不一致")
            return
        }
        // Taken before the request; the same object receives the new hash on success.
        val user = UserManager.getInstance().getCurrentUser()
        // Hashed once and used for both the request and the saved user, so the local and server
        // values agree.
        val newPwd = HashUtil.md5UpperHex(newPassword)
        // The dialog is hidden in both callbacks, and RxLife.toMain delivers the results on the
        // main thread, bound to this activity's lifecycle.
        showLoading("正在修改")
        RxHttp.postForm("api/updatePassword")
            .add("appid", "YOUR_APP_ID")
            .add("username", user.username)
            .add("pwd", HashUtil.md5UpperHex(oldPassword))
            .add("newPwd", newPwd)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                // The response is parsed as AdConfigModel, and only its code and msg are read.
                if (it.code == 200) {
                    user.password = newPwd
                    UserManager.getInstance().saveUser(user)
                    toast("密码修改成功")
                    finish()
                } else {
                    // The server's msg is shown when present, otherwise a generic failure text.
                    showErrorTip(topBar, if (TextUtils.isEmpty(it.msg)) "修改失败，请重试" else it.msg)
                }
            }, {
                hideLoading()
                // Any transport or parsing error shows the same network message.
                showErrorTip(topBar, "网络异常，请重试！")
            })
    }
}
