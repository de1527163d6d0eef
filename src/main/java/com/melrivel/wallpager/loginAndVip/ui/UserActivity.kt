/*
 * Shows the current user's profile and VIP status, and handles password change, VIP renewal,
 * logout and account deletion. init registers a result launcher for VipCenterActivity and fills
 * both sections from UserManager. userBtnClick dispatches by view id. Logout and successful
 * deletion both clear the session, post a UserEvent so listeners such as MineFragment redraw, and
 * then finish.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bz.ziti.diy.R
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.AdConfigModel
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.user.VipTypeFormatter
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_activity_userinfo.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {

    /**
     * Stays null until init registers it, so launching through it before then does nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    private fun onBackClick(view: android.view.View) {
        finish()
    }

    /**
     * The VIP section is redrawn only when the VIP center returns RESULT_OK; a cancel leaves it
     * unchanged.
     */
    private fun onVipResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshVipInfo()
        }
    }

    /**
     * Deletion starts only from the second dialog action; the first just dismisses the dialog.
     */
    private fun showDeleteConfirm() {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
            .addAction("取消") { dialog, i -> dialog.dismiss() }
            .addAction("注销") { dialog, i ->
                dialog.dismiss()
                deleteAccount()
            }.show()
    }

    /**
     * Sends the stored username and password to the deletion endpoint and shows a loading view
     * until a response or error arrives. Both callbacks hide it again.
     */
    private fun deleteAccount() {
        showLoading()
        RxHttp.postForm("api/delAccount")
            .add("username", UserManager.getInstance().getCurrentUser().username)
            .add("appid", "YOUR_APP_ID")
            .add("password", UserManager.getInstance().getCurrentUser().password)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { model: AdConfigModel ->
                    hideLoading()
                    // On code 200 the local session is cleared and the event is posted before
                    // finish, so other screens update right away. Any other code, or a network
                    // error, shows the same retry tip.
                    if (model.code == 200) {
                        UserManager.getInstance().logout()
                        EventBus.getDefault().post(UserEvent())
                        Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        showErrorTip(topBar, "注销失败，请重试")
                    }
                }, { error: Throwable ->
                    hideLoading()
                    showErrorTip(topBar, "注销失败，请重试")
                })
    }

    /**
     * The change-password entry is shown only for loginType "1", which is also the only case that
     * displays username instead of nickName.
     */
    private fun refreshUserInfo() {
        val user = UserManager.getInstance().getCurrentUser()
        if ("1" == user.loginType) {
            username.text = user.username
            nick.text = user.username
            changePassword.visibility = android.view.View.VISIBLE
        } else {
            username.text = user.nickName
            nick.text = user.nickName
            changePassword.visibility = android.view.View.GONE
        }
    }

    /**
     * For a VIP, a vipType of "0" shows "长期" as the days. Otherwise an empty vipDay hides the day
     * row, and a non-empty one shows it. Non-VIPs see the renew button and "0" days.
     */
    private fun refreshVipInfo() {
        val user = UserManager.getInstance().getCurrentUser()
        if (UserManager.getInstance().isVip()) {
            continueVip.visibility = android.view.View.GONE
            vipState.text = "已开通会员"
            vipType.text = VipTypeFormatter.format(user.vipType)
            if ("0" == user.vipType) {
                vipAvailableDays.text = "长期"
            } else if (TextUtils.isEmpty(user.vipDay)) {
                limitDayLayout.visibility = android.view.View.GONE
            } else {
                limitDayLayout.visibility = android.view.View.VISIBLE
                vipAvailableDays.text = user.vipDay
            }
        } else {
            continueVip.visibility = android.view.View.VISIBLE
            vipState.text = "未开通会员"
            vipType.text = "普通用户"
            vipAvailableDays.text = "0"
        }
    }

    override fun init() {
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { view -> onBackClick(view) }
        // registerForActivityResult must be called before the activity is started, so registration
        // happens here rather than in the click handler.
        resultLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                this.onVipResult(result)
            }
        refreshUserInfo()
        refreshVipInfo()
    }

    fun userBtnClick(view: android.view.View) {
        when (view.id) {
            R.id.changePassword -> {
                startActivity<ChangePasswordActivity>()
            }
            R.id.continueVip -> {
                resultLauncher?.launch(Intent(this, VipCenterActivity::class.java))
            }
            R.id.loginout -> {
                UserManager.getInstance().logout()
                EventBus.getDefault().post(UserEvent())
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            R.id.delAccount -> {
                showDeleteConfirm()
            }
            else -> {
                // Nothing
            }
        }
    }

    override fun getLayoutId() =  R.layout.login_activity_userinfo
}
