/*
 * Builds the "mine" tab: it shows the signed-in user's name and VIP line, counts stored wallpapers
 * for the like, collection and download entries, and opens the matching screens on click.
 * initViews wires every click handler, fills the user header and starts a RefreshHandler that
 * repeats every 3 seconds. Once feedback has been opened, that loop also polls the unread feedback
 * count into the badge. onResume recomputes the LitePal counts, and a UserEvent on EventBus
 * redraws the header. When the user is logged in, the header refresh also fetches the VIP price
 * config into VipConfigHolder.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdSdkHelper
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.BrowseActivity
import com.melrivel.wallpager.activity.CollectionActivity
import com.melrivel.wallpager.activity.MysyActivity
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.activity.SetingActivity
import com.melrivel.wallpager.activity.XzActivity
import com.melrivel.wallpager.helper.FeedbackHelper
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.loginAndVip.model.VipConfigModel
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.user.VipTypeFormatter
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.SetnoticeDialog
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.login_fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

/**
 * Entries that need an account (feedback, user center, VIP center) check UserManager.isLogin()
 * first and send the user to LoginIndexActivity otherwise.
 */
class MineFragment : BaseFragment() {

    private fun onXzLocalClick(view: android.view.View) {
        XzActivity.start(hostActivity, 1)
    }

    private fun onXzRemoteClick(view: android.view.View) {
        XzActivity.start(hostActivity, 2)
    }

    private fun onRightClick(view: android.view.View) {
        openUserCenter()
    }

    private fun onVipTextClick(view: android.view.View) {
        openUserCenter()
    }

    private fun onVipButtonClick(view: android.view.View) {
        openVipCenter()
    }

    private fun onBrowseClick(view: android.view.View) {
        BrowseActivity.start(hostActivity)
    }

    private fun onMysyClick(view: android.view.View) {
        MysyActivity.start(hostActivity)
    }

    private fun onSettingClick(view: android.view.View) {
        SetingActivity.launch(hostActivity)
    }

    /**
     * Set on the first feedback open and never cleared, so badge polling keeps running for the
     * rest of this fragment's life.
     */
    private var feedbackOpened = false
    private fun onFeedbackClick(view: android.view.View) {
        if (UserManager.getInstance().isLogin()) {
            FeedbackHelper.getInstance().show()
            feedbackOpened = true
        } else {
            LoginIndexActivity.start(context, false)
        }
    }

    private fun onAboutClick(view: android.view.View) {
        startActivity<AboutUsActivity>()
    }

    private fun onPrivacyClick(view: android.view.View) {
        PrivacyActivity.start(hostContext, 0)
    }

    private fun onAgreementClick(view: android.view.View) {
        PrivacyActivity.start(hostContext, 1)
    }

    private fun onPrivacyDialogClick(view: android.view.View) {
        SetnoticeDialog.showPrivacy(hostActivity)
    }

    private fun onFavoriteClick(view: android.view.View) {
        CollectionActivity.start(hostActivity)
    }

    private fun onCollectionClick(view: android.view.View) {
        CollectionActivity.start(hostActivity)
    }

