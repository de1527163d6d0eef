/*
 * A "mine" screen that shows the current user and a list of settings rows. Each row is a drawable
 * resource ID, which is both its icon and its identity in the click handler. Rows open the
 * profile, about, feedback, privacy and agreement screens, and an optional row turns personalised
 * recommendations on or off. Once feedback has been opened, a main-thread Handler loop asks for
 * the feedback count every 3 seconds and passes it to the adapter. A UserEvent from EventBus
 * refreshes the user label, and onDestroy ends the polling loop.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdSdkHelper
import com.melrivel.wallpager.adapter.LoginMineAdapter
import com.melrivel.wallpager.helper.FeedbackHelper
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager

import kotlinx.android.synthetic.main.login_fragment_mine.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MineActivity : AdActivity() {

    // 每3秒检查一次，打开过反馈后刷新反馈数量
    private val noticeHandler = object : Handler(Looper.getMainLooper()) {

        // Posts a message 3000 ms from now. handleMessage always calls this again, so the loop
        // keeps running until onDestroy removes the pending messages.
        fun scheduleNextCheck() = sendEmptyMessageDelayed(0x102, 3 * 1000)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The isInitialized check covers ticks that arrive before init has assigned mAdapter.
            // refreshPending is only ever set to true here, so after feedback has been opened
            // every tick requests the count.
            if (refreshPending && this@MineActivity::mAdapter.isInitialized) {
                FeedbackHelper.getInstance().requestCount { count ->
                    mAdapter.setFeedbackCount(count)
                }
            }
            scheduleNextCheck()
        }
    }

    private lateinit var mAdapter: LoginMineAdapter
    private var refreshPending = false

    override fun getLayoutId(): Int {
        return R.layout.login_fragment_mine
    }

    override fun init() {
        refreshUserLabel()
        tv_personal.setOnClickListener {
            if (UserManager.getInstance().isLogin()) {
                startActivity<UserActivity>()
            } else
                LoginIndexActivity.start(this, false)
        }
        iv_vip.setOnClickListener {
            if (UserManager.getInstance().isLogin()) {
                startActivity<VipCenterActivity>()
            } else
                LoginIndexActivity.start(this, true)
        }
        // The list order is the display order, and each value is a drawable ID used as the row's
        // key.
        val list: MutableList<Int?> = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement
        )
        // The notice row is added only when opNoticeState is true, and its icon shows the current
        // on/off state.
        if (AdSdkHelper.opNoticeState()) {
            if (AdSdkHelper.isAdNoticeOpen())
                list.add(R.mipmap.icon_set_notice_open)
            else
                list.add(R.mipmap.icon_set_notice_close)
        }

        val mineAdapter = LoginMineAdapter(list)
        mAdapter = mineAdapter
        // Rows are matched by value, not by position, so adding the notice row does not change how
        // the other rows are handled.
        mineAdapter.setOnItemClickListener { _, _, position ->
            when (mineAdapter.getItem(position)) {
                R.mipmap.login_mine_personal -> {
                    if (UserManager.getInstance().isLogin()) {
                        startActivity<UserActivity>()
                    } else
                        LoginIndexActivity.start(this, false)
                }
                R.mipmap.icon_set_about_us -> {
                    startActivity<AboutUsActivity>()
                }
                R.mipmap.icon_set_feedback -> {
                    // Polling is switched on only after a logged-in user has opened feedback. A
                    // logged-out user is sent to login instead.
                    if (UserManager.getInstance().isLogin()) {
                        FeedbackHelper.getInstance().show()
                        refreshPending = true
                    } else
                        LoginIndexActivity.start(mActivity, false)
                }
                R.mipmap.icon_set_privacy_policy -> {
                    PrivacyActivity.start(mContext, 0)
                }
                R.mipmap.icon_set_user_agreement -> {
                    PrivacyActivity.start(mContext, 1)
                }
                R.mipmap.icon_set_notice_open, R.mipmap.icon_set_notice_close -> {
                    // Reads the current state, then swaps the icon at the same position and saves
                    // the opposite value. For example, an open state becomes the close icon and
                    // setAdNoticeOpen(false).
                    if (AdSdkHelper.isAdNoticeOpen()) {
                        mineAdapter.setData(position, R.mipmap.icon_set_notice_close)
                        AdSdkHelper.setAdNoticeOpen(false)
                        toast("个性化推荐已关闭")
                    } else {
                        mineAdapter.setData(position, R.mipmap.icon_set_notice_open)
                        AdSdkHelper.setAdNoticeOpen(true)
                        toast("个性化推荐已开启")
                    }
                }
            }
        }
        // The first check runs 3 seconds after init.
        noticeHandler.scheduleNextCheck()
    }

    override fun onDestroy() {
        // A null token removes every pending message, which ends the polling loop.
        noticeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun refreshUserLabel() {
        if (UserManager.getInstance().isLogin()) {
            val user = UserManager.getInstance().getCurrentUser()
            // A loginType of "1" shows the username. Any other value, including null, shows the
            // nickname.
            if ("1" == user.loginType) { // 账号登录
                tv_personal.text = user.username
            } else {
                tv_personal.text = user.nickName
            }
        } else
            tv_personal.text = "登录/注册"
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where the label can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserLabel()
    }

}