    /** handler定时刷新角标数字 */
    private inner class RefreshHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A count is requested only after the feedback page has been opened at least once in this
            // fragment.
            if (feedbackOpened) {
                // The result is delivered through updateBadge.
                FeedbackHelper.getInstance().requestCount(::updateBadge)
            }
            sendEmptyMessageDelayed(258, 3000)
        }

        /**
         * Starts the loop; each call queues one more chain of messages.
         */
        fun scheduleRefresh() {
            sendEmptyMessageDelayed(258, 3000)
        }
    }

    private val refreshHandler = RefreshHandler()

    /**
     * The name shows username when loginType is "1" and nickName otherwise. A VIP with an empty
     * vipDay sees the formatted vipType; otherwise the expiry text is shown.
     */
    private fun refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            val user = UserManager.getInstance().getCurrentUser()
            if ("1" == user.loginType) {
                tv_personal.text = user.username
            } else {
                tv_personal.text = user.nickName
            }
            tvvip.text = "点击进入个人中心"
            if (UserManager.getInstance().isVip()) {
                if (TextUtils.isEmpty(user.vipDay)) {
                    viptime.text = VipTypeFormatter.format(user.vipType).toString()
                } else {
                    viptime.text = UserManager.getInstance().getVipExpireText()
                }
            } else {
                viptime.text = "成为会员享受更多权益"
            }
            // Only logged-in users trigger the VIP config request.
            fetchVipConfig()
        } else {
            tv_personal.text = "登录/注册"
            viptime.text = "成为会员享受更多权益"
        }
        val p = floatArrayOf(0.0f, 1.0f)
        val c = intArrayOf(Color.parseColor("#ffffff"), Color.parseColor("#C2A775"))
        // Vertical gradient from y = 0 to the text size, white at the top and gold at the bottom.
        // CLAMP keeps pixels past either end at the edge colour.
        val shader = LinearGradient(
            0f,
            0f,
            0F,
            viptime.paint.textSize,
            c,
            p,
            Shader.TileMode.CLAMP
        )
        viptime.paint.shader = shader
        // Changing the paint's shader does not redraw by itself, so the view is invalidated.
        viptime.invalidate()
    }

    /**
     * The listeners are bound only after refreshUserInfo has filled the header.
     */
    override fun initViews() {
        registerEventBus()
        refreshUserInfo()
        tv_personal.setOnClickListener { view -> onPersonalClick(view) }
        head.setOnClickListener { view -> onHeadClick(view) }
        right.setOnClickListener { view -> onRightClick(view) }
        tvvip.setOnClickListener { view -> onVipTextClick(view) }
        qib_vip.setOnClickListener { view -> onVipButtonClick(view) }
        tv1.setOnClickListener { view -> onBrowseClick(view) }
        tv2.setOnClickListener { view -> onMysyClick(view) }
        tv3.setOnClickListener { view -> onSettingClick(view) }
        tv5.setOnClickListener { view -> onFeedbackClick(view) }
        tv6.setOnClickListener { view -> onAboutClick(view) }
        tv7.setOnClickListener { view -> onPrivacyClick(view) }
        tv8.setOnClickListener { view -> onAgreementClick(view) }
        tv9.setOnClickListener { view -> onPrivacyDialogClick(view) }
        viewsc.setOnClickListener { view -> onFavoriteClick(view) }
        tv4.setOnClickListener { view -> onCollectionClick(view) }
        viewxz.setOnClickListener { view -> onXzLocalClick(view) }
        viewdz.setOnClickListener { view -> onXzRemoteClick(view) }
        refreshHandler.scheduleRefresh()
        // The privacy-dialog entry stays visible only on the special ad channel.
        if (!AdSdkHelper.isSpecialChannel()) {
            tv9.visibility = android.view.View.GONE
        }
    }

    private fun onPersonalClick(view: android.view.View) {
        openUserCenter()
    }

    private fun onHeadClick(view: android.view.View) {
        openUserCenter()
    }

    /**
     * The collection total sums three queries, all excluding rows with lljl = 1. For example, 2
     * collected Bizhi with dynamic 1–3, plus 3 Bizhizj of type 1 or 2, plus 1 of type 3, shows 6.
     */
    private fun refreshCounts() {
        val dztotal = LitePal.where("islike = 1 and lljl = 0").count(Bizhi::class.java)
        tvdznum.text = dztotal.toString()
        var sctotal = LitePal.where("(dynamic = 1 or dynamic = 2 or dynamic = 3) and iscollection = 1 and lljl = 0").count(Bizhi::class.java)
        sctotal += LitePal.where("(type = 1 or type = 2) and lljl = 0 and iscollect= 1").count(Bizhizj::class.java)
        sctotal += LitePal.where("type = 3 and lljl = 0 and iscollect= 1").count(Bizhizj::class.java)
        tvscnum.text = sctotal.toString()
    }

    /**
     * Delivered on the main thread, so the views can be touched directly. UserActivity posts this
     * event after logout and account deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }

    /**
     * A count of 0 or less hides the badge, 5 shows "5", and 150 is capped to "99+".
     */
    fun updateBadge(count: Int) {
        if (count > 0) {
            tv_item.visibility = android.view.View.VISIBLE
            tv_item.text = if (count > 99) "99+" else "$count"
        } else {
            tv_item.visibility = android.view.View.GONE
        }
    }

    /**
     * Counts are recomputed on every resume, so changes made in other screens appear when the user
     * returns to this tab.
     */
    override fun onResume() {
        super.onResume()
        refreshCounts()
        val xzCount = LitePal.where("isdownload = 1 and lljl = 0").count(Bizhi::class.java);
        tvxznum.text = "${xzCount}"
    }

    /**
     * RxLife.toMain ties the request to this fragment's lifecycle and delivers the result on the
     * main thread.
     */
    private fun fetchVipConfig() {
        RxHttp.postForm("api/vip/queryBulletPriceByKey")
            .add("key", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("isNewOld", 1)
            .add("bullet", 1)
            .add("channel", App.getInstance().getString(R.string.channel))
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe { t: VipConfigModel ->
                saveVipConfig(t)
            }
    }

    /**
     * Only a response with code 200 replaces the shared config; any other code leaves the previous
     * value in place.
     */
    private fun saveVipConfig(config: VipConfigModel ) {
        if (config.code == 200) {
            VipConfigHolder.vipConfig = config
        }
    }

    private fun openUserCenter() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<UserActivity>()
        } else {
            LoginIndexActivity.start(context, false)
        }
    }

    /**
     * Unlike openUserCenter, this passes true to LoginIndexActivity.start.
     */
    private fun openVipCenter() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<VipCenterActivity>()
        } else {
            LoginIndexActivity.start(context, true)
        }
    }

    override fun getLayoutId() =  R.layout.login_fragment_mine

    /**
     * Drops all pending refresh messages, which ends the 3-second loop before the views go away.
     */
    override fun onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
